/*
 * Drives the home screen's grid of subscribed columns, which ends in a "+" tile that opens the
 * category list. setDataList copies the given list and appends Columns.EMPTY_COLUMNS when no empty
 * entry is present. getView draws that entry as the "+" tile and draws the others with name, first
 * news title and cover. A tap on the last position goes to the category list through the home
 * activity. Other taps and long presses go to the MyColumnsAdapterCallback.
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

import com.renvanex.reader.HomeActivity;
import com.renvanex.reader.HomeFragmentActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页栏目列表adapter
 * 
 */
public class MyColumnsAdapter extends BaseListAdapter<Columns> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Context mContext;
	private MyAQuery aq;
	/**
	 * Set by showUnFollowBtn and cleared by hideUnFollowBtn, each change redrawing all rows.
	 */
	private boolean showUnFollowBtn = false;// 是否显示取消关注按钮
	private MyColumnsAdapterCallback callback;

	public void setCallback(MyColumnsAdapterCallback callback) {
		this.callback = callback;
	}

	public MyColumnsAdapter(Context context, AbsListView absListView, MyAQuery aq) {
		super(context);
		this.aq = aq;
		this.mContext = context;
		absListView.setOnItemClickListener(this);
		absListView.setOnItemLongClickListener(this);
	}

	class ViewHolder {
		TextView name;
		TextView firstColumnName;
		ImageView coverImage;
		View addColumnsBg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_home, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.firstColumnName = (TextView) convertView.findViewById(R.id.first_column_title);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.image_url);
			holder.addColumnsBg = convertView.findViewById(R.id.add_columns_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Columns columns = getItem(position);
		aq.id(holder.name).text(columns.getName());
		aq.id(holder.firstColumnName).text(columns.getFirstNewsTitle());

		// The empty entry has its name cleared and the add background shown; a real column hides
		// that background again, since rows are reused.
		if (columns.isEmpty()) {// 如果是“+”
			aq.id(holder.name).text("");
			aq.id(holder.addColumnsBg).visible();
		} else {
			aq.id(holder.name).text(columns.getName());
			String coverImageUrl = columns.getCover_image_url();
			// Without a cover URL the default image is set, so a reused row does not keep another
			// column's cover.
			if (StringUtils.isNotEmpty(coverImageUrl)) {
				Bitmap preset = aq.getCachedImage(R.drawable.column_default_bg);
				aq.id(holder.coverImage).cacheImage(coverImageUrl, 400, preset);
			} else {
				aq.id(holder.coverImage).image(R.drawable.column_default_bg);
			}
			aq.id(holder.addColumnsBg).gone();
		}
		return convertView;
	}

	@Override
	public void setDataList(List<Columns> dataList) {
		// The caller's list is copied, so adding the "+" entry leaves it unchanged; three columns
		// in give four rows.
		List<Columns> columnsList = new ArrayList<Columns>();
		for (Columns columns : dataList) {
			columnsList.add(columns);
		}
		if (!Columns.hasEmpty(columnsList)) {// 列表中还没有“+”时，在末尾添加一个
			columnsList.add(Columns.EMPTY_COLUMNS);
		}

		super.setDataList(columnsList);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Columns columns = getItem(position);
		// The "+" tile gets no dialog, and true is returned in every case so the long press is
		// always consumed.
		if (callback != null && !columns.isEmpty()) {
			callback.showDialog(columns);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is taken as the "+" tile; with three columns plus "+", position 3
		// lands here. It opens the category list when the network is available or the user is
		// authenticated, and otherwise shows the network-error toast.
		if (position == getCount() - 1) {
			if (NetUtils.isAvailable() || ReaderApplication.isAuthenticated()) {
				// The context must be a HomeActivity or HomeFragmentActivity; any other context
				// fails the cast.
				if (mContext instanceof HomeActivity) {// 旧版首页
					((HomeActivity) mContext).goCategoryListActivity();
				} else {
					((HomeFragmentActivity) mContext).goCategoryListActivity();
				}
			} else {
				MyToast.netError();
			}
		} else {
			Columns columns = getItem(position);
			// The tapped row's progress view is handed to the callback along with the column.
			View progressBarView = view.findViewById(R.id.progress_bar_bg);
			if (callback != null) {
				callback.getNewsList(columns, progressBarView);
			}
		}
	}

	public boolean isShowUnFollowBtn() {
		return showUnFollowBtn;
	}

	public void showUnFollowBtn() {
		showUnFollowBtn = true;
		notifyDataSetChanged();
	}

	public void hideUnFollowBtn() {
		// Redraws only when the flag was set, which avoids a needless refresh.
		if (isShowUnFollowBtn()) {
			showUnFollowBtn = false;
			notifyDataSetChanged();
		}
	}
}
