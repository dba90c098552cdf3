/*
 * Runs the home screen: a grid of the user's subscribed columns, a top-news tile, and a sliding
 * category menu. On start it shows the locally saved subscriptions at once and, when online, runs
 * a refresh chain. The account-info response saves the subscription list and triggers a
 * column-cover request, whose response updates the tile and the grid. Tapping a column either
 * fetches its news from the network or opens cached news, and after a fetch the last read order is
 * posted so unread counts can be cleared. Login, logout and refresh broadcasts reset local data
 * and rerun the chain, and one shared listener handles every response by switching on request
 * code.
 */
package com.renvanex.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.renvanex.reader.adapter.MyColumnsAdapter;
import com.renvanex.reader.adapter.MyColumnsAdapterCallback;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIGetDataPolicy;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.CommonTask;
import com.renvanex.reader.commons.PretendNetTask;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.databases.NewsDao;
import com.renvanex.reader.fragment.CategoryListFragment;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.ColumnsCover;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.UserInfo;
import com.renvanex.reader.model.VersionInfo;
import com.renvanex.reader.oauth.OAuth;
import com.renvanex.reader.oauth.OAuthFactory;
import com.renvanex.reader.oauth.OauthButton;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.PullToRefreshListViewUtils;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;
import com.renvanex.reader.widgets.ScrollGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the rename screen started by toFirstChangeUserName; onActivityResult acts
	 * only on request 9, so a result under this code changes nothing here.
	 */
	public static final int FIRST_CHANGE_USER_NAME = 3;
	/**
	 * Dialog id passed to showDialog; onCreateDialog builds the upgrade dialog whatever id it
	 * gets.
	 */
	private static final int SHOW_UPGRADE_DIALOG = 1;
	/**
	 * Backing list for the grid; updateListView refills it in place, and Columns.columnsUpdated
	 * compares against it to decide whether a reload is needed.
	 */
	private List<Columns> columnsList = new ArrayList<Columns>();
	private SlidingMenu menu;
	private List<News> newsList = new ArrayList<News>();
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView homeScrollview;
	private PullToRefreshListViewUtils lastUpdateTime;
	private NewsDao newsDao;
	private LoginBroadCastReceiver loginBroadCastReceiver;
	private LogoutBroadCastReceiver logoutBroadCastReceiver;
	private View subscibeBtn;
	private View collectBtn;
	private View settingBtn;
	private View firstUseAppLayout;
	private ScrollGridView homeGrid;
	private MyColumnsAdapter homeAdapter;
	private APIAgent.OnRequestFinishedListener onRequestFinishedListener;
	/**
	 * Replaced by whatever parseJsonStr returns for each non-empty account-info response.
	 */
	private UserInfo user = new UserInfo();
	private View topNewsLayout;
	private ImageView topPic;
	private TextView topNewsUnread;
	private APIRequest updateLastReadOrderRequest;
	private APIRequest getNewsListRequest;
	private LoadingDialog loadingDialog;
	private APIRequest unFollowColumnsRequest;
	private APIRequest getColumnsCoverRequest;
	private OAuth sinaOauth;
	private OAuth tencentOauth;
	private OAuth sndaOauth;
	private APIRequest getAccountInfoRequest;
	/**
	 * Overwritten by the version-check response and read later by onCreateDialog and its download
	 * button.
	 */
	private VersionInfo versionInfo = new VersionInfo();
	private HomeRefreshBroadCastReceiver homeRefreshBroadCastReceiver;
	private FirstShowCollectBroadCastReceiver firstShowCollectBroadCastReceiver;
	private UpgradeAppBroadCastReceiver upgradeAppBroadCastReceiver;
	/**
	 * True only after a manual pull; broadcast-driven refreshes set it false, so the cover
	 * response updates the last-update label only for user pulls.
	 */
	private boolean updateTime = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscibe);

		aq.id(R.id.header_title).clicked(this);
		loadingDialog = LoadingDialog.getDefault(getSelf());
		onRequestFinishedListener = new MyReaderOnRequestFinishedListener();
		newsDao = new NewsDao(dataHelper);
		getAccountInfoRequest = APIRequest.httpGetRequest(
				APIRequest.GET_ACCOUNT_INFO,
				APIGetDataPolicy.FROM_NET);
		getColumnsCoverRequest = APIRequest.httpGetRequest(
				APIRequest.GET_COLUMNS_COVER,
				APIGetDataPolicy.FROM_NET);
		// initHomeGrid must run before getData, because getFromlocal pushes the saved list into
		// homeAdapter; getData's refresh also needs the listener and account-info request created
		// above.
		initScrollView();
		initHomeGrid();
		initBtns();
		getData();
		initBroadCastReceiver();
		getOauths();
		versionCheck();
		getSliderView();
		checkChangeUserName();
		startAppStatusService();
		startSessionService();
	}

	/**
	 * Also looks up the first-use overlay that checkFirstShowCollect toggles; the sliding menu
	 * hosts the category list fragment and is opened by the subscribe button in onClick.
	 */
	private void getSliderView() {
		firstUseAppLayout = findViewById(R.id.first_use_app_layout);
		// 订阅中心: 分类列表在侧滑菜单里
		menu = new SlidingMenu(this);
		menu.setMenu(R.layout.activity_home_fragment_menu);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, CategoryListFragment.newInstance()).commit();
	}

	/**
	 * Local data comes first so the grid fills even offline; the network chain only starts when a
	 * connection is available.
	 */
	private void getData() {
		getFromlocal();
		if (isNetAvailable()) {
			refresh();
		}
	}

	private void getFromlocal() {
		updateListView(Columns.getSubscibeList());
		showTopNews();
	}

	private void initBtns() {
		subscibeBtn = findViewById(R.id.btn_subscibe_center);
		collectBtn = findViewById(R.id.btn_collect);
		settingBtn = findViewById(R.id.btn_login);
		aq.id(subscibeBtn).clicked(this);
		aq.id(collectBtn).clicked(this);
		aq.id(settingBtn).clicked(this);
		setUserAvatar();
	}

	private void setUserAvatar() {
		if (Account.isLogin()) {
			aq.id(settingBtn).image(R.drawable.icon_top_dlh);
		} else {
			aq.id(settingBtn).image(
					R.drawable.login_and_setting_btn_selector);
		}
	}

	/**
	 * The adapter callback named showDialog unsubscribes straight away through unFollowColumns,
	 * and getNewsList ignores the progress view it is given.
	 */
	private void initHomeGrid() {
		homeGrid = (ScrollGridView) findViewById(R.id.section_gridview);
		homeAdapter = new MyColumnsAdapter(getSelf(), homeGrid, aq);
		homeAdapter.setCallback(new MyColumnsAdapterCallback() {
			public void showDialog(Columns columns) {
				unFollowColumns(columns);
			}

			public void getNewsList(Columns columns, View progressBarView) {
				HomeActivity.this.getNewsList(columns);
			}
		});
		homeGrid.setAdapter(homeAdapter);
		topNewsLayout = findViewById(R.id.top_news_layout);
		topPic = (ImageView) findViewById(R.id.top_pic);
		topNewsUnread = (TextView) findViewById(R.id.top_news_unread);
		aq.id(topNewsLayout).clicked(this);
	}

	private void initScrollView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.home_scrollview);
		showLastUpdateTime(mPullRefreshScrollView, lastUpdateTime);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Offline pulls must call onRefreshComplete here, because no response will
						// arrive to stop the pull indicator.
						if (HomeActivity.this.isNetAvailable()) {
							showLastUpdateTime(mPullRefreshScrollView,
									lastUpdateTime);
							updateTime = true;
							refresh();
						} else {
							MyToast.netError();
							mPullRefreshScrollView.onRefreshComplete();
						}
					}

				});
		homeScrollview = mPullRefreshScrollView.getRefreshableView();
		homeScrollview.smoothScrollTo(0, 20);
	}

	/**
	 * Each receiver registered here is unregistered in onDestroy, so the two lists must stay in
	 * step.
	 */
	private void initBroadCastReceiver() {
		loginBroadCastReceiver = new LoginBroadCastReceiver();
		registerBroadcastReceiver(loginBroadCastReceiver,
				"BROADCAST_LOGIN_SUCCESS");
		logoutBroadCastReceiver = new LogoutBroadCastReceiver();
		registerBroadcastReceiver(logoutBroadCastReceiver,
				"BROADCAST_LOGOUT_SUCCESS");
		homeRefreshBroadCastReceiver = new HomeRefreshBroadCastReceiver();
		registerBroadcastReceiver(homeRefreshBroadCastReceiver,
				"BROADCAST_HOME_REFRESH");
		firstShowCollectBroadCastReceiver = new FirstShowCollectBroadCastReceiver();
		registerBroadcastReceiver(firstShowCollectBroadCastReceiver,
				"BROADCAST_FIRST_SHOW_COLLECT");
		upgradeAppBroadCastReceiver =new UpgradeAppBroadCastReceiver();
		registerBroadcastReceiver(upgradeAppBroadCastReceiver,
				"BROADCAST_UPGRADE_APP");
	}

	/**
	 * The overlay appears once: the flag is cleared on first display, so later calls hide it.
	 */
	private void checkFirstShowCollect() {
		if (Spkeys.isFirstShowCollect()) {
			firstUseAppLayout.setVisibility(View.VISIBLE);
			Spkeys.setFirstShowCollect(false);
		} else {
			firstUseAppLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_subscibe_center) {
			menu.showMenu();
		}
		if (viewId == R.id.btn_collect) {
			goCollectNewsActivity();
		}
		if (viewId == R.id.top_news_layout) {
			// The top-news tile takes the same path as a grid tile, using the Columns object
			// stored in Spkeys.
			getNewsList(Spkeys.getTopNews());
		}
		if (viewId == R.id.btn_login) {
			Intent settingIntent = new Intent(getSelf(), SettingActivity.class);
			startActivity(settingIntent);
		}
	}

	/**
	 * Blocked only when offline and not authenticated. A column with unread news while online is
	 * fetched from the network; otherwise cached news is used. When the cache is empty the fetch
	 * runs anyway. Example: 3 unread and online gives a fetch; all read with 10 cached gives the
	 * cached list behind a loading delay; all read with 0 cached gives a fetch.
	 */
	public void getNewsList(Columns columns) {
		if (shouldDonothing()) {
			MyToast.netError();
		} else {
			if (!columns.allReaded() && isNetAvailable()) {
				ELog.d("有未读新闻并且用户联网了去网上获取最新新闻并且更新未读数字");
				fetchNewsListAndGoNewsListActivity(columns);
			} else {
				List<News> newsDataList = newsDao.findByOriginalColumnsId(columns
						.getId());
				if (!newsDataList.isEmpty()) {
					toNewsListActivity(newsDataList, columns, PretendNetTask.DEFAULT_DELAY_TIME, false);
				} else {
					fetchNewsListAndGoNewsListActivity(columns);
				}
			}
		}
	}

	/**
	 * A fresh request with code 6 is built each time; the listener shows the loading dialog in
	 * onRequest and parses the news in onResponse for this same code.
	 */
	private void fetchNewsListAndGoNewsListActivity(Columns columns) {
		getNewsListRequest = APIRequest.httpGetRequest(
				6,
						APIGetDataPolicy.FROM_NET);
		fetchNewsList(getNewsListRequest, columns);
	}

	private void fetchNewsList(APIRequest request, Columns columns) {
		// The column travels with the request so onResponse can store the news under its id and
		// post its last read order.
		request.setCallbackValues("COLUMNS", columns);
		APIRequest.MediaTimelineParams params = new APIRequest.MediaTimelineParams();
		params.setColumnId(columns.getId());
		agent.getNewsListRefreshRequest(
				params,
				request,
				onRequestFinishedListener);
	}

	/**
	 * The local removal runs in the background and refreshes the grid without waiting for the
	 * server's reply to the unsubscribe post sent alongside it.
	 */
	public void unFollowColumns(final Columns columns) {
		if (isNetAvailable()) {
			new CommonTask<Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Columns.remove(columns);
					newsDao.removeByOriginalColumnsId(columns.getId());
					return null;
				}

				protected void onPostExecute(Void result) {
					updateListView(Columns.getSubscibeList());
				};
			}.execute();

			unFollowColumnsRequest = APIRequest
					.httpPostRequest(APIRequest.UNSUBSCRIBE_COLUMN);
			unFollowColumnsRequest.setCallbackValues("COLUMNS", columns);
			agent.unSubscribeColumn(
					columns.getId(),
					unFollowColumnsRequest,
					onRequestFinishedListener);
		} else {
			MyToast.netError();
		}
	}

	private void updateListView(List<Columns> parseList) {
		columnsList.clear();
		columnsList.addAll(parseList);
		// Sorting uses the natural order of Columns, the same order applied to server lists before
		// saving.
		Collections.sort(columnsList);
		homeAdapter.setDataList(columnsList);
		if (columnsList.isEmpty()) {
		}
	}

	private void removeTopNewsUnread() {
		aq.id(topNewsUnread).gone();
	}

	/**
	 * Nothing changes when the stored top news is empty. The badge checks run in order, so a later
	 * matching check overrides an earlier one, and allReaded finally hides it.
	 */
	private void showTopNews() {
		Columns topNews = Spkeys.getTopNews();
		if (!topNews.isEmpty()) {
			aq.id(topPic).cacheImage(topNews.getCover_image_url());
			aq.id(topNewsLayout).visible();
			if (topNews.neverRead()) {
				aq.id(topNewsUnread).text(Columns.NEVER_READ_TEXT);
				aq.id(topNewsUnread).visible();
			}
			if (topNews.hasUnRead()) {
				aq.id(topNewsUnread).text(String.valueOf(topNews
						.getUnread()));
				aq.id(topNewsUnread).visible();
			}
			if (topNews.allReaded()) {
				aq.id(topNewsUnread).gone();
			}
		}
	}

	/**
	 * Only starts the chain: the account-info response calls getColumnsCover, and that response
	 * updates the tile and grid.
	 */
	private void refresh() {
		agent.getAccountInfo(getAccountInfoRequest,
				onRequestFinishedListener);
	}

	private void getColumnsCover() {
		agent.getColumnInfo(getColumnsCoverRequest, Columns
				.getSavedColoumnsIds(), onRequestFinishedListener);
	}

	/**
	 * Posts the order of the given news item, the first one of a fetched list, as the last read; a
	 * successful reply clears the column's unread count in onResponse.
	 */
	private void updateNewsUnread(Columns columns, News news) {
		ELog.d("更新新闻未读数字,栏目是:" + columns.getName());
		updateLastReadOrderRequest = APIRequest
				.httpPostRequest(APIRequest.UPDATE_LAST_READ_ORDER);
		updateLastReadOrderRequest.setCallbackValues("COLUMNS", columns);
		agent.updateLastReadOrder(
				columns.getId(),
				news.getOrder(),
				updateLastReadOrderRequest,
				onRequestFinishedListener);
	}

	@Override
	public void onBackPressed() {
		// Stops any running pull indicator before quitting.
		mPullRefreshScrollView.onRefreshComplete();
		quitApp();
	}

	private void toNewsListActivity(final List<News> newsList,
			final Columns columns, boolean passLastNewsPosition) {
		toNewsListActivity(newsList, columns, 0, passLastNewsPosition);
	}

	private void toNewsListActivity(final List<News> newsList,
			final Columns columns, int delayTime,
			final boolean passLastNewsPosition) {
		// The cached path passes PretendNetTask.DEFAULT_DELAY_TIME, so it opens behind the loading
		// dialog; the fetched path passes 0 and opens at once.
		if (delayTime == 0) {
			goNewsListActivity(newsList, columns, passLastNewsPosition);
		} else {
			new PretendNetTask(loadingDialog, PretendNetTask.DEFAULT_DELAY_TIME) {

				@Override
				protected void doTask() {
					goNewsListActivity(newsList, columns, passLastNewsPosition);
				}

			}.execute();
		}
	}

	private void goNewsListActivity(List<News> newsList, Columns columns,
			boolean passLastNewsPosition) {
		Intent intent = new Intent(getSelf(), NewsListActivity.class);
		// The news list goes to the next screen as a JSON string, and the column as an extra.
		intent.putExtra("NEWS_LIST", JSONUtil
				.toJson(newsList));
		intent.putExtra("COLUMNS", columns);
		if (columns.isTopNews()) {
			intent.putExtra("NEWS_TOP_BAR_TITLE", getString(R.string.hot_topic));
		} else {
			intent.putExtra("NEWS_TOP_BAR_TITLE", columns.getName());
		}
		int lastNewsPosition = News.getLastReadedNewsPosition();
		ELog.d("上一篇新闻的位置:" + lastNewsPosition);
		// Both callers in this class pass false, so the last read position is read and logged but
		// not sent from here.
		if (passLastNewsPosition) {
			intent.putExtra("LAST_READED_NEWS_POSITION", lastNewsPosition);
		}
		startActivityInFromRight(intent);
	}

	public void goCollectNewsActivity() {
		if (shouldDonothing()) {
			MyToast.netError();
		} else {
			Intent intent = new Intent(getSelf(), CollectNewsListActivity.class);
			intent.putExtra("NEWS_TOP_BAR_TITLE", getString(R.string.my_collect));
			// The collect screen gets a Columns built from News.MY_COLLECT rather than a real
			// subscription.
			intent.putExtra("COLUMNS", new Columns(News.MY_COLLECT));
			startActivity(intent);
		}
	}

	public void goCategoryListActivity() {
		if (shouldDonothing()) {
			MyToast.netError();
		} else {
			Intent intent = new Intent(getSelf(), CategoryListActivity.class);
			// Request code 9 is the one onActivityResult checks before reloading.
			intent.putExtra("FOR_SUBSCRIBE", true);
			startForResultInFromLeft(intent,
					9);
		}
	}

	private boolean shouldDonothing() {
		// An authenticated user who is offline gets false here, so the cached-news and collect
		// screens stay reachable.
		return !isNetAvailable() && !ReaderApplication.isAuthenticated();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The only reload happens on RESULT_OK for request 9, and only if Columns.columnsUpdated
		// reports that the shown list differs.
		switch (resultCode) {
		case RESULT_OK:
			if (9 == requestCode) {
				if (Columns.columnsUpdated(columnsList)) {
					getData();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (homeAdapter.isShowUnFollowBtn()) {
			homeAdapter.hideUnFollowBtn();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginBroadCastReceiver);
		unregisterReceiver(logoutBroadCastReceiver);
		unregisterReceiver(homeRefreshBroadCastReceiver);
		unregisterReceiver(firstShowCollectBroadCastReceiver);
		unregisterReceiver(upgradeAppBroadCastReceiver);
		stopAllService();
		// The AQuery cache is trimmed only when this activity is the task root: a cache above 50
		// MB is cut down to 30 MB, so a 60 MB cache shrinks to 30 MB and a 40 MB cache is left
		// alone.
		if (isTaskRoot()) {
			long triggerSize = FileUtils.ONE_MB * 50;
			long targetSize = FileUtils.ONE_MB * 30;
			AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
		}
	}

	class HomeRefreshBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("首页收到刷新的广播了");
			// Clearing updateTime keeps the last-update label unchanged for this non-manual
			// refresh.
			updateTime = false;
			refresh();

		}
	}

	class LoginBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("首页收到了登录成功的广播了,刷新订阅列表");
			// Saved columns and news are wiped in the background first, so the refresh fills the
			// grid with the new account's list; the UI steps wait for onPostExecute.
			new CommonTask<Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Columns.clear();
					newsDao.removeAll();
					return null;
				}
				
				protected void onPostExecute(Void result) {
					updateTime=false;
					refresh();
					setUserAvatar();
					checkFirstShowCollect();
				};
				
			}.execute();
			
		}

	}

	class LogoutBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("首页收到了注销成功的广播了,刷新订阅列表");
			new CommonTask<Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Columns.clear();
					newsDao.removeAll();
					// The OAuth client matching the stored type string is logged out; if no type
					// is stored, all three are logged out.
					String type = WeiboUserInfo.getType();
					if (StringUtils.isNotEmpty(type)) {
						if (type.equals("SINA")) {
							ELog.d("新浪账号注销");
							sinaOauth.logout();
						}
						if (type.equals("QWEIBO")) {
							ELog.d("腾讯微博账号注销");
							tencentOauth.logout();
						}
						if (type.equals("SNDA")) {
							ELog.d("盛大账号注销");
							sndaOauth.logout();
						}
					} else {
						ELog.d("拿不到平台类型，所有第三方平台都注销");
						sinaOauth.logout();
						tencentOauth.logout();
						sndaOauth.logout();
					}
					return null;
				}
				
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					setUserAvatar();
					agent.setPreferences();
					updateTime=false;
					refresh();
				};
			}.execute();
			
		}
	}

	class FirstShowCollectBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkFirstShowCollect();
		}
	}

	private class MyReaderOnRequestFinishedListener extends
			APIAgent.BaseRequestFinishedListener {
		@Override
		public void onRequest(APIRequest request) {
			super
					.onRequest(request);
			// Only news-list fetches show the loading dialog, which the code 6 branch and onError
			// dismiss.
			if (request.getRequestCode() == 6) {
				loadingDialog.show();
			}
		}

		@Override
		public void onError(AjaxStatus status) {
			super
					.onError(status);
			// Any failed request ends the pull indicator and dismisses the loading dialog,
			// whatever its code.
			requestComplete();
		}

		// Request codes: 10 account info, 16 column covers, 6 news list,
		// 19 last read order, 20 account binding
		@Override
		public void onResponse(APIRequest request, final String jsonStr,
				AjaxStatus status) {
			// The pull indicator is stopped for every response before branching on code.
			mPullRefreshScrollView.onRefreshComplete();
			int requestCode = request.getRequestCode();
			if (requestCode == APIRequest.GET_ACCOUNT_INFO) {
				if (StringUtils.isNotEmpty(jsonStr)) {
					user = user.parseJsonStr(jsonStr);
					// With server subscriptions they are sorted and saved; without them, columns
					// saved offline are pushed to the server. The cover request follows either
					// way, even when the body is empty.
					if (user.hasScribedColumns()) {
						ELog.d("网上获取了用户的订阅列表");
						List<Columns> scribedColumns = user
								.getSubscribed_columns();
						Collections.sort(scribedColumns);
						Columns.saveSubscibeList(scribedColumns);
					} else {
						ELog.d("这种情况只有发生在一开始离线订阅的后来联网");
						subscribeTheOfflineColumns();
					}
				}
				getColumnsCover();
			}
			if (requestCode == APIRequest.GET_COLUMNS_COVER) {
				new CommonTask<Void>() {
					List<Columns> savedColumnsList;
					Columns topNews;
					@Override
					protected Void doInBackground(Void... params) {
						// 请求里总带着TOP_NEWS(getSavedColoumnsIds), 订阅列表里没有时补上, 否则存下的是null
						List<Columns> subscibeList = Columns.getSubscibeList();
						if (Columns.getTopNews(subscibeList) == null) {
							subscibeList.add(Columns.getTopNews());
						}
						// Cover data from the response is merged into the subscription list, and
						// the top-news entry is pulled out and stored in Spkeys for showTopNews.
						savedColumnsList = ColumnsCover.fromJSONStr(jsonStr, subscibeList);
						topNews = Columns.getTopNews(savedColumnsList);
						Spkeys.setTopNews(topNews);
						return null;
					}
					
					protected void onPostExecute(Void result) {
						showTopNews();
						if (updateTime) {
							updateLastUpdateTime(mPullRefreshScrollView, lastUpdateTime);
						}
						// remove returns true only when the top-news entry was in the list, so the
						// rest is saved only then, and the grid is refreshed only if it differs
						// from what is shown.
						if (savedColumnsList.remove(topNews)) {
							Columns.saveSubscibeList(savedColumnsList);
							if (Columns.columnsUpdated(columnsList)) {
								updateListView(savedColumnsList);
							}
						}
					};
					
				}.execute();
			}
			if (requestCode == 6) {
				newsList = new News().parseJsonList(jsonStr);
				final Columns columns = (Columns) request
						.getCallbackValues("COLUMNS");
				// Non-empty results replace the column's cached news, post the first item's order
				// when the column had unread news, then open the list with no delay. An empty
				// result only shows a toast and closes the dialog.
				if (!newsList.isEmpty()) {
					new CommonTask<Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							newsDao.removeByOriginalColumnsId(columns
									.getId());
							newsDao.addList(newsList, columns
									.getId());
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadingDialog.dismiss();
							if (!columns.allReaded()) {
								updateNewsUnread(columns, newsList
										.get(0));
							}
							toNewsListActivity(newsList, columns, false);
						};
					}.execute();
				} else {
					status.invalidate();
					MyToast.toast(getSelf(), R.string.no_news);
					loadingDialog.dismiss();
					if (columns.isTopNews()) {
						agent.setPreferences();
					}
				}
			}
			if (requestCode == APIRequest.UPDATE_LAST_READ_ORDER && isPostSuccess(jsonStr)) {
				ELog.d("清除未读数成功");
				final Columns columns = (Columns) request
						.getCallbackValues("COLUMNS");
				new CommonTask<Void>() {

					// Shadows the activity field; updateListView copies it into that field.
					List<Columns> columnsList;

					@Override
					protected Void doInBackground(Void... params) {
						Columns.removeUnread(columns);
						columnsList = Columns.getSubscibeList();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// For top news only the badge is hidden, since it is not in the grid.
						if (columns.isTopNews()) {
							removeTopNewsUnread();
						} else {
							updateListView(columnsList);
						}
					}

				}.execute();
			}
			if (requestCode == APIRequest.BIND_ACCOUNT){
				Account account=Account.parseJson(jsonStr);
				ELog.d("用户是否是新用户:"+account.isNewLoginUser()+"用户是否可以修改用户名:"+account.getMod_times());
				// A positive mod_times count, such as 1, opens the rename screen; 0 does nothing.
				if(account.getMod_times()>0){
					toFirstChangeUserName(account);
				}
			}
		};

		/**
		 * Each locally saved column is sent as a subscribe call with no listener, so results are
		 * not checked here.
		 */
		private void subscribeTheOfflineColumns() {
			List<Columns> offlineColumnsList = Columns.getSubscibeList();
			if (!offlineColumnsList.isEmpty()) {
				for (Columns columns : offlineColumnsList) {
					agent.subscribeColumn(columns.getId());
				}
			}
		}

		private void requestComplete() {
			mPullRefreshScrollView.onRefreshComplete();
			loadingDialog.dismiss();
		}
	}
	/**
	 * The logout receiver uses these three clients, so they are created in onCreate.
	 */
	private void getOauths(){
		sinaOauth = OAuthFactory.getInstance(OauthButton.OauthType.WEIBO, getSelf());
		tencentOauth = OAuthFactory.getInstance(OauthButton.OauthType.TENCENT_WEIBO, getSelf());
		sndaOauth = OAuthFactory.getInstance(OauthButton.OauthType.SNDA, getSelf());
	}
	
	/**
	 * The bind request is sent only when the user is logged in and a platform type is stored; its
	 * response is handled by the BIND_ACCOUNT branch.
	 */
	private void checkChangeUserName(){
		String accountType=WeiboUserInfo.getType();
		if (Account.isLogin()&&StringUtils.isNotEmpty(accountType)) {
			APIRequest request=APIRequest.httpPostRequest(APIRequest.BIND_ACCOUNT);
			agent.bindAccount(accountType,request, onRequestFinishedListener);
		}
		
	}
	
	private void toFirstChangeUserName(Account account){
		Intent firstChangeUserNameIntent=new Intent(getSelf(),FirstChangeUserNameActivity.class);
		firstChangeUserNameIntent.putExtra("ACCOUNT", account);
		startActivityForResult(firstChangeUserNameIntent, FIRST_CHANGE_USER_NAME);
	}
	
	/**
	 * Uses its own listener, so version responses never reach the shared request-code switch; a
	 * failure is only logged.
	 */
	private void versionCheck(){
		agent.versionCheck(new APIAgent.BaseRequestFinishedListener(){
			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				versionInfo=versionInfo.parseJsonStr(jsonStr);
				ELog.d("版本信息:"+versionInfo);
				if(versionInfo.hasNewVersion()){
					showDialog(SHOW_UPGRADE_DIALOG,null);
				}
			}
			@Override
			public void onError(AjaxStatus status) {
				ELog.d("版本升级接口失败:"+status.getError());
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("版本更新:" + versionInfo.getVersion());
		// The features text is rendered as HTML.
		builder.setMessage(Html.fromHtml(versionInfo.getFeatures()))
		       .setCancelable(false)
		       .setPositiveButton("好的", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   startDownloadApk(versionInfo.getDownload_url());
		           }
		       })
		       .setNegativeButton("下次", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.dismiss();
		           }
		       });
		return builder.create();
	}
	private void downloadApk(){
		String url="http://fast.yingyonghui.com/56fc3fd9c159c90ecb18bfdb7ef82853/51a2eca0/apk/877657/sina.mobile.tianqitong.1365564875594.apk";
		File ext = Environment.getExternalStorageDirectory();
		final File target=new File(ext,"renvanex/reader/reader.apk");
		// A file left at the fixed target path is deleted first so the download writes a fresh
		// copy.
		if (target.exists()) {
			FileUtils.deleteQuietly(target);
		}
		aq.progress(loadingDialog).download(url, target, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
					// Installation runs only when the callback delivers a file; a null file is
					// just logged.
					if (file != null) {
						ELog.d("File:" + file.length() + ":" + file);
						installApk(target);
					} else {
						ELog.d("Failed");
					}
				}
			});
	}
	
}
