/*
 * Deprecated list of collected news, paged through the collect-news API in blocks of up to 100
 * items. A refresh requests offset 0 and clears isFetch, while a fetch requests from the current
 * list size and sets isFetch. hasNewNews always returns true, so every response is treated as new
 * data. Items open in CollectNewsPagerViewActivity.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.os.Bundle;

import com.renvanex.reader.base.activity.BaseListNewsListActivity;
import com.renvanex.reader.base.activity.BaseNewsPagerViewActivity;
import com.renvanex.reader.commons.APIParams;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.CommonTask;
import com.renvanex.reader.commons.PretendNetTask;
import com.renvanex.reader.model.CollectNewsPage;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

@Deprecated
public class CollectNewsListActivity extends BaseListNewsListActivity
{
	public static final int COLLECT_NEWS_LIST_SIZE = 100;
	public static final int COLLECT_NEWS_FIST_OFFSET = 0;
	
	private NewsOnRequestFinishedListener mNewsOnRequestFinishedListener;
	private APIParams.APIPages pages = new APIParams.APIPages();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getFromLocal();
		// The first network refresh starts after the PretendNetTask delay.
		new PretendNetTask(PretendNetTask.DEFAULT_DELAY_TIME) 
		{
			@Override
			protected void doTask() 
			{
				refreshListView(null);
			}
		}.execute();
	}

	private void getFromLocal()
	{
		new CommonTask<Void>()
		{
			private List<News> newsFromDB = null;
			
			@Override
			protected Void doInBackground(Void... params)
			{
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
			}
		}.execute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		new CommonTask<Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				return null;
			}
		}.execute();
	}

	@Override
	protected void refreshListView(APIRequest request) 
	{
		// Without network the refresh does nothing.
		if (isNetAvailable())
		{
			isFetch = false;
			pages.setCount(COLLECT_NEWS_LIST_SIZE);
			pages.setOffset(COLLECT_NEWS_FIST_OFFSET);
			refresh(pages);
		}
	}

	@Override
	protected void fetchListView(APIRequest request) 
	{
		fetch();
	}

	private void fetch() 
	{
		isFetch = true;
		pages.setCount(COLLECT_NEWS_LIST_SIZE);
		// The offset equals the number of items already loaded; for example, with 100 items shown,
		// the next request starts at offset 100 and asks for up to 100 more.
		pages.setOffset(newsList.size());
		refresh(pages);
	}

	private void refresh(APIParams.APIPages pages) 
	{
		// A new listener is created for each request and bound to the current list view.
		mNewsOnRequestFinishedListener = new NewsOnRequestFinishedListener(newsListView, getSelf());
		agent.getCollectNewsList(pages, APIRequest.httpGetRequest(), mNewsOnRequestFinishedListener);
	}
	
	@Override
	protected boolean hasNewNews(List<News> newList, List<News> oldList) 
	{
		ELog.d("收藏列表总是强制刷新");
		return true;
	}

	private class NewsOnRequestFinishedListener extends BaseListNewsListActivity.MediaTimelineOnRequestFinishedListener
	{
		public NewsOnRequestFinishedListener(
				PullToRefreshListView pullToRefreshListView, Activity activity) 
		{
			super(pullToRefreshListView, activity);
		}
		
		@Override
		protected List<News> parseNewsList(String jsonStr) 
		{
			// Parsing is delegated to CollectNewsPage.parseAndSetLiked in place of the base
			// listener's parser.
			return CollectNewsPage.parseAndSetLiked(jsonStr);
		}
	}

	@Override
	protected Class<? extends BaseNewsPagerViewActivity> getNewsPagerActivity() 
	{
		return CollectNewsPagerViewActivity.class;
	}
}
