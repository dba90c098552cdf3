/*
 * Shows the article pictures passed in the intent as a swipeable pager, starting at a given index,
 * and lets the user save the picture currently on screen to external storage. onCreate reads the
 * picture list and start position, attaches PhotoPagerAdapter and records the shown picture's URL
 * in fontPicUrl. onPageSelected keeps fontPicUrl and the "n/total" title in step as the user
 * swipes. The save menu item starts a background task that downloads fontPicUrl into a new png
 * file under ALBUM_PATH, then toasts the saved path or a failure message.
 */
package com.renvanex.reader;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.CommonTask;
import com.renvanex.reader.model.Article;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;
import com.renvanex.reader.widgets.PhotoDetailView;
import com.renvanex.reader.widgets.PhotoViewPager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class PhotoViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private PhotoViewPager mViewPager;
	private int photoPosition;
	private String fontPicUrl;
	/**
	 * Every pager index is used directly against this list, so it must be non-null and contain the
	 * start position.
	 */
	private List<Article.Picture> pictures;
	/**
	 * Built once when the class loads and ends in a slash, so file names can be appended directly.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/YReader/Pic/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view_pager);
		showActionBar("图片浏览");
		// Unchecked cast of the serializable extra; if the extra is missing, pictures is null and
		// the adapter's getCount throws.
		this.pictures = (List<Article.Picture>) getIntent().getSerializableExtra("PHOTO_VIEW_PICTURES");
		this.photoPosition = getIntent().getIntExtra("PHOTO_POSITION",0);
		this.mViewPager = (PhotoViewPager) findViewById(R.id.photo_pager);
		mViewPager.setAdapter(new PhotoPagerAdapter());
		mViewPager.setCurrentItem(this.photoPosition);
		mViewPager.setOnPageChangeListener(this);
		// the listener is attached after the initial page is set, so take the shown page's url here
		this.fontPicUrl = this.pictures.get(mViewPager.getCurrentItem()).getUrl();
		// The title is 1-based: start position 0 of 5 pictures shows "1/5".
		setTopBarTitle(String.valueOf(this.photoPosition + 1) + "/" + this.pictures.size());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_view_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save_pic:
			savePic();
			break;
		default:
			break;
		}
		// Every item, including those handled above, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	public void savePic() {
		// Saving needs mounted external storage; otherwise only a toast is shown and no task runs.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			new CommonTask<Void>() {
				String picPath;
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread; picPath stays null when savePic fails.
					this.picPath = savePic(aq.getCachedFile(fontPicUrl));
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// A null or empty path is the only failure signal savePic gives.
					if (StringUtils.isNotEmpty(this.picPath)) {
						MyToast.toast(getSelf(),"图片已保存至" + this.picPath);
					} else {
						MyToast.toast(getSelf(),"保存图片失败");
					}
				}
			}.execute();
		} else {
			MyToast.toast(getSelf(), R.string.no_sdcard);
		}
	}
	private String savePic(File cacheFile) {
		File saveDir = new File(ALBUM_PATH);
		String savePicPath = null;
		InputStream in = null;
		try {
			if (!saveDir.exists()) {
				// forceMkdir also creates any missing parent directories.
				FileUtils.forceMkdir(saveDir);
				ELog.d("创建相册:" + saveDir.getAbsolutePath());
			}
			// nanoTime names keep repeated saves from overwriting each other; the extension is
			// always .png, whatever format the picture has.
			File photoFile = new File(ALBUM_PATH + String.valueOf(System.nanoTime()) + ".png");
			URL url = new URL(fontPicUrl);
			// The bytes come from opening fontPicUrl again and are held fully in memory before
			// being written; the stream is closed whatever happens.
			in = url.openStream();
			FileUtils.writeByteArrayToFile(photoFile, IOUtils.toByteArray(in));
			savePicPath = photoFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			ELog.e(e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
		}
		return savePicPath;
	}
	
	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PhotoViewPagerActivity.this.pictures.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new view is built for each page and is given both the Picture and its URL to load.
			PhotoDetailView pd = new PhotoDetailView(container.getContext(),PhotoViewPagerActivity.this.pictures.get(position));
			pd.loadImage(PhotoViewPagerActivity.this.pictures.get(position).getUrl());
			container.addView(pd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return pd;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the save action aimed at the page the user is now looking at.
		this.fontPicUrl = this.pictures.get(position).getUrl();
		setTopBarTitle(String.valueOf(position + 1) + "/" + this.pictures.size());
	}
}
