/*
 * Binds collected news entries to list rows and opens one when tapped. getView reuses rows through
 * a ViewHolder kept in the view tag. It fills in the title, summary, the time the entry was
 * collected and an optional picture. A row click goes to the owning CollectNewsListActivity with
 * an index shifted by one.
 */
package com.renvanex.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.reader.CollectNewsListActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.ReadModeActivity;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.model.CollectNews;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.DateTimeUtils;
import com.renvanex.reader.utils.StringUtils;

public class CollectNewsAdapter extends BaseListAdapter<CollectNews> implements AdapterView.OnItemClickListener {

	private Context mContext;
	private MyAQuery aq;

	public CollectNewsAdapter(Context context, AbsListView absListView, MyAQuery aq) {
		super(context);
		this.aq = aq;
		this.mContext = context;
		// The adapter becomes the list's click listener, and onItemClick casts the context, so it
		// must be a CollectNewsListActivity.
		absListView.setOnItemClickListener(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.collectNewsTime = (TextView) convertView.findViewById(R.id.source_publish_time);
			holder.originalPic = (ImageView) convertView.findViewById(R.id.original_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CollectNews collectNews = getItem(position);
		News news = collectNews.getNews();
		holder.title.setText(news.getTitle());
		holder.summary.setText(news.getSummary());
		// The time shown is the collection's created_at, not a time taken from the news itself.
		holder.collectNewsTime.setText(DateTimeUtils.parseApiTime(collectNews.getCreated_at()));
		String newsPicUrl = news.getOriginal_details().getOriginal().getUrl();
		// A picture shows only when the news has a URL and the read mode allows pictures;
		// otherwise the image view is removed from the layout.
		if (StringUtils.isNotEmpty(newsPicUrl) && ReadModeActivity.ReadModel.showPic()) {
			aq.id(holder.originalPic).visible();
			Bitmap placeHolderBitmap = aq.getCachedImage(R.drawable.list_image_loading_large_bg);
			// When shouldDelay says to hold off for this position, only the placeholder is set and
			// the real image is not requested in this call.
			if (aq.shouldDelay(position, convertView, parent, newsPicUrl)) {
				aq.id(holder.originalPic).image(placeHolderBitmap);
			} else {
				aq.id(holder.originalPic).cacheImage(newsPicUrl, MyAQuery.NEWS_PIC_COMPRESS_SIZE, placeHolderBitmap);
			}
		} else {
			aq.id(holder.originalPic).gone();
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored and the rest are shifted down, so tapping position 3 opens entry
		// 2.
		if (position > 0)
			((CollectNewsListActivity) mContext).viewNewsDetail(position - 1);
	}

	class ViewHolder {
		TextView title;
		TextView summary;
		ImageView originalPic;
		TextView collectNewsTime;
	}
}
