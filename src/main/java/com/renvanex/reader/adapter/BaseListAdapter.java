package com.renvanex.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类，子类只需实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * A copy of the list the caller passed, so the caller may change its own list (for example
	 * in a background task) without the ListView seeing unannounced changes.
	 */
	private List<T> dataList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList == null ? new ArrayList<T>() : new ArrayList<T>(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Context getContext() {
		return context;
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}
}
