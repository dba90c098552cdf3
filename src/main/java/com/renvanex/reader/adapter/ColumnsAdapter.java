/*
 * Lists columns with a picture, description, weekly update count and subscribe checkbox, and
 * passes user actions to a ColumnsAdapterCallback. getView fills reused rows through a ViewHolder.
 * A checkbox click sends the row's column and checkbox to subscibeOrRemove. A row click skips list
 * header rows, then sends the column to getNewsList. With no callback set, both kinds of click do
 * nothing.
 */
package com.renvanex.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.reader.R;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.utils.StringUtils;

/**
 * 分类页排行榜列表Adapter
 * 
 */
public class ColumnsAdapter extends BaseListAdapter<Columns> implements AdapterView.OnItemClickListener {

	private Context mContext;
	private MyAQuery aq;
	/**
	 * Kept to read the header count on click; it is cast to ListView there, so a ListView must be
	 * passed.
	 */
	private AbsListView absListView;
	private ColumnsAdapterCallback callback;

	public ColumnsAdapter(Context context, AbsListView absListView, MyAQuery aq) {
		super(context);
		this.aq = aq;
		this.mContext = context;
		this.absListView = absListView;
		absListView.setOnItemClickListener(this);
	}

	class ViewHolder {
		TextView name;
		TextView desc;
		TextView column_update_nums;
		CheckBox isSubscibed;
		ImageView pic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_columns_new, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.desc = (TextView) convertView.findViewById(R.id.columns_desc);
			holder.column_update_nums = (TextView) convertView.findViewById(R.id.column_update_nums);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.isSubscibed = (CheckBox) convertView.findViewById(R.id.is_subscibed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made visible on every bind, whatever the reused row held before.
		holder.isSubscibed.setVisibility(View.VISIBLE);

		final Columns columns = getItem(position);
		aq.id(holder.name).text(columns.getName());
		aq.id(holder.desc).text(columns.getDescription());
		String url = columns.getImage_url();
		// With an empty URL the row shows the default picture, so a recycled row never keeps the
		// picture of an earlier column.
		if (StringUtils.isNotEmpty(url)) {
			aq.id(holder.pic).visible();
			aq.id(holder.pic).listImages(url);
		} else {
			aq.id(holder.pic).image(R.drawable.column_list_default_bg);
		}

		int weekInc = columns.getWeek_inc();
		// A week_inc of 0 hides the count; any other value, negative included, is shown through
		// the column_update_nums string.
		if (weekInc != 0) {
			aq.id(holder.column_update_nums).visible();
			String columnUpdateNums = StringUtils.getReplaceString(mContext, R.string.column_update_nums,
					String.valueOf(columns.getWeek_inc()));
			aq.id(holder.column_update_nums).text(columnUpdateNums);
		} else {
			aq.id(holder.column_update_nums).gone();
		}

		// 设置订阅checkbox的check状态
		if (Columns.isSubscibed(columns)) {
			// The checked state is set from the column on every bind, since a reused row keeps the
			// state of its last column.
			holder.isSubscibed.setChecked(true);
		} else {
			holder.isSubscibed.setChecked(false);
		}

		final CheckBox cb = holder.isSubscibed;
		// A fresh listener is set on each bind so it holds this position's column, not the one the
		// recycled row last showed.
		holder.isSubscibed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.subscibeOrRemove(columns, cb);
				}
			}
		});

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with one header row, position 0 is the header and is ignored, while position 2
		// opens item 1.
		int headerViewsCount = ((ListView) absListView).getHeaderViewsCount();
		if (position >= headerViewsCount) {
			Columns columns = getItem(position - headerViewsCount);
			if (callback != null) callback.getNewsList(columns);
		}
	}

	public void setCallback(ColumnsAdapterCallback callback) {
		this.callback = callback;
	}
}
