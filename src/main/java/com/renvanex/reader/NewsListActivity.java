/*
 * Shows one column's news list, seeded from a JSON array passed in the intent, and lets the user
 * subscribe to or unsubscribe from that column through the options menu. The menu's second item
 * carries the subscribe or cancel title. That title is set when the menu is built, after a
 * successful subscribe or unsubscribe post, and again whenever a BROADCAST_MY_COLUMNS_LIST_REFRESH
 * broadcast arrives, including the one this activity sends itself. Pull-to-refresh and load-more
 * both go through refresh(), which reads the isFetch flag they set to decide whether to page
 * backward.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseListNewsListActivity;
import com.renvanex.reader.base.activity.BaseNewsPagerViewActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.widgets.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class NewsListActivity extends BaseListNewsListActivity {

	private Menu menu;
	private NewsOnRequestFinishedListener mNewsOnRequestFinishedListener;

	private class NewsOnRequestFinishedListener extends
			MediaTimelineOnRequestFinishedListener {

		public NewsOnRequestFinishedListener(
				PullToRefreshListView pullToRefreshListView, Activity activity) {
			super(pullToRefreshListView, activity);
		}

		@Override
		protected List<News> parseNewsList(String jsonStr) {
			return new News().parseJsonList(jsonStr);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String newsListStr = getIntent().getStringExtra("NEWS_LIST");
		// The list arrives as a JSON string in the NEWS_LIST extra and is handed to the adapter
		// from the base class.
		newsList = JSONUtil.parseJSONArray(newsListStr, News.class);
		newsAdapter.setDataList(newsList);

		if (lastReadedNewsPosition != 0) {
			// The selection is one past the stored position; a stored position of 3 selects row 4.
			newsListView.getRefreshableView().setSelection(
					lastReadedNewsPosition + 1);
		}
		// Registered for the whole lifetime of the activity and unregistered in onDestroy.
		registerBroadcastReceiver(columnsSubscribeOrCancelReceiver,
				"BROADCAST_MY_COLUMNS_LIST_REFRESH");
	}

	/**
	 * 当内页取消订阅或者订阅频道的时候发广播 刷新订阅或者取消订阅
	 */
	private BroadcastReceiver columnsSubscribeOrCancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("NewsListActivity收到内页取消订阅或者订阅频道的广播了");
			// Reads the menu saved in onCreateOptionsMenu and re-derives the title from the stored
			// subscription state rather than from the intent.
			if (!Columns.isSubscibed(columns)) {
				menu.getItem(1).setTitle(R.string.subscribe);
			} else {
				menu.getItem(1).setTitle(R.string.menu_cancel_subscribe);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(columnsSubscribeOrCancelReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.news_menu, menu);
		if (!Columns.isSubscibed(columns)) {
			menu.getItem(1).setTitle(R.string.subscribe);
		} else {
			menu.getItem(1).setTitle(R.string.menu_cancel_subscribe);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_cancel_subscribe:
			subscibeOrRemove();
			break;

		default:
			break;
		}
		// Returns true for every item, after the base class has also seen it.
		return true;
	}

	private void subscibeOrRemove() {
		// Without a network only a toast is shown. With one, the current subscription state picks
		// unsubscribe or subscribe, and the local state, title and broadcast change only when the
		// post reports success.
		if (isNetAvailable()) {
			if (Columns.isSubscibed(columns)) {
				agent.unSubscribeColumn(columns.getId(),
						APIRequest.httpPostRequest(),
						new APIAgent.BaseRequestFinishedListener() {

							@Override
							public void onResponse(APIRequest request,
									String jsonStr, AjaxStatus status) {
								if (isPostSuccess(jsonStr)) {
									Columns.remove(columns);
									menu.getItem(1).setTitle(R.string.subscribe);
									sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
								}
							}
						});
			} else {
				agent.subscribeColumn(columns.getId(),
						APIRequest.httpPostRequest(),
						new APIAgent.BaseRequestFinishedListener() {

							@Override
							public void onResponse(APIRequest request,
									String jsonStr, AjaxStatus status) {
								if (isPostSuccess(jsonStr)) {
									// The column gets the order value from Columns.getMaxOrder()
									// before it is stored locally.
									columns.setOrder(Columns.getMaxOrder());
									Columns.add(columns);
									menu.getItem(1).setTitle(
											R.string.menu_cancel_subscribe);
									sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
								}
							}
						});
			}
		} else {
			MyToast.netError();
		}
	}

	@Override
	protected void refreshListView(APIRequest request) {
		super.refreshListView(request);
		if (isNetAvailable()) {
			// Clearing isFetch makes refresh() send no older-than order, so the newest page is
			// requested.
			isFetch = false;
			refresh();
		}
	}

	@Override
	protected void fetchListView(APIRequest request) {
		super.fetchListView(request);
		// A fetch pages backward from the last item's order; with an empty newsList it loads the
		// newest page.
		isFetch = true;
		refresh();
	}

	private void refresh() {
		APIRequest.MediaTimelineParams params = new APIRequest.MediaTimelineParams();
		params.setColumnId(columns.getId());
		// Example: if the last loaded item has order 120, the request asks for items older than
		// 120.
		if (isFetch && !newsList.isEmpty()) {
			News news = newsList.get(newsList.size() - 1);
			params.setOlder(news.getOrder());
		}
		// A new listener is made for each request, bound to this list view and activity.
		mNewsOnRequestFinishedListener = new NewsOnRequestFinishedListener(
				newsListView, getSelf());
		agent.getNewsListRefreshRequest(params, APIRequest.httpGetRequest(),
				mNewsOnRequestFinishedListener);
	}

	@Override
	protected Class<? extends BaseNewsPagerViewActivity> getNewsPagerActivity() {
		// Tells the base class which pager activity to use for this list.
		return NewsPagerViewActivity.class;
	}
}
