/*
 * Exercises the app from its splash screen through the home screen under Robolectric, against a
 * NewsServer whose shared state map the tests read and alter. Every test starts with AppRun.start,
 * directly or through home(), and most sign in before building an activity. Background work is
 * waited for with AppRun.until, and the main looper is advanced by hand wherever a delay is being
 * measured. The helpers at the end build a signed-in home screen, count news rows past the list's
 * extra rows, and send synthetic finger drags so a PullToRefreshListView refreshes or loads more.
 * Tests that add data to the server take it out again in a finally block.
 */
package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.fragment.CollectNewsListFragment;
import com.renvanex.reader.fragment.HotTopicFragment;
import com.renvanex.reader.fragment.MyColumnsFragment;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.NewsListAndPosition;
import com.renvanex.reader.service.AppStatusService;
import com.renvanex.reader.service.RefreshDataService;
import com.renvanex.reader.service.SessionService;
import com.renvanex.reader.stub.NewsServer;
import com.renvanex.reader.utils.ResourceWrite;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyViewPager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class StartTest {

	/** A fresh install opens the column guide; once the guide is done, a later launch opens the home. */
	@Test
	public void splashCreatesAnIdentityAndOpensTheGuideThenHome() {
		AppRun.start();
		// Hour 18 must give the day cover, and hour 19 in the offline test gives the night cover,
		// so the switch falls after 18:00 and no later than 19:00.
		atHour(18);
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		assertEquals(R.drawable.cover_page_day,
				shadowOf(cover.findViewById(R.id.cover_layout).getBackground()).getCreatedFromResId());
		// The splash starts the next screen only after its network work is done, so the test polls
		// instead of idling once.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(cover).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(cover).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(StringUtils.isNotEmpty(DaguanSession.getSessionId()));
		// The locally stored session id must also be one the server recorded, which shows it was
		// created there.
		assertTrue(((Map<?, ?>) NewsServer.state().get("sessions")).containsKey(DaguanSession.getSessionId()));
		assertTrue(cover.isFinishing());

		// Once column choice is marked complete, the next launch goes to the home screen instead
		// of the guide.
		ResourceWrite.write2sp(Spkeys.DEFAULT_CHOOSE_COLUMNS_COMPLETE, true);
		CoverPageActivity again = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		// The session now already exists, so only the splash's delay is left. Nothing has started
		// at 2800 ms, and 300 ms more (3100 ms in all) starts home, so the delay lies between
		// those two values.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
		assertNull(shadowOf(again).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(HomeFragmentActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void splashOfflineWithoutSessionTellsAndCloses() throws Exception {
		AppRun.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself offline, and with no session yet it
		// cannot create one.
		shadowOf(cm).setActiveNetworkInfo(null);
		atHour(19);
		long opened = System.currentTimeMillis();
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		assertEquals(R.drawable.cover_page_night,
				shadowOf(cover.findViewById(R.id.cover_layout).getBackground()).getCreatedFromResId());
		assertEquals(cover.getString(R.string.net_error_and_not_authed), AppRun.toast());
		// a second after the splash opened, well before its 2000 ms
		Thread.sleep(Math.max(0, opened + 1000 - System.currentTimeMillis()));
		// Idling runs only the tasks that are already due, so the activity must still be open at
		// this point.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cover.isFinishing());
		// The activity closes later on its own, and no next screen is ever started.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return cover.isFinishing();
			}
		});
		assertNull(shadowOf(cover).getNextStartedActivity());
	}

	/** A server that keeps failing the device step ends the sign-in attempt unsigned, it does not spin. */
	@Test
	public void signInGivesUpOnAFailingServer() {
		AppRun.start();
		Map<String, Object> devices = (Map<String, Object>) NewsServer.state().get("devices");
		// An unmodifiable map makes every write the server tries for a device throw, so each
		// device step fails.
		NewsServer.state().put("devices", Collections.unmodifiableMap(devices));
		try {
			AppRun.signIn();
		} finally {
			// Putting the original map back in finally keeps a failing sign-in from leaving the
			// server broken for later code.
			NewsServer.state().put("devices", devices);
		}
		// signIn returning at all shows that its retries stop, and the app stays unauthenticated.
		assertFalse(ReaderApplication.isAuthenticated());
	}

	@Test
	public void homeOpensOnHotTopicsWithTheMenuBehind() {
		HomeFragmentActivity home = home();
		assertTrue(content(home) instanceof HotTopicFragment);
		assertEquals(home.getString(R.string.hot_topic), home.getSupportActionBar().getTitle());
		View menu = home.findViewById(R.id.menu_frame);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuListFragment);
		assertFalse(menu.isShown());
		home.showMenu();
		assertTrue(menu.isShown());
		// The three services are started in this order; each getNextStartedService call pops the
		// oldest one, so the assertions must follow that order.
		assertEquals(AppStatusService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		assertEquals(SessionService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		Intent refresh = shadowOf(home).getNextStartedService();
		assertEquals(RefreshDataService.class.getName(), refresh.getComponent().getClassName());
		assertEquals(RefreshDataService.GET_MY_COLUMNS_AND_UPDATE_NEWS_LIST, refresh.getIntExtra("SERVICE_REFRESH_DATA", 0));
		// the menu header shows the logged-out state and opens login
		assertEquals(home.getString(R.string.login_btn_desc), ((TextView) home.findViewById(R.id.login_desc)).getText().toString());
		home.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// back twice to leave
		home.onBackPressed();
		// The first back press only warns with a toast; only the second one finishes the activity.
		assertEquals(home.getString(R.string.twice_back), AppRun.toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void sideMenuSwitchesContentAndTitle() {
		HomeFragmentActivity home = home();
		Class<?>[] screens = {HotTopicFragment.class, MyColumnsFragment.class, CollectNewsListFragment.class,
				FeedBackFragment.class, SettingFragment.class};
		int[] titles = {R.string.hot_topic, R.string.my_subscibe, R.string.my_collect, R.string.user_feedback, R.string.setting};
		ListView menu = (ListView) home.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// Child 0 of the menu list is not a screen row, so row r maps to screens[r - 1]. Going
		// from the last row to the first makes every click change the content: the first click
		// leaves hot topics, and the last click returns to them from feedback.
		for (int row = screens.length; row >= 1; row--) {
			home.showMenu();
			menu.performItemClick(menu.getChildAt(row), row, row);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screens[row - 1].isInstance(content(home)));
			assertEquals(home.getString(titles[row - 1]), home.getSupportActionBar().getTitle());
			assertFalse(home.findViewById(R.id.menu_frame).isShown());
			// Exactly the selected row shows its arrow; every other row's arrow must be hidden.
			for (int i = 1; i <= screens.length; i++) {
				assertEquals(i == row, menu.getChildAt(i).findViewById(R.id.row_arrow).getVisibility() == View.VISIBLE);
			}
			if (row == 4) {
				// feedback's send item comes from its own menu fragment
				Fragment send = home.getSupportFragmentManager().findFragmentByTag(FeedBackFragment.FRAGMENT_TAG);
				assertTrue(send instanceof FeedBackFragment.MenuFragment);
			}
		}
	}

	@Test
	public void hotTopicsListRefreshesAndLoadsOlder() {
		HomeFragmentActivity home = home();
		final PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.hottopic_list);
		List<Object> news = (List<Object>) NewsServer.state().get("news");
		// After the first load, the list holds 20 news rows.
		assertEquals(20, rows(list));
		Map<String, Object> fresh = new HashMap<String, Object>((Map<String, Object>) news.get(1));
		fresh.put("id", "n-fresh");
		fresh.put("title", "刚刚发生的新闻");
		// A copy of an existing item, with a new id and an order of 5000, is expected to become
		// the first row after the refresh.
		fresh.put("order", 5000L);
		news.add(0, fresh);
		try {
			final List<Runnable> parse = new ArrayList<Runnable>();
			// Async tasks are captured instead of run, which holds the refresh's parsing back
			// while a row is tapped below.
			ShadowPausedAsyncTask.overrideExecutor(parse::add);
			pull(list, true);
			AppRun.until(() -> !parse.isEmpty());
			// The default executor is restored before the captured tasks run, so any tasks they
			// start run normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
			for (Runnable task : parse) {
				task.run();
			}
			// a row tapped while the new page is parsed still opens the news it shows
			ListView rows = list.getRefreshableView();
			rows.performItemClick(rows.getChildAt(3), 3, 0);
			assertEquals(rows.getItemAtPosition(3), ((NewsListAndPosition) shadowOf(home).getNextStartedActivity()
					.getSerializableExtra("NEWS_LIST_AND_POSITION")).getSelectedNews());
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return "刚刚发生的新闻".equals(title(list, 0));
				}
			});
			// The toast counts the one new item, and the list stays at 20 rows, so a refresh
			// replaces the first page rather than adding to it.
			assertEquals("1条更新", AppRun.toast());
			assertEquals(20, rows(list));
			// Pulling up at the end loads older news until the list holds every item on the
			// server.
			pull(list, false);
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return rows(list) > 20;
				}
			});
			assertEquals(news.size(), rows(list));
		} finally {
			// Removing the item and emptying the TOP_NEWS cache keeps the added news from
			// outliving this test.
			news.remove(fresh);
			News.setNewsListCache("TOP_NEWS", new ArrayList<News>());
		}
	}

	@Test
	public void aTopicOpensItsNewsListWhichRefreshes() {
		final HomeFragmentActivity home = home();
		final MyViewPager pager = (MyViewPager) home.findViewById(R.id.topic_pager);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getChildCount() > 0;
			}
		});
		List<Object> subjects = (List<Object>) NewsServer.state().get("subjects");
		Map<String, Object> subject = (Map<String, Object>) subjects.get(0);
		// There is one pager page per subject on the server.
		assertEquals(subjects.size(), pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals(subject.get("name"), ((TextView) page.findViewById(R.id.title)).getText().toString());
		page.findViewById(R.id.original_pic).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(TopicNewsListActivity.class.getName(), intent.getComponent().getClassName());
		TopicNewsListActivity topic = Robolectric.buildActivity(TopicNewsListActivity.class, intent).setup().get();
		assertEquals(subject.get("name"), topic.getSupportActionBar().getTitle());
		final PullToRefreshListView list = (PullToRefreshListView) topic.findViewById(R.id.media_timeline);
		final List<Object> ids = (List<Object>) subject.get("news");
		// The topic list's adapter has two rows beyond its news, so its count minus two equals the
		// number of news ids in the subject.
		assertEquals(ids.size(), list.getRefreshableView().getAdapter().getCount() - 2);
		// Putting n01 at the front of the subject's news gives the next refresh one new item to
		// report.
		ids.add(0, "n01");
		try {
			pull(list, true);
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return list.getRefreshableView().getAdapter().getCount() - 2 == ids.size();
				}
			});
			assertEquals("1条更新", AppRun.toast());
		} finally {
			ids.remove(0);
		}
	}

	@Test
	public void aHotNewsOpensAtItsRowAndTheListComesBackToIt() {
		HomeFragmentActivity home = home();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.hottopic_list)).getRefreshableView();
		// the topic header above the news is no row to open
		assertFalse(list.getAdapter().isEnabled(1));
		// Position 3 is therefore the second news row.
		list.performItemClick(list.getChildAt(3), 3, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		NewsListAndPosition opened = (NewsListAndPosition) intent.getSerializableExtra("NEWS_LIST_AND_POSITION");
		assertEquals(list.getItemAtPosition(3), opened.getSelectedNews());
		NewsPagerViewActivity article = Robolectric.buildActivity(NewsPagerViewActivity.class, intent).setup().get();
		article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The article's back result is handed to home by hand; after a short idle the list must be
		// scrolled back to the row that was opened.
		shadowOf(home).receiveResult(intent, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, list.getFirstVisiblePosition());
	}

	/** Turned after its topics failed to load, then rebuilt with its topic pages after the process was killed. */
	@Test
	public void homeSurvivesATurnWithoutTopicsAndAProcessRestart() {
		AppRun.start();
		AppRun.signIn();
		// While the session is expired, loading topics fails and the retry view (the container's
		// second child) appears; the returned live session is saved back before the rotation.
		DaguanSession live = AppRun.expireSession();
		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		View retry = ((ViewGroup) controller.get().findViewById(R.id.progress_container)).getChildAt(1);
		AppRun.until(() -> retry.getVisibility() == View.VISIBLE);
		DaguanSession.saveSession(live);
		// recreate stands for a rotation: the new instance must load its topic pages now that the
		// session is valid again.
		controller.recreate();
		final MyViewPager pager = (MyViewPager) controller.get().findViewById(R.id.topic_pager);
		AppRun.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		Bundle saved = new Bundle();
		// Building a fresh activity from only the saved bundle stands for a restart after the
		// process was killed.
		controller.saveInstanceState(saved);
		HomeFragmentActivity again = Robolectric.buildActivity(HomeFragmentActivity.class).setup(saved).get();
		AppRun.until(() -> rows((PullToRefreshListView) again.findViewById(R.id.hottopic_list)) > 0);
	}

	/** Sets the phone's clock to that hour of a day. */
	private static void atHour(int hour) {
		// The hour is turned into milliseconds in the default zone, so the app reads that hour as
		// local time.
		SystemClock.setCurrentTimeMillis(LocalDate.of(2024, 1, 1).atTime(hour, 0).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli());
	}

	private static HomeFragmentActivity home() {
		AppRun.start();
		AppRun.signIn();
		final HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows((PullToRefreshListView) home.findViewById(R.id.hottopic_list)) > 0;
			}
		});
		return home;
	}

	/** News rows, without the pull header, the topic header and the pull footer. */
	private static int rows(PullToRefreshListView list) {
		return list.getRefreshableView().getAdapter().getCount() - 3;
	}

	private static String title(PullToRefreshListView list, int row) {
		// Adding two skips the pull header and the topic header, so row 0 is the first news item.
		return ((News) list.getRefreshableView().getItemAtPosition(row + 2)).getTitle();
	}

	private static Fragment content(HomeFragmentActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A finger pulls the list down at its top, or scrolls it to its end and pulls it up there. */
	private static void pull(PullToRefreshListView list, boolean down) {
		ListView inner = list.getRefreshableView();
		// For an up pull, the list is dragged until its last item is visible; the final drag then
		// pulls up past the end.
		while (!down && inner.getLastVisiblePosition() < inner.getCount() - 1) {
			drag(list, -40);
		}
		drag(list, down ? 40 : -40);
	}

	private static void drag(PullToRefreshListView list, float step) {
		float x = list.getWidth() / 2f;
		// A down drag starts 10 px below the top edge and an up drag 10 px above the bottom, so 15
		// steps of 40 px move 600 px toward the other side.
		float y = step > 0 ? 10 : list.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Fifteen moves 10 ms apart, then the release at 200 ms, make a steady gesture for the
		// list to track.
		for (int i = 1; i <= 15; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 15 * step, 0));
		// 500 ms of looper time lets the release animation run and the refresh or load start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
