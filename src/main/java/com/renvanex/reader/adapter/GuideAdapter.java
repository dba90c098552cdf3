/*
 * Lists columns on the guide screen with a picture, weekly update count, subscribe checkbox and
 * new-column badge. Rows are reused through a ViewHolder. The checkbox click goes straight to
 * GuideActivity.subscibeOrRemove, so the context must be a GuideActivity. The list view passed in
 * is not stored, and no row click listener is set here.
 */
package com.renvanex.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.reader.GuideActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.utils.StringUtils;

/**
 * 引导页列表Adapter
 * 
 */
public class GuideAdapter extends BaseListAdapter<Columns> {

	private Context mContext;
	private MyAQuery aq;

	public GuideAdapter(Context context, AbsListView absListView, MyAQuery aq) {
		super(context);
		this.aq = aq;
		this.mContext = context;
	}

	class ViewHolder {
		TextView name;
		TextView column_update_nums;
		CheckBox isSubscibed;
		ImageView pic;
		ImageView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_columns, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.column_update_nums = (TextView) convertView.findViewById(R.id.column_update_nums);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.isSubscibed = (CheckBox) convertView.findViewById(R.id.is_subscibed);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions get white and odd ones read_bg, giving alternating stripes; it is set on
		// every bind because rows are reused.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.read_bg);
		}

		final Columns columns = getItem(position);
		aq.id(holder.name).text(columns.getName());
		aq.id(holder.pic).loadAssetOrNet(columns.getImage_url(), holder.pic);
		int weekInc = columns.getWeek_inc();
		// A week_inc of 0 hides the update count; any other number is shown through the
		// column_update_nums string.
		if (weekInc != 0) {
			aq.id(holder.column_update_nums).visible();
			String columnUpdateNums = StringUtils.getReplaceString(mContext, R.string.column_update_nums,
					String.valueOf(columns.getWeek_inc()));
			aq.id(holder.column_update_nums).text(columnUpdateNums);
		} else {
			aq.id(holder.column_update_nums).gone();
		}

		// 设置订阅按钮的状态
		if (Columns.isSubscibed(columns)) {
			holder.isSubscibed.setChecked(true);
		} else {
			holder.isSubscibed.setChecked(false);
		}

		// 设置是不是新栏目
		if (columns.isNew()) {
			aq.id(holder.status).visible();
		} else {
			aq.id(holder.status).gone();
		}

		// The checkbox is copied into a final local so the listener, built anew on each bind for
		// this column, can pass it on.
		final CheckBox cb = holder.isSubscibed;
		holder.isSubscibed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GuideActivity) mContext).subscibeOrRemove(columns, cb);
			}
		});

		return convertView;
	}
}
