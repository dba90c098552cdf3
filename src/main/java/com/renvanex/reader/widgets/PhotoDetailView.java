/*
 * A FrameLayout that shows one picture in a zoomable PhotoView, with a progress bar over it until
 * loading ends. setupViews inflates activity_photo_view, picks the scale type from the picture
 * height and adds the inflated tree as the only child. loadImage hands the URL to MyAQuery with a
 * PhotoCallback, and that callback hides the progress bar once the request finishes.
 */
package com.renvanex.reader.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renvanex.reader.R;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.model.Article;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailView extends FrameLayout {

    private Context mContext;

    private MyAQuery aq;

    private PhotoView photoView;

    private ProgressBar loadingView;

    private Article.Picture picture;
		
	public PhotoDetailView(Context context, Article.Picture picture){
    	super(context);
    	// picture must be set before setupViews, which reads its height to choose the scale type.
    	this.picture = picture;
		setupViews(context);
	}

	public PhotoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	private void setupViews(Context context) {
		mContext = context;
        aq = new MyAQuery(mContext);
       
    	// Inflated with no parent, so the root's layout params from the file are dropped and
    	// addView gives it FrameLayout's default match_parent size.
    	View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_photo_view, null);
    	photoView = (PhotoView) view.findViewById(R.id.photo_view);
    	/**
         * 图片高度小于1000时不设置缩放方式，
         * 否则使用CENTER_CROP
         */
        if(picture == null || picture.getHeight() < 1000){
        	// A height under 1000, or no picture yet (a view inflated from a layout), keeps
        	// PhotoView's own scale type. Taller pictures are cropped to the center.
        	photoView.setScaleType(null);
        }else{
        	photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        loadingView = (ProgressBar) view.findViewById(R.id.photo_progress_bar);
        this.addView(view);
	}

	public void loadImage(String url){
        PhotoCallback callback = new PhotoCallback();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.list_image_loading_bg_dark);
        aq.id(photoView).image(url, true, true, 0, 0, callback);
	}
	
	class PhotoCallback extends BitmapAjaxCallback{
      	@Override
      	protected void callback(String url, ImageView iv, Bitmap bm,
      			AjaxStatus status) {
      		super.callback(url, iv, bm, status);
      		// Runs after the superclass callback whatever the status, so the bar is hidden on
      		// failure as well as on success.
      		loadingView.setVisibility(View.GONE);
      	}
      	
    }
}
