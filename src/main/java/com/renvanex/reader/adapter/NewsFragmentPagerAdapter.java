/*
 * Supplies one NewsDetailFragment per News item to a ViewPager, and each fragment gets the shared
 * scroll callback.
 */
package com.renvanex.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renvanex.reader.base.view.NewsWebView;
import com.renvanex.reader.fragment.NewsDetailFragment;
import com.renvanex.reader.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	
	private List<News> newsList=new ArrayList<News>();
	private NewsWebView.ScrollCallback scrollCallback;
	
	public NewsFragmentPagerAdapter(FragmentManager fm,List<News> newsList,NewsWebView.ScrollCallback scrollCallback) {
		super(fm);
		this.newsList=newsList;
		this.scrollCallback=scrollCallback;
		
	}

	@Override
	public Fragment getItem(int position) {
		News news = newsList.get(position);
		return NewsDetailFragment.newInstance(news,scrollCallback);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every fragment makes notifyDataSetChanged, which setDataList
		// calls, drop and rebuild all pages from the new list instead of keeping stale ones.
		return POSITION_NONE;
		
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return newsList == null ? 0 : newsList.size();
	}
	
	public void setDataList(List<News> newsList){
		this.newsList = newsList;
		notifyDataSetChanged();
	}

}
