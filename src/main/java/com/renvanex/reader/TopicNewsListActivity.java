/*
 * Shows the news of one topic, first from a JSON list passed in the "NEWS_LIST" intent extra and
 * then, on pull-to-refresh, from the API. refreshListView requests the topic list for the column's
 * id, and the private listener parses the reply with parseTopicNewsList using that same id.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.os.Bundle;

import com.renvanex.reader.base.activity.BaseListNewsListActivity;
import com.renvanex.reader.base.activity.BaseNewsPagerViewActivity;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.JSONUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 话题详情页
 * 
 */
public class TopicNewsListActivity extends BaseListNewsListActivity {

	private NewsOnRequestFinishedListener mNewsOnRequestFinishedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String newsListStr = getIntent().getStringExtra("NEWS_LIST");
		// The list arrives ready in the intent, so the first screen needs no network request.
		newsList = JSONUtil.parseJSONArray(newsListStr, News.class);
		newsAdapter.setDataList(newsList);
		// Only pulling from the top is enabled, so the list refreshes but never loads more from
		// the bottom.
		newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected void refreshListView(APIRequest request) {
		super.refreshListView(request);
		// Without a network, nothing beyond the base class's refresh happens.
		if (isNetAvailable()) {
			mNewsOnRequestFinishedListener = new NewsOnRequestFinishedListener(newsListView, getSelf());
			agent.getTopicNewsList(columns.getId(), mNewsOnRequestFinishedListener);
		}

	}

	@Override
	protected Class<? extends BaseNewsPagerViewActivity> getNewsPagerActivity() {
		return NewsPagerViewActivity.class;
	}

	private class NewsOnRequestFinishedListener extends BaseListNewsListActivity.MediaTimelineOnRequestFinishedListener {

		public NewsOnRequestFinishedListener(PullToRefreshListView pullToRefreshListView, Activity activity) {
			super(pullToRefreshListView, activity);
		}

		@Override
		protected List<News> parseNewsList(String jsonStr) {
			return News.parseTopicNewsList(jsonStr, columns.getId());
		}
	}

}
