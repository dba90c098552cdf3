/*
 * Shows one column's news in a pull-to-refresh list and opens a subclass-chosen pager activity for
 * a tapped item. onCreate reads the title, last-read position and Columns from the launching
 * intent, saves non-empty columns and wires the adapter to the list view. Subclasses parse
 * responses through MediaTimelineOnRequestFinishedListener, which caches refreshed pages per
 * column id and feeds the shared newsList. The pager sends back an updated list and an optional
 * scroll position through onActivityResult. A left fling reopens the last read article, and a
 * right fling closes the screen.
 */
package com.renvanex.reader.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.adapter.NewsAdapter;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.NewsListAndPosition;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.PullToRefreshListViewUtils;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListNewsListActivity extends BaseGestureActivity implements NewsAdapter.IViewNewsDetail {
	/**
	 * Equals the request code 0 that viewNewsDetail passes, so results from the pager reach the
	 * selection-restoring branch in onActivityResult.
	 */
	public static final int GET_SELECTION = 0;
	protected Columns columns;
	protected PullToRefreshListView newsListView;
	protected NewsAdapter newsAdapter;
	protected int lastReadedNewsPosition;
	private boolean isGesture;
	private String topBarTitle;
	/**
	 * Shared by the adapter, the pager intent and the response task; onActivityResult may replace
	 * this reference outright.
	 */
	protected List<News> newsList = new ArrayList<News>();

	private BroadcastReceiver move2nextPageReceiver = new Move2nextPageReceiver();

	private PullToRefreshListViewUtils pullToRefreshListViewUtils;

	/**
	 * When true, a response counts as loading more, so the cache and the existing items are kept
	 * and the new items are appended.
	 */
	protected boolean isFetch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_timeline);

		topBarTitle = getIntent().getStringExtra("NEWS_TOP_BAR_TITLE");
		lastReadedNewsPosition = getIntent().getIntExtra("LAST_READED_NEWS_POSITION", 0);
		// The COLUMNS extra must be present, since its methods are called right away.
		columns = (Columns) getIntent().getSerializableExtra("COLUMNS");
		if (!columns.isEmpty()) {
			Columns.saveColumns(columns);
		}

		newsListView = (PullToRefreshListView) findViewById(R.id.media_timeline);
		// Keyed by the column id, so the last-update time is tracked separately for each column.
		pullToRefreshListViewUtils = PullToRefreshListViewUtils.newInstance(columns.getId(), newsListView);
		newsAdapter = new NewsAdapter(getSelf(), newsListView.getRefreshableView(), aq);
		newsAdapter.setViewDetail(this);
		initPullToRefreshListView(newsListView, APIRequest.httpGetRequest(), newsAdapter);
		registerBroadcastReceiver(move2nextPageReceiver, "BROADCAST_MOVE_2_NEXT_PAGE");
		showActionBar(topBarTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishActivity();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(move2nextPageReceiver);
	}

	@Override
	public void viewNewsDetail(int position) {
		Intent intent = new Intent(getSelf(), getNewsPagerActivity());
		intent.putExtra("NEWS_LIST_AND_POSITION", new NewsListAndPosition(newsList, position));
		intent.putExtra("ORIGINAL_COLUMNS_ID", columns.getId());
		intent.putExtra("NEWS_TOP_BAR_TITLE", topBarTitle);
		startActivityForResult(intent, GET_SELECTION);
	}

	protected abstract Class<? extends BaseNewsPagerViewActivity> getNewsPagerActivity();

	/**
	 * Compares only the first ids. Example: old empty and new with items gives true; both
	 * non-empty gives true only if the first ids differ. The else branch reads newList.get(0), so
	 * newList must not be empty.
	 */
	protected boolean hasNewNews(List<News> newList, List<News> oldList) {
		if (oldList.isEmpty() && !newList.isEmpty()) {
			return true;
		} else {
			return !newList.get(0).getId().equals(oldList.get(0).getId());
		}
	}

	/**
	 * Appends rather than replaces; on a refresh the response's UI step has just cleared newsList,
	 * so the result is just the fresh page.
	 */
	protected void updateListView(List<News> parseList) {
		newsList.addAll(parseList);
		newsAdapter.setDataList(newsList);
		newsListView.onRefreshComplete();
	}

	/**
	 * 左划打开最近看过的一篇文章
	 */
	@Override
	public void flingLeft() {
		List<News.ReadedNews> readedNews = News.getReadedNewsList();
		if (readedNews != null && !readedNews.isEmpty()) {
			// The last entry is the most recent one; its position indexes into newsList only when it
			// was read in this column.
			News.ReadedNews news = readedNews.get(readedNews.size() - 1);
			ELog.d("左划去最近看的一篇文章:" + news.toString());
			if (columns.getId().equals(news.getOriginalColumnId())) {
				viewNewsDetail(news.getPosition());
			}
		}
	}

	@Override
	public void flingRight() {
		finishActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ELog.d("更新一下页面的数据,因为有可能用户进行了收藏或者取消收藏的或者表情的操作!!!这一步确实是有必要的!!!!!!!!!");
			Serializable newsListFromDetail = data != null ? data.getSerializableExtra("NEWS_LIST") : null;
			if (data != null && newsListFromDetail != null) {
				// The pager returns the whole list, which may carry changed favourite or face
				// state, so faces are added again before it is shown.
				newsList = (List<News>) newsListFromDetail;
				News.addPeopleFace(newsList);
				newsAdapter.setDataList(newsList);
			}

			if (requestCode == GET_SELECTION && data != null) {
				// Reached only for request code 0 with RESULT_OK.
				int position = data.getExtras().getInt("LIST_VIEW_SELECTION");
				newsListView.getRefreshableView().setSelection(position);
			}
		}
	}

	class Move2nextPageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	public abstract class MediaTimelineOnRequestFinishedListener extends APIAgent.ListViewRequestFinishedListener {

		public MediaTimelineOnRequestFinishedListener(PullToRefreshListView listView, Activity activity) {
			super(listView, activity);
		}

		@Override
		public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
			// Faces are attached before the list is cached or shown.
			final List<News> parseList = parseNewsList(jsonStr);
			News.addPeopleFace(parseList);

			if (!parseList.isEmpty()) {
				new SafeAsyncTask<Void>(getSelf()) {

					String toastMsg;

					// async
					@Override
					protected Void doInBackground(Void... params) {
						// 不是请求更多的数据
						if (!isFetch) {
							// On a refresh, the toast text comes from comparing the old cache with
							// the new page; only then is the cache overwritten. newsList, which
							// taps read, is cleared on the UI thread below.
							if (parseList != null && !parseList.isEmpty()) {
								List<News> newsCacheList = News.getNewsListCache(columns.getId());
								toastMsg = News.getRefreshListViewMsg(newsCacheList, parseList);
								News.setNewsListCache(columns.getId(), parseList);
							}
						}
						return null;
					}

					// ui更新
					@Override
					protected void safePostExecute() {
						if (!isFetch) {
							pullToRefreshListViewUtils.updateLastUpdateTime();//更新时间
							newsList.clear();
						}
						if (StringUtils.isNotEmpty(toastMsg)) {
							MyToast.toast(getSelf(), toastMsg);
						}

						// Runs on the UI thread after the background step, for both refresh and
						// fetch.
						updateListView(parseList);
					}
				}.execute();
			} else {
				// An empty page leaves newsList untouched and only ends the refresh indicator.
				completeRefresh();
				status.invalidate();
			}
		}

		protected abstract List<News> parseNewsList(String jsonStr);
	}

	protected void finishActivity() {
		// Clearing the click listener first stops taps from starting the pager while the activity
		// finishes.
		newsListView.setOnItemClickListener(null);
		finish();
		startInFromLeftAnim();
	}

}
