/*
 * Binds News items to list rows and passes row clicks on to a detail callback. The constructor
 * makes the adapter the list's click listener. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag and fills each row through the shared MyAQuery. onItemClick forwards to
 * the IViewNewsDetail given to setViewDetail, which may never be set.
 */
package com.renvanex.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.reader.R;
import com.renvanex.reader.ReadModeActivity;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.DateTimeUtils;
import com.renvanex.reader.utils.StringUtils;

public class NewsAdapter extends BaseListAdapter<News> implements
		OnItemClickListener {
	private MyAQuery aq;
	private Context mContext;

	/**
	 * Holds the row's child views so that a recycled row skips the findViewById lookups; it is
	 * stored as the row's tag.
	 */
	class ViewHolder {
		TextView title;
		TextView summary;
		TextView sourcePublishTime;
		TextView columnName;
		TextView faceCount;
		ImageView originalPic;
		ImageView faceImg;
	}

	public NewsAdapter(Context context, AbsListView listView, MyAQuery aq) {
		super(context);
		this.aq = aq;
		mContext=context;
		listView.setOnItemClickListener(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_news, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.summary = (TextView) convertView
					.findViewById(R.id.summary);
			holder.sourcePublishTime = (TextView) convertView
					.findViewById(R.id.source_publish_time);
			holder.columnName = (TextView) convertView
					.findViewById(R.id.column_name);
			holder.originalPic = (ImageView) convertView
					.findViewById(R.id.original_pic);
			holder.faceCount=(TextView)convertView.findViewById(R.id.face_count);
			holder.faceImg=(ImageView)convertView.findViewById(R.id.face_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = getItem(position);
		//没有标题时取摘要作为标题
		String summary=news.getSummary();
		holder.title.setText(news.getTitleOrSummary());
		// Each optional view is set visible or gone in both branches, because a recycled row keeps
		// whatever visibility the previous item left on it.
		if (StringUtils.isNotEmpty(summary)) {
			aq.id(holder.summary).text(summary);
			aq.id(holder.summary).visible();
		}else{
			aq.id(holder.summary).gone();
		}
		long newsTime;
		// Collected items show when they were collected, and other items show when the source
		// published them; a time of 0 hides the field, so an item with no timestamp shows no date.
		if(news.isCollectedNews()){
			newsTime=news.getCollect_at();
		}else{
			newsTime=news.getSource_published_at();
		}
		if (newsTime==0) {
			holder.sourcePublishTime.setVisibility(View.GONE);
		} else {
			holder.sourcePublishTime.setVisibility(View.VISIBLE);
			holder.sourcePublishTime.setText(DateTimeUtils.parseTime(newsTime));
		}
		holder.columnName.setText(news.getSource_name());
		String newsPicUrl = news.getOriginal_pic_url();
		// The picture shows only when the item has a URL and the read mode allows pictures;
		// otherwise the view is gone.
		if (StringUtils.isNotEmpty(newsPicUrl)&&ReadModeActivity.ReadModel.showPic()) {
			aq.id(holder.originalPic).visible();
			
			Bitmap placeHolderBitmap = aq
					.getCachedImage(R.drawable.list_image_loading_large_bg);
			// When shouldDelay says loading should wait for this row, only the placeholder bitmap
			// is set; otherwise the real image is requested at NEWS_PIC_COMPRESS_SIZE width, with
			// the same placeholder shown until it arrives.
			if (aq.shouldDelay(position, convertView, parent, newsPicUrl)) {
				aq.id(holder.originalPic).image(placeHolderBitmap);
			} else {
				aq.id(holder.originalPic).cacheImage(newsPicUrl,
						MyAQuery.NEWS_PIC_COMPRESS_SIZE, placeHolderBitmap);
			}
			
		} else {
			aq.id(holder.originalPic).gone();
		}
		
		// The face icon and its count appear together, and only when the item has a people-face
		// entry.
		if(news.getPeopleFace()!=null){
			aq.id(holder.faceImg).visible();
			aq.id(holder.faceCount).visible();
			aq.id(holder.faceImg).image(news.getPeopleFace().smallSize());
			aq.id(holder.faceCount).text(String.valueOf(news.getPeopleFace().getCount()));
		}else{
			aq.id(holder.faceImg).gone();
			aq.id(holder.faceCount).gone();
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is ignored and every other row is shifted down by one, so clicking row 3 asks for
		// detail index 2; nothing happens while no callback is set.
		if (position>0&&viewDetail!=null) {
			viewDetail.viewNewsDetail(position-1);
		}
	}

	public interface IViewNewsDetail {
		void viewNewsDetail(int position);
	}

	private IViewNewsDetail viewDetail;

	public void setViewDetail(IViewNewsDetail viewDetail) {
		this.viewDetail = viewDetail;
	}

}
