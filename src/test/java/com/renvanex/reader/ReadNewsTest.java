/*
 * Drives the column list, the article pager and the screens they open (photo viewer, video player,
 * face popup and more menu) against NewsServer, signing in before every test. openColumn fetches a
 * first page through APIAgent and opens NewsListActivity from it. tap and openArticle build the
 * pager from the intent the list started, and page waits until one of its web views has rendered a
 * given title. Server effects are checked through account(), which follows the current session to
 * its account map, and through reads(), the server-wide reading log. Pulls, flings and bridge
 * calls go through private fields, synthetic touch events or reflection rather than real gestures.
 */
package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.base.view.NewsWebView;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.Face;
import com.renvanex.reader.model.MyFeelings;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.NewsListAndPosition;
import com.renvanex.reader.stub.NewsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ReadNewsTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test starts with a saved session the server knows.
		AppRun.start();
		AppRun.signIn();
	}

	@Test
	public void columnListPagesRefreshesReopensAndSubscribes() throws Exception {
		NewsListActivity list = openColumn("c-tech", "科技前沿");
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.media_timeline);
		ListView rows = ptr.getRefreshableView();
		// A column's first page holds 20 news.
		assertEquals(20, shown(rows));

		pull(ptr, false);
		// Pulling up appends older news, giving 22 shown; position 22 is the last row and holds
		// n33.
		AppRun.until(() -> shown(rows) == 22);
		assertEquals("n33", ((News) rows.getItemAtPosition(22)).getId());

		// a row tapped after the refresh's background step, before its UI step, opens its article
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask background steps are collected here instead of run, which splits the refresh
		// so the test can act between its background and UI steps.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		pull(ptr, true);
		AppRun.until(() -> !background.isEmpty());
		// The executor is reset before the captured step runs, so later tasks run normally again.
		ShadowPausedAsyncTask.reset();
		background.get(0).run();
		// The row is tapped while the refresh's UI step is still pending, and the opened news must
		// be the one row 4 shows at that moment.
		rows.performItemClick(null, 4, 0);
		assertEquals(rows.getItemAtPosition(4), ((NewsListAndPosition) shadowOf(list).getNextStartedActivity()
				.getSerializableExtra("NEWS_LIST_AND_POSITION")).getSelectedNews());
		AppRun.until(() -> shown(rows) == 20);
		// The refresh brought nothing newer, so the list drops back from 22 to the 20-news first
		// page and shows no_new_news.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_new_news), AppRun.toast());

		News fourth = (News) rows.getItemAtPosition(4);
		// The fling below is expected to reopen this article with the same news selected.
		tap(list, 4).finish();

		// A swipe from x 300 to x 100 on the list reopens the last article read.
		fling(list, 300, 100);
		NewsListAndPosition reopened = (NewsListAndPosition) shadowOf(list).getNextStartedActivity()
				.getSerializableExtra("NEWS_LIST_AND_POSITION");
		assertEquals(fourth, reopened.getSelectedNews());

		assertFalse(Columns.isSubscibed("c-tech"));
		// Broadcasts already sent are counted, so only the ones after the menu click are checked.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		// R.id.menu_cancel_subscribe is a single toggling item; the column is not subscribed yet,
		// so this click subscribes it.
		shadowOf(list).clickMenuItem(R.id.menu_cancel_subscribe);
		AppRun.until(() -> subscriptions().containsKey("c-tech"));
		// Both the server entry and the local list must change before the menu title is checked.
		AppRun.until(() -> Columns.isSubscibed("c-tech"));
		assertEquals(list.getString(R.string.menu_cancel_subscribe), menuTitle(list));
		// the article opened above may still send its own broadcasts
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only broadcasts from the slice after before are searched, and one of them must be the
		// column-list refresh.
		assertTrue(sent.subList(before, sent.size()).stream().anyMatch(i -> "BROADCAST_MY_COLUMNS_LIST_REFRESH".equals(i.getAction())));
		shadowOf(list).clickMenuItem(R.id.menu_cancel_subscribe);
		AppRun.until(() -> !subscriptions().containsKey("c-tech"));
		AppRun.until(() -> !Columns.isSubscibed("c-tech"));
		// The item's title follows the state: the cancel title while subscribed, the subscribe
		// title while not.
		assertEquals(list.getString(R.string.subscribe), menuTitle(list));
	}

	@Test
	public void articleRendersSwipesLoadsOlderReportsReadingAndReturns() throws Exception {
		NewsListActivity list = openColumn("c-tech", "科技前沿");
		ListView rows = rows(list);
		// Row 19 is the second-to-last of the 20. Its pager index is one less, 18, as the list
		// header is not part of the pager.
		News penultimate = (News) rows.getItemAtPosition(19);
		rows.performItemClick(null, 19, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsPagerViewActivity.class.getName(), open.getComponent().getClassName());
		NewsPagerViewActivity pager = Robolectric.buildActivity(NewsPagerViewActivity.class, open).setup().get();
		String html = page(pager, penultimate.getTitle());
		// Checks that the template's placeholders were all filled: the summary paragraph, the font
		// size from the current TextSize, and no leftover ARTICLE_ or FACE_ markers.
		assertTrue(html.contains("<p>" + penultimate.getSummary() + "</p>"));
		assertTrue(html.contains("font-size: " + ReadTextSizeActivity.TextSize.getTextSize().getFontSize() + "px"));
		assertFalse(html.contains("{ARTICLE_") || html.contains("{FACE_"));

		// Real time must pass here, because the reported reading duration is checked to be over
		// 2000 ms.
		Thread.sleep(2100);
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.news_pager);
		// Moving to pager index 19 (list row 20) leaves the penultimate article, which reports its
		// read and duration to the server.
		viewPager.setCurrentItem(19);
		AppRun.until(() -> reads().size() > 0 && penultimate.getId().equals(reads().get(reads().size() - 1).get("news_id")));
		assertTrue(Long.parseLong((String) reads().get(reads().size() - 1).get("duration")) > 2000);
		page(pager, ((News) rows.getItemAtPosition(20)).getTitle());

		// Index 19 is the last of the 20 loaded. Flinging past it loads two older news, and the
		// pager ends on index 20, the 21st article.
		fling(pager, 300, 100);
		fling(pager, 300, 100);
		AppRun.until(() -> viewPager.getAdapter().getCount() == 22 && viewPager.getCurrentItem() == 20);
		page(pager, "可穿戴设备助力康复训练");

		View bar = pager.findViewById(R.id.bottom_bar);
		NewsWebView web = webViews(pager).get(0);
		long t = SystemClock.uptimeMillis();
		// An upward drag from y 600 to y 200 on the article hides the bottom bar, and the menu key
		// shows it again.
		web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
		web.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 400, 0));
		web.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
		assertEquals(View.GONE, bar.getVisibility());
		pager.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, bar.getVisibility());

		pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pager.isFinishing());
		// Pager index 20 plus the list's header row gives list position 21.
		assertEquals(21, shadowOf(pager).getResultIntent().getIntExtra("LIST_VIEW_SELECTION", 0));
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
		// Once it gets the result, the list holds the same 22 news the pager had and selects row
		// 21.
		assertEquals(22, shown(rows));
		assertEquals(21, rows.getSelectedItemPosition());
	}

	@Test
	public void choosingAFacePostsItAndUpdatesThePeoplesFace() {
		// The server's feeling for n01 is set before opening, so the face button starts on the
		// happy picture.
		feelings().put("n01", Face.HAPPY_CODE);
		NewsListActivity list = openColumn("c-world", "环球视野");
		NewsPagerViewActivity pager = tap(list, 1);
		ImageButton faceBtn = (ImageButton) pager.findViewById(R.id.face_btn);
		AppRun.until(() -> shadowOf(faceBtn.getDrawable()).getCreatedFromResId() == R.drawable.face_happy_m);

		faceBtn.performClick();
		GridView grid = (GridView) popup().findViewById(R.id.face_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Face) grid.getAdapter().getItem(i)).getAction() == Face.LIKE_CODE) {
				// The adapter's view for the LIKE face is made anew, and its picture is clicked as
				// a tap on that cell would.
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.face_pic).performClick();
			}
		}
		AppRun.until(() -> pager.getString(R.string.face_success).equals(AppRun.toast()));
		// The choice reaches the server, the local feelings cache and the button's picture.
		assertEquals(Face.LIKE_CODE, feelings().get("n01"));
		assertEquals(Face.LIKE_CODE, MyFeelings.getMyFeeling(MyFeelings.getMyFeelingsListCache(), "n01").getAction());
		assertEquals(R.drawable.face_like_m, shadowOf(faceBtn.getDrawable()).getCreatedFromResId());
		pager.findViewById(R.id.back_btn).performClick();
		News back = returned(pager).get(0);
		assertEquals(Face.LIKE_CODE, back.getPeopleFace().getAction());
		// Back returns NEWS_LIST, whose first news carries the updated people's face: LIKE with a
		// count of 6.
		assertEquals(6, back.getPeopleFace().getCount());
		// other news whose top face is the same one keep their own counts
		Face like = new Face();
		like.setAction(Face.LIKE_CODE);
		News none = new News();
		none.setFeelings(new ArrayList<Face>(List.of(like)));
		News.addPeopleFace(new ArrayList<News>(List.of(none)));
		// With no count set on the Face, the people's face count comes out as 0.
		assertEquals(0, none.getPeopleFace().getCount());
		News one = new News();
		like.setCount(1);
		News.addPeopleFace(one, new ArrayList<Face>(List.of(like)));
		like.setCount(6);
		News.addPeopleFace(none, new ArrayList<Face>(List.of(like)));
		// like is set to 6 only after it was given to one, so one still reading 1 shows that its
		// people's face does not follow later changes to like.
		assertEquals(1, one.getPeopleFace().getCount());
	}

	@Test
	public void moreMenuCollectsSubscribesAndResizesText() throws Exception {
		NewsListActivity list = openColumn("c-city", "城市快讯");
		News first = (News) rows(list).getItemAtPosition(1);
		NewsPagerViewActivity pager = tap(list, 1);
		page(pager, first.getTitle());
		// Seeds the favourites cache so the test can check that collecting empties it.
		News.setNewsListCache(News.MY_COLLECT, new ArrayList<News>(List.of(first)));

		pager.findViewById(R.id.more_btn).performClick();
		Button collect = (Button) popup().findViewById(R.id.collect_btn);
		collect.performClick();
		AppRun.until(() -> "已收藏".equals(collect.getText().toString()));
		assertEquals(first.getId(), ((Map<?, ?>) favourites().get(0)).get("news_id"));
		// Collecting puts the news at the front of the server's favourites and empties the
		// MY_COLLECT cache.
		assertTrue(News.getNewsListCache(News.MY_COLLECT).isEmpty());
		pager.findViewById(R.id.more_btn).performClick();
		// The popup is opened again before the second tap, which removes the news from the
		// favourites.
		collect.performClick();
		AppRun.until(() -> "收藏".equals(collect.getText().toString()));
		assertTrue(favourites().isEmpty());

		pager.findViewById(R.id.more_btn).performClick();
		Button subscribe = (Button) popup().findViewById(R.id.subscibe_btn);
		subscribe.performClick();
		// Subscribing from the article also changes the list screen's menu title, which is checked
		// next.
		AppRun.until(() -> subscriptions().containsKey("c-city") && "已订阅".equals(subscribe.getText().toString()));
		assertTrue(Columns.isSubscibed("c-city"));
		assertEquals(list.getString(R.string.menu_cancel_subscribe), menuTitle(list));
		shadowOf(list).clickMenuItem(R.id.menu_cancel_subscribe);
		// The same menu item on the list then unsubscribes the column on the server.
		AppRun.until(() -> !subscriptions().containsKey("c-city"));

		pager.findViewById(R.id.more_btn).performClick();
		popup().findViewById(R.id.font_size_large).performClick();
		assertEquals(ReadTextSizeActivity.TextSize.LARGE, ReadTextSizeActivity.TextSize.getTextSize());
		// The page renders again with the LARGE font size; until keeps calling page() until the
		// new HTML appears.
		AppRun.until(() -> page(pager, first.getTitle())
				.contains("font-size: " + ReadTextSizeActivity.TextSize.LARGE.getFontSize() + "px"));
	}

	@Test
	public void articlePicturesOpenFullScreenPageAndSave() throws Exception {
		NewsPagerViewActivity pager = openArticle("c-travel", "旅行笔记", "n03");
		NewsWebView web = webViews(pager).get(0);
		page(pager, "春日山城");
		// startOnce supplies the base URL the article's pictures use. This picture is the second
		// of the article's three.
		String second = NewsServer.startOnce() + "/api/img/n03_2.png";
		bridge(web, "viewImages", second);
		Intent photos = shadowOf(pager).getNextStartedActivity();
		// PHOTO_POSITION is zero-based, so the second picture is 1 and the viewer's title reads
		// 2/3.
		assertEquals(1, photos.getIntExtra("PHOTO_POSITION", -1));
		PhotoViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewPagerActivity.class, photos).setup().get();
		TextView title = (TextView) viewer.findViewById(R.id.header_title);
		assertEquals("2/3", title.getText().toString());
		((ViewPager) viewer.findViewById(R.id.photo_pager)).setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(viewer).clickMenuItem(R.id.menu_save_pic);
		// With external storage removed, saving shows the no_sdcard toast at once, so no wait is
		// needed.
		assertEquals(viewer.getString(R.string.no_sdcard), AppRun.toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(viewer).clickMenuItem(R.id.menu_save_pic);
		AppRun.until(() -> AppRun.toast().startsWith("图片已保存至"));
		// The toast ends with the saved file's path, which is cut out of it so the file can be
		// checked.
		File saved = new File(AppRun.toast().substring("图片已保存至".length()));
		assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
	}

	@Test
	public void articleVideoPlays() throws Exception {
		NewsPagerViewActivity pager = openArticle("c-gadget", "数码生活", "n04");
		String html = page(pager, "折叠屏");
		// The video is shown with the bundled cover picture from the assets.
		assertTrue(html.contains("file:///android_asset/video_cover.png"));
		bridge(webViews(pager).get(0), "viewVideo", NewsServer.startOnce() + "/video/fold.mp4");
		NewsVideoActivity video = Robolectric.buildActivity(NewsVideoActivity.class,
				shadowOf(pager).getNextStartedActivity()).setup().get();
		VideoView view = (VideoView) video.findViewById(R.id.news_video_view);
		assertEquals(NewsServer.startOnce() + "/video/fold.mp4", shadowOf(view).getVideoURIString());
		View spinner = video.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The spinner stays visible until the player reports prepared, and calling the listener
		// without a player is enough to hide it.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, spinner.getVisibility());

		// a link in the article opens in the browser, not in the view that holds the bridge
		NewsWebView web = webViews(pager).get(0);
		// The client takes over link loading: the link goes out as an ACTION_VIEW intent, and the
		// web view loads nothing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NewsServer.startOnce() + "/original/n04");
		assertEquals(Intent.ACTION_VIEW, shadowOf(pager).getNextStartedActivity().getAction());
		assertNull(shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pullingUpAnEmptyListLoadsTheNewestPage() throws Exception {
		Columns columns = new Columns("c-tech");
		columns.setName("科技前沿");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty list is passed, so the screen opens with no news to page from.
		News.goNewsListActivity(caller, new ArrayList<News>(), columns);
		NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		pull((PullToRefreshListView) list.findViewById(R.id.media_timeline), false);
		// With nothing shown, pulling up loads the newest 20 instead of an older page.
		AppRun.until(() -> shown(rows(list)) == 20);
	}

	@Test
	public void reopeningFollowsTheColumnAndOfflineShowsTheNetError() throws Exception {
		NewsListActivity tech = openColumn("c-tech", "科技前沿");
		// The last article read is in c-tech, while the fling below is on a different column.
		tap(tech, 6).finish();

		NewsListActivity food = openColumn("c-food", "美食地图");
		fling(food, 300, 100);
		// No activity is started, because the last article read belongs to c-tech, not c-food.
		assertEquals(null, shadowOf(food).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) food.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(food).clickMenuItem(R.id.menu_cancel_subscribe);
		// Offline, the subscribe item shows net_error at once, and the server stays unsubscribed.
		assertEquals(food.getString(R.string.net_error), AppRun.toast());
		assertFalse(subscriptions().containsKey("c-food"));
	}

	@Test
	public void failedLoadOffersRetryAndAMissingArticleShowsNotFound() {
		DaguanSession live = AppRun.expireSession();
		News known = new News();
		known.setId("n05");
		News gone = new News();
		gone.setId("n00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPagerViewActivity.class);
		intent.putExtra("NEWS_LIST_AND_POSITION", new NewsListAndPosition(List.of(known, gone), 0));
		intent.putExtra("ORIGINAL_COLUMNS_ID", "c-city");
		intent.putExtra("NEWS_TOP_BAR_TITLE", "城市快讯");
		NewsPagerViewActivity pager = Robolectric.buildActivity(NewsPagerViewActivity.class, intent).setup().get();
		// With the expired session both pages fail to load, and each loading layer shows
		// base_empty_view.
		AppRun.until(() -> holders(pager).get(0) == R.drawable.base_empty_view && holders(pager).get(1) == R.drawable.base_empty_view);

		DaguanSession.saveSession(live);
		// Tapping each layer's picture retries the load, this time with the live session.
		for (NewsWebView w : webViews(pager)) {
			((ViewGroup) ((ViewGroup) w.getParent()).getChildAt(1)).getChildAt(1).performClick();
		}
		page(pager, "地铁新线");
		// n05 renders, while n00 ends on news_not_found_view.
		AppRun.until(() -> holders(pager).contains(R.drawable.news_not_found_view));
	}

	@Test
	public void faceAndCollectStateFollowThePage() {
		feelings().put("n09", Face.SAD_CODE);
		// n09 is made sad and collected on the server before the list opens; the news at row 1 has
		// neither.
		favourites().add(Map.of("news_id", "n09", "created_at", 1L));
		NewsListActivity list = openColumn("c-world", "环球视野");
		NewsPagerViewActivity pager = tap(list, 1);
		ImageButton faceBtn = (ImageButton) pager.findViewById(R.id.face_btn);
		pager.findViewById(R.id.more_btn).performClick();
		Button collect = (Button) popup().findViewById(R.id.collect_btn);
		page(pager, "多国代表");
		assertEquals(R.drawable.face_unclicked_m, shadowOf(faceBtn.getDrawable()).getCreatedFromResId());
		assertEquals("收藏", collect.getText().toString());

		((ViewPager) pager.findViewById(R.id.news_pager)).setCurrentItem(1);
		// Moving to the next page updates both the face button and the collect label without
		// reopening the popup.
		assertEquals(R.drawable.face_sad_m, shadowOf(faceBtn.getDrawable()).getCreatedFromResId());
		assertEquals("已收藏", collect.getText().toString());
	}

	// --- helpers ---
	// --- helpers ---

	/** Loads a column's first page as the home grid does and opens it through News.goNewsListActivity. */
	private static NewsListActivity openColumn(String id, String name) {
		final List<News> page = new ArrayList<News>();
		// The refresh request answers in the background, and its JSON fills page, which is waited
		// for below.
		APIAgent.newInstance(RuntimeEnvironment.getApplication()).getNewsListRefreshRequest(id,
				new APIAgent.BaseRequestFinishedListener() {
					@Override
					public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
						page.addAll(new News().parseJsonList(jsonStr));
					}
				});
		AppRun.until(() -> !page.isEmpty());
		// Gives each news its people's face before the list is cached and passed on.
		News.addPeopleFace(page);
		News.setNewsListCache(id, page);
		Columns columns = new Columns(id);
		columns.setName(name);
		// A blank activity acts as the caller, so the intent goNewsListActivity starts can be read
		// from its shadow.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		News.goNewsListActivity(caller, page, columns);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
	}

	private static ListView rows(NewsListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.media_timeline)).getRefreshableView();
	}

	/** Taps the list row (header row 0) and opens the pager it asks for. */
	static NewsPagerViewActivity tap(NewsListActivity list, int row) {
		// Row positions count the header as 0, so the first news is at 1.
		rows(list).performItemClick(null, row, 0);
		return Robolectric.buildActivity(NewsPagerViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Opens the column's list and taps the news with the given id. */
	private static NewsPagerViewActivity openArticle(String column, String name, String newsId) {
		NewsListActivity list = openColumn(column, name);
		int row = 1;
		// Scans from row 1 with no upper bound, so the id must be in the loaded page.
		while (!newsId.equals(((News) rows(list).getItemAtPosition(row)).getId())) {
			row++;
		}
		return tap(list, row);
	}

	/** Waits until a page of the pager has rendered the article with this title; returns its HTML. */
	static String page(Activity pager, String title) {
		final String[] html = new String[1];
		AppRun.until(() -> {
			for (NewsWebView w : webViews(pager)) {
				// Only each web view's last loadDataWithBaseURL is checked; when several match,
				// the last web view checked wins.
				ShadowWebView.LoadDataWithBaseURL data = shadowOf(w).getLastLoadDataWithBaseURL();
				if (data != null && data.data.contains(title)) {
					html[0] = data.data;
				}
			}
			return html[0] != null;
		});
		return html[0];
	}

	private static List<NewsWebView> webViews(Activity activity) {
		List<NewsWebView> found = new ArrayList<NewsWebView>();
		collect(activity.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View v, List<NewsWebView> found) {
		// A NewsWebView's own children are not searched.
		if (v instanceof NewsWebView) {
			found.add((NewsWebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/** Calls the page's JavaScript bridge "XG" as the article's onclick does. */
	private static void bridge(NewsWebView web, String method, String url) throws Exception {
		Object xg = shadowOf(web).getJavascriptInterface("XG");
		// getMethod finds only public methods, so the bridge method must be public.
		Method m = xg.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(xg, url);
	}

	/** The picture each page's loading layer shows (0 when none). */
	private static List<Integer> holders(Activity pager) {
		List<Integer> shown = new ArrayList<Integer>();
		for (NewsWebView w : webViews(pager)) {
			// Each web view's parent holds the loading layer as child 1, and the layer holds the
			// picture as its own child 1.
			ViewGroup layer = (ViewGroup) ((ViewGroup) w.getParent()).getChildAt(1);
			ImageView holder = (ImageView) layer.getChildAt(1);
			shown.add(layer.getVisibility() == View.VISIBLE && holder.getVisibility() == View.VISIBLE
					? shadowOf(holder.getDrawable()).getCreatedFromResId() : 0);
		}
		return shown;
	}

	/** The title of the list's subscribe item, read from the menu the screen keeps. */
	private static String menuTitle(NewsListActivity list) throws Exception {
		Field f = NewsListActivity.class.getDeclaredField("menu");
		f.setAccessible(true);
		// menu is the private field where the screen keeps its ActionBarSherlock menu.
		return ((com.actionbarsherlock.view.Menu) f.get(list)).findItem(R.id.menu_cancel_subscribe).getTitle().toString();
	}

	static View popup() {
		// Returns the application's latest popup window, so it is called right after the popup
		// opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@SuppressWarnings("unchecked")
	private static List<News> returned(Activity pager) {
		return (List<News>) shadowOf(pager).getResultIntent().getSerializableExtra("NEWS_LIST");
	}

	private static int shown(ListView rows) {
		// Counts data rows only, leaving out the header and footer views.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	private static void pull(PullToRefreshListView view, boolean down) throws Exception {
		// The field is declared on PullToRefreshBase, so it is looked up on that class rather than
		// on the list's own class.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
		if (down) {
			l.onPullDownToRefresh(view);
		} else {
			l.onPullUpToRefresh(view);
		}
	}

	/** A quick horizontal swipe across the screen, from x to x. */
	private static void fling(Activity activity, float from, float to) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		// A single move at the midpoint, with all three events within 20 ms, keeps the swipe
		// quick.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 400, 0));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> account() {
		// Resolves the account through the saved session id rather than Account.getAccountId(), so
		// it follows whichever session is currently saved.
		String sid = DaguanSession.getSessionId();
		Map<String, Object> session = (Map<String, Object>) ((Map<String, Object>) NewsServer.state().get("sessions")).get(sid);
		return (Map<String, Object>) ((Map<String, Object>) NewsServer.state().get("accounts")).get(session.get("account_id"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> feelings() {
		return (Map<String, Object>) account().get("feelings");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> favourites() {
		return (List<Object>) account().get("favs");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> reads() {
		// The read log is server-wide, not per account, and the tests look at its last entry.
		return (List<Map<String, Object>>) NewsServer.state().get("reads");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> subscriptions() {
		return (Map<String, Object>) account().get("subs");
	}
}
