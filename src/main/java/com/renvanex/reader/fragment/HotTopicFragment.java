/*
 * Shows the top news list under a swipeable header of topic pages, filling each from an in-memory
 * cache or from the server. onActivityCreated picks cache or request separately for the news and
 * for the topics. Server replies are parsed on a background task, then handed on the main thread
 * to updateListView, which appends to the shared newsList and gives it to NewsAdapter. Pull-down
 * refreshes the news and reloads the topics, while pull-up appends older items. Tapping an item
 * opens NewsPagerViewActivity with the whole list, and its result may replace newsList and move
 * the list's selection.
 */
package com.renvanex.reader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.HomeFragmentActivity;
import com.renvanex.reader.NewsPagerViewActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.adapter.NewsAdapter;
import com.renvanex.reader.base.activity.BaseFragment;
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
import com.renvanex.reader.widgets.MyViewPager;
import com.renvanex.reader.widgets.ProgressBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotTopicFragment extends
		BaseFragment implements NewsAdapter.IViewNewsDetail {

	public static final String FRAGMENT_TAG = "HotTopicFragment";
	/**
	 * Request code for the detail screen; onActivityResult restores the list selection only for
	 * this code.
	 */
	private static final int GET_SELECTION = 1;
	private PullToRefreshListView hotTopicListView;
	private NewsAdapter newsAdapter;
	/**
	 * Shared by every load path, by the adapter and by the detail screen's result; updateListView
	 * only appends, so callers clear it first when a load should replace it.
	 */
	private List<News> newsList = new ArrayList<News>();
	private ProgressBarView progressBarView;
	private PullToRefreshListViewUtils pullToRefreshListViewUtils;
	private PageIndicator mIndicator;

	private MyViewPager mPager;
	private View headerView;
	private MyPageAdapter mAdapter;

	float startX = 0.0F;
	float startY = 0.0F;
	boolean isSpecialTopicFirstPosition = true;

	public HotTopicFragment() {
		super();
		// The retained instance keeps newsList, mPager and the adapters across activity
		// re-creation, while the views are rebuilt in onCreateView.
		setRetainInstance(true);
	}

	private BroadcastReceiver move2nextPageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	};

	/**
	 * The clicked position counts the header view added in onCreateView, so one is subtracted to
	 * index newsList; for example, position 3 opens item 2.
	 */
	@Override
	public void viewNewsDetail(int position) {
		Intent intent = new Intent(getSelf(), NewsPagerViewActivity.class);
		intent.putExtra("NEWS_LIST_AND_POSITION",
				new NewsListAndPosition(newsList, position - 1));
		intent.putExtra("ORIGINAL_COLUMNS_ID", "TOP_NEWS");
		startActivityForResult(intent, GET_SELECTION);
	}

	public static Fragment newInstance() {
		return new HotTopicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the returned view is attached by the fragment manager.
		View view = inflater.inflate(R.layout.fragment_listview_hottopic,
				container, false);
		hotTopicListView = (PullToRefreshListView) view
				.findViewById(R.id.hottopic_list);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_special_topic, null);
		mIndicator = (CirclePageIndicator) headerView
				.findViewById(R.id.indicator);
		// mPager is still unassigned on first creation here, and after a view re-creation it is the
		// old view's pager, which may have no adapter yet; the indicator is bound again in
		// updateTopicList once the pager has an adapter.
		if (mPager != null && mPager.getAdapter() != null) {
			mIndicator.setViewPager(mPager);
		}
		mAdapter = new MyPageAdapter(getFragmentManager());
		mPager = (MyViewPager) headerView.findViewById(R.id.topic_pager);
		// The header is added as not selectable, so list item clicks and positions still count it
		// as row 0.
		hotTopicListView.getRefreshableView().addHeaderView(headerView, null, false);
		// While a finger moves on the pager, the list is asked not to intercept, so a horizontal
		// swipe turns pages instead of scrolling the list; ACTION_CANCEL releases it again.
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					mPager.requestDisallowInterceptTouchEvent(false);
					break;

				default:
					break;
				}
				// Returning false leaves the event to the pager's own touch handling.
				return false;
			}
		});
		pullToRefreshListViewUtils = PullToRefreshListViewUtils.newInstance(
				"HOT_TOPIC_NEWS_LIST_VIEW", hotTopicListView);
		newsAdapter = new NewsAdapter(getActivity(),
				hotTopicListView.getRefreshableView(), aq);
		newsAdapter.setViewDetail(this);
		progressBarView = (ProgressBarView) view
				.findViewById(R.id.progress_container);
		// Hooks the list into the base class's pull handling, which calls refreshListView on
		// pull-down and fetchListView on pull-up.
		initPullToRefreshListView(hotTopicListView, APIRequest.httpGetRequest(),
				newsAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and unregistered in onDestroyView, so each created view has one
		// registration.
		registerBroadcastReceiver(move2nextPageReceiver,
				"BROADCAST_MOVE_2_NEXT_PAGE");
		// Cached lists are shown at once without a request; only an empty or absent cache triggers
		// a network load. The retained newsList may still hold the items of an earlier view, so the
		// cache replaces it.
		List<News> hotTopicNewsListCache = News.getNewsListCache("TOP_NEWS");
		if (hotTopicNewsListCache != null && !hotTopicNewsListCache.isEmpty()) {
			progressBarView.hide();
			newsList.clear();
			updateListView(hotTopicNewsListCache);
		} else {
			getTopicNewsList();
		}
		List<Columns> topicColumnsListCache = Columns
				.getColumnsListCache("TOPIC_ID");
		if (topicColumnsListCache != null && !topicColumnsListCache.isEmpty()) {
			updateTopicList(topicColumnsListCache);
		} else {
			getTopicList();
		}
	}

	private void getTopicList() {
		// The parsed topics are cached under "TOPIC_ID" before being shown, so a later view can
		// show them without a request.
		agent.getTopicList(new APIAgent.BaseRequestFinishedListener() {

			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				super.onResponse(request, jsonStr, status);
				List<Columns> topicList = Columns.parseTopicList(jsonStr);
				Columns.setColumnsListCache("TOPIC_ID", topicList);
				updateTopicList(topicList);
			}

			@Override
			public void onError(AjaxStatus status) {

			}

		});

	}

	/**
	 * The adapter must be set on the pager before the indicator is bound, because the indicator
	 * reads the pager's adapter when bound.
	 */
	private void updateTopicList(List<Columns> topicList) {
		mAdapter.setDataList(topicList);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) headerView
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Set after setViewPager, this listener takes over the pager's page change events from the
		// indicator, which is why onPageSelected moves the indicator itself.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIndicator.setCurrentItem(position);
				// Only the first page lets the sliding menu take the swipe
				switch (position) {
				case 0:
					((HomeFragmentActivity) getActivity()).getSlidingMenu()
							.removeIgnoredView(headerView);
					break;

				default:
					((HomeFragmentActivity) getActivity()).getSlidingMenu()
							.addIgnoredView(headerView);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Initial load: shows the progress view while the request runs; on error the retry view
	 * repeats both the news and the topic requests.
	 */
	private void getTopicNewsList() {
		agent.getNewsListRefreshRequest("TOP_NEWS",
				new APIAgent.BaseRequestFinishedListener() {

					@Override
					public void onRequest(APIRequest request) {
						super.onRequest(request);
						progressBarView.showProgress();
					}

					@Override
					public void onResponse(APIRequest request, String jsonStr,
							AjaxStatus status) {
						super.onResponse(request, jsonStr, status);
						// Parsing, face data and caching run off the main thread in MyTask.
						new MyTask(getActivity()).execute(jsonStr);
					}

					@Override
					public void onError(AjaxStatus status) {
						progressBarView.showRetryView(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getTopicNewsList();
								getTopicList();
							}
						});
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(move2nextPageReceiver);
	}

	@Override
	protected void refreshListView(APIRequest request) {
		super.refreshListView(request);
		refresh(false);
		getTopicList();
	}

	@Override
	protected void fetchListView(APIRequest request) {
		super.fetchListView(request);
		refresh(true);
	}

	/**
	 * On fetch, the last item's order is sent as the older bound, so newsList must hold at least
	 * one item; for example, if the last item has order 120, the request carries 120 as its older
	 * bound.
	 */
	public void refresh(boolean isFetch) {
		APIRequest.MediaTimelineParams params = new APIRequest.MediaTimelineParams();
		params.setColumnId("TOP_NEWS");
		if (isFetch) {
			News news = newsList.get(newsList.size() - 1);
			params.setOlder(news.getOrder());
		}
		agent.getNewsListRefreshRequest(params, APIRequest.httpGetRequest(),
				new GetToppicListFinishedListener(isFetch));

	}

	/**
	 * isFetch selects between appending an older page and replacing the list with a fresh one.
	 */
	private class GetToppicListFinishedListener extends
			APIAgent.BaseRequestFinishedListener {
		private String toastMsg;
		private boolean isFetch;

		public GetToppicListFinishedListener(boolean isFetch) {

			this.isFetch = isFetch;

		}

		@Override
		public void onError(AjaxStatus status) {
			super.onError(status);
			// Ends the pull animation even when the request fails.
			hotTopicListView.onRefreshComplete();
		}

		@Override
		public void onResponse(APIRequest request, final String jsonStr,
				AjaxStatus status) {
			super.onResponse(request, jsonStr, status);
			new SafeAsyncTask<String>(getActivity()) {

				List<News> parseList = new ArrayList<News>();

				@Override
				protected Void doInBackground(String... params) {
					parseList = new News().parseJsonList(jsonStr);
					News.addPeopleFace(parseList);
					// On refresh, newsList is cleared only when a non-empty page arrived, so an
					// empty reply keeps the old items; the toast text is taken here, before
					// safePostExecute clears the list on the main thread, so it can compare old
					// and new lists.
					if (!isFetch) {
						if (parseList != null && !parseList.isEmpty()) {
							toastMsg = News.getRefreshListViewMsg(newsList,
									parseList);
							News.setNewsListCache("TOP_NEWS", parseList);

						}

					}
					return null;

				}

				@Override
				protected void safePostExecute() {

					// Refresh with a non-empty page clears the old items, then updateListView adds
					// the new ones; a fetch skips this and only appends.
					if (!isFetch) {

						pullToRefreshListViewUtils.updateLastUpdateTime();
						if (parseList != null && !parseList.isEmpty()) {
							newsList.clear();
						}

					}

					if (StringUtils.isNotEmpty(toastMsg)) {
						MyToast.toast(getSelf(), toastMsg);
					}
					// An empty page adds nothing but still ends the pull animation through
					// updateListView.
					updateListView(parseList);
				}

			}.execute(jsonStr);
		}

	}

	/**
	 * Appends rather than replaces, then hands the same list object to the adapter.
	 */
	private void updateListView(List<News> parseList) {
		newsList.addAll(parseList);
		ELog.d("HotTopicFragment=======>newsListSize:" + newsList.size());
		hotTopicListView.onRefreshComplete();
		newsAdapter.setDataList(newsList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned list replaces newsList, and face data is added to it again before it is
		// shown.
		if (resultCode == Activity.RESULT_OK) {
			ELog.d("更新一下页面的数据,因为有可能用户进行了收藏或者取消收藏的或者表情的操作!!!这一步确实是有必要的!!!!!!!!!");
			Serializable newsListFromDetail = data != null ? data
					.getSerializableExtra("NEWS_LIST") : null;
			if (data != null && newsListFromDetail != null) {
				newsList = (List<News>) newsListFromDetail;
				News.addPeopleFace(newsList);
				newsAdapter.setDataList(newsList);
			}
			if (GET_SELECTION == requestCode && data != null) {
				// Adds one for the header row, the reverse of the subtraction in viewNewsDetail.
				int position = data.getExtras().getInt("LIST_VIEW_SELECTION");
				hotTopicListView.getRefreshableView().setSelection(position + 1);
			}
		}
	}

	/**
	 * One HotTopicHeaderFragment per topic column; the pager state adapter keeps only nearby pages
	 * alive.
	 */
	public static class MyPageAdapter extends FragmentStatePagerAdapter {
		private List<Columns> dataList = new ArrayList<Columns>();

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * POSITION_NONE makes every page be rebuilt after notifyDataSetChanged, so a new topic
		 * list never shows fragments of the old one.
		 */
		@Override
		public int getItemPosition(Object object) {
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Columns columns = dataList.get(position);
			return HotTopicHeaderFragment.newInstance(columns);
		}

		@Override
		public int getCount() {
			// Also treats a null list passed to setDataList as zero pages.
			return dataList == null ? 0 : dataList.size();
		}

		public void setDataList(List<Columns> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Parses the initial load; a non-empty result is cached under "TOP_NEWS" so the next view
	 * shows it without a request.
	 */
	private class MyTask extends SafeAsyncTask<String> {

		List<News> parseList = new ArrayList<News>();

		public MyTask(Activity activity) {
			super(activity);

		}

		@Override
		protected Void doInBackground(String... params) {
			parseList = new News().parseJsonList(params[0]);
			News.addPeopleFace(parseList);
			if (parseList != null && !parseList.isEmpty()) {
				News.setNewsListCache("TOP_NEWS", parseList);
			}

			return null;
		}

		@Override
		protected void safePostExecute() {
			// An empty result shows the no-data placeholder instead of the list.
			if (!parseList.isEmpty()) {
				updateListView(parseList);
				progressBarView.hide();
			} else {
				progressBarView.showHolderView(R.drawable.server_no_data);
			}
		}

	}
}
