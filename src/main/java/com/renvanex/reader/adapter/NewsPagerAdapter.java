/*
 * Pages News items as NewsDetailView views rather than fragments. instantiateItem either builds a
 * view from the news id at that position and stores it in viewList, or reuses a stored view and
 * reloads it. destroyItem removes the view from the pager and from the map. setDataList swaps the
 * list, and since getItemPosition always answers POSITION_NONE, every page is rebuilt.
 */
package com.renvanex.reader.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvanex.reader.base.view.NewsDetailView;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPagerAdapter extends PagerAdapter {
	private Activity mContext;
	private APIAgent agent;
	/**
	 * Keyed by String.valueOf(position), so page 2 is stored under "2"; an entry lives from
	 * instantiateItem until destroyItem is called for the same position.
	 */
	private Map<String, NewsDetailView> viewList = new HashMap<String, NewsDetailView>();
	private List<News> newsList = new ArrayList<News>();
	
	public NewsPagerAdapter(Activity context, APIAgent agent, List<News> newsList) {
		mContext = context;
		this.agent = agent;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so matching is by identity.
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		NewsDetailView detailView;
		if (viewList.containsKey(String.valueOf(position))) {
			ELog.d("从内存中获取view");
			detailView = viewList.get(String.valueOf(position));
			detailView.reload();
		} else {
			ELog.d("新建一个新闻页面，postion:"+position);
			String newsId = newsList.get(position).getId();
			detailView = new NewsDetailView(mContext, agent, newsId);
			viewList.put(String.valueOf(position), detailView);
		}
		((ViewPager) container).addView(detailView);
		return detailView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ELog.d("摧毁一个页面,position:"+position);
		((ViewPager) container).removeView((View) object);
		viewList.remove(String.valueOf(position));
	}
	
	@Override
	public void startUpdate(View container) {
	}
		
	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores what it receives, so the pager carries no
		// page state across a save and restore.
		return null;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;  
	}

	public void setDataList(List<News> newsList){
		this.newsList = newsList;
		notifyDataSetChanged();
	}
}
