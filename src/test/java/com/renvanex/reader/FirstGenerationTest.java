/*
 * Runs the first-run column guide, HomeActivity's grid, SettingActivity and the collect list
 * through Robolectric, with NewsServer answering requests. Tests set up server state by editing
 * the maps that serverAccount() returns. Each next screen is built from the intent the previous
 * screen started. AppRun.until waits for views to show their text. Rows are found by the text they
 * show among the laid-out children, so a row must be on screen to be found.
 */
package com.renvanex.reader;

import static com.renvanex.reader.FavouritesTest.serverAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.NewsListAndPosition;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The first-generation screens: first-run column choice, the single-screen home, its settings and favourites.
 * The signature edit reached from these settings is tested in AccountsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstGenerationTest {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		// The cast is unchecked, so a value that is not a map fails only where it is used.
		return (Map<String, Object>) o;
	}

	/** MyToast shows its text in a custom view. */
	private static void assertToast(int resId) {
		// When no toast has been shown, this throws a NullPointerException instead of failing the
		// assertion.
		assertEquals(RuntimeEnvironment.getApplication().getString(resId),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	/** The laid-out row of the list whose text view R.id.name shows the name. */
	private static View row(AbsListView list, String name) {
		return row(list, R.id.name, name);
	}

	private static View row(final AbsListView list, final int id, final String text) {
		// Waits until the row is laid out, because the list fills only after its data arrives and
		// the looper runs.
		AppRun.until(() -> find(list, id, text) != null);
		return find(list, id, text);
	}

	private static View find(AbsListView list, int id, String text) {
		// Only children currently laid out are searched, not every adapter item. Rows without the
		// given text view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && text.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent off the queue, so a second call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app as the launcher does and opens the screen the splash goes on to. */
	private static <T extends Activity> T launch(Class<T> type) {
		CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		AppRun.until(() -> {
			// Each check moves the paused main looper three seconds forward, so timed work the
			// splash posts comes due without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return shadowOf(cover).peekNextStartedActivity() != null;
		});
		return next(cover, type);
	}

	@Test
	public void firstRunChoiceSubscribesAndOpensHome() {
		AppRun.start();
		final GuideActivity guide = launch(GuideActivity.class);
		ListView list = (ListView) guide.findViewById(android.R.id.list);
		guide.findViewById(R.id.start_read_btn).performClick();
		// With no column ticked, the start button shows this toast.
		assertToast(R.string.choose_atleast_one_column);

		// both tapped before either answer arrives: each answer marks its own column
		View tech = row(list, "科技前沿").findViewById(R.id.is_subscibed);
		// Both boxes are tapped before the looper runs, so both subscribe requests are in flight
		// at the same time.
		View world = row(list, "环球视野").findViewById(R.id.is_subscibed);
		tech.performClick();
		world.performClick();
		AppRun.until(() -> Columns.getSubscibeList().size() == 2);
		assertTrue(Columns.isSubscibed("c-tech") && Columns.isSubscibed("c-world"));
		assertTrue(((CheckBox) row(list, "科技前沿").findViewById(R.id.is_subscibed)).isChecked());
		// The subscription reached the server, not just the local list.
		assertTrue(map(serverAccount().get("subs")).containsKey("c-tech"));
		// an unsubscribe the server refuses sets the box back
		DaguanSession live = AppRun.expireSession();
		((CheckBox) tech).performClick();
		// The saved session is unknown to the server, so the unsubscribe is refused and the box is
		// checked again. The live session is put back afterwards so later requests succeed.
		AppRun.until(() -> ((CheckBox) tech).isChecked());
		DaguanSession.saveSession(live);

		guide.findViewById(R.id.start_read_btn).performClick();
		// The home screen is started only after the looper runs, so the test waits for the started
		// intent instead of reading it at once.
		AppRun.until(() -> shadowOf(guide).peekNextStartedActivity() != null);
		HomeActivity home = next(guide, HomeActivity.class);
		assertTrue(guide.isFinishing());
		// Starting to read also saved preferences on the server.
		assertNotNull(serverAccount().get("preferences"));
		AbsListView grid = (AbsListView) home.findViewById(R.id.section_gridview);
		row(grid, "科技前沿");
		row(grid, "环球视野");
	}

	@Test
	public void firstRunChoiceOfflineUsesBundledColumns() {
		AppRun.start();
		AppRun.signIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the guide lists its bundled columns, each shown with a picture.
		shadowOf(cm).setActiveNetworkInfo(null);
		GuideActivity guide = launch(GuideActivity.class);
		View keji = row((ListView) guide.findViewById(android.R.id.list), "科技");
		assertNotNull(((ImageView) keji.findViewById(R.id.pic)).getDrawable());

		keji.findViewById(R.id.is_subscibed).performClick();
		// The bundled column is subscribed locally at once, with no server answer to wait for.
		assertEquals("4f59b41c4d405ae7fa7444b1", Columns.getSubscibeList().get(0).getId());
		guide.findViewById(R.id.start_read_btn).performClick();
		// Offline, the start button shows this toast but still opens HomeActivity.
		assertToast(R.string.save_columns_please_read_from_net);
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/** The grid shows the server's subscriptions with their covers; tiles and buttons open their screens. */
	@Test
	@SuppressWarnings("unchecked")
	public void homeGridAndButtonsOpenTheirScreens() {
		AppRun.start();
		AppRun.signIn();
		final Map<String, Object> subs = map(serverAccount().get("subs"));
		subs.put("c-tech", 0L);
		// Two subscriptions give three tiles; the third tile, at position 2, opens
		// CategoryListActivity for subscribing.
		subs.put("c-world", 1L);
		// the phone's account may have read the top news in an earlier test: here it never has
		map(serverAccount().get("last_read")).remove("TOP_NEWS");
		((List<Object>) serverAccount().get("favs")).add(new HashMap<String, Object>(Map.of("news_id", "n02", "created_at", 1L)));
		// n02 was added to the favourites above, so the collect list below can show its title.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final AbsListView grid = (AbsListView) home.findViewById(R.id.section_gridview);
		// Waits for the tile's first-article title rather than just the tile, since the title
		// fills only after that column's news arrive.
		AppRun.until(() -> !((TextView) row(grid, "科技前沿").findViewById(R.id.first_column_title)).getText().toString().isEmpty());
		// Two subscribed columns plus the trailing tile that opens the subscribe list.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.top_news_layout).getVisibility());
		// With TOP_NEWS removed from last_read, the unread label shows NEVER_READ_TEXT.
		assertEquals(Columns.NEVER_READ_TEXT, ((TextView) home.findViewById(R.id.top_news_unread)).getText().toString());

		home.findViewById(R.id.btn_subscibe_center).performClick();
		// The subscribe centre shows its category list inside category_list on the same screen.
		row((AbsListView) home.findViewById(R.id.category_list).findViewById(android.R.id.list), "科技");

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent category = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
		assertTrue(category.getBooleanExtra("FOR_SUBSCRIBE", false));

		// A long press on c-world's tile unsubscribes it. The wait covers both the server entry
		// going away and the grid shrinking to two tiles.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, "环球视野"), 1, 1);
		AppRun.until(() -> !subs.containsKey("c-world") && grid.getAdapter().getCount() == 2);

		home.findViewById(R.id.btn_collect).performClick();
		CollectNewsListActivity collect = next(home, CollectNewsListActivity.class);
		// This list's rows are matched by R.id.title instead of the default R.id.name.
		row((ListView) collect.findViewById(android.R.id.list), R.id.title, "新型电池充电十分钟续航一整天");

		home.findViewById(R.id.top_news_layout).performClick();
		// The top-news tile starts its activity only after the looper runs, so the test waits for
		// it.
		AppRun.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(home.getString(R.string.hot_topic), shadowOf(home).getNextStartedActivity().getStringExtra("NEWS_TOP_BAR_TITLE"));
	}

	/** A tile's news keep their server ids through the list and the pager, so they show and collect. */
	@Test
	@SuppressWarnings("unchecked")
	public void aTileOpensItsOwnArticlesWhichCanBeCollected() {
		AppRun.start();
		AppRun.signIn();
		map(serverAccount().get("subs")).put("c-tech", 0L);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AbsListView grid = (AbsListView) home.findViewById(R.id.section_gridview);
		// performItemClick is given the laid-out tile view, so the tile must be found first.
		grid.performItemClick(row(grid, "科技前沿"), 0, 0);
		AppRun.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		NewsListActivity news = next(home, NewsListActivity.class);
		assertEquals("科技前沿", news.getIntent().getStringExtra("NEWS_TOP_BAR_TITLE"));
		// Position 0 is the list header, so position 1 is the first news.
		News first = (News) ((PullToRefreshListView) news.findViewById(R.id.media_timeline)).getRefreshableView().getItemAtPosition(1);
		NewsPagerViewActivity pager = ReadNewsTest.tap(news, 1);
		ReadNewsTest.page(pager, first.getTitle());
		pager.findViewById(R.id.more_btn).performClick();
		// popup() returns the latest popup window, which is the one the more button just opened.
		ReadNewsTest.popup().findViewById(R.id.collect_btn).performClick();
		List<Object> favs = (List<Object>) serverAccount().get("favs");
		AppRun.until(() -> !favs.isEmpty());
		assertEquals(first.getId(), map(favs.get(0)).get("news_id"));
	}

	@Test
	public void bottomBarSwitchIsReadByTheArticlePager() {
		AppRun.start();
		AppRun.signIn();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A single click turns the bottom-bar preference off, and the assertion reads it back from
		// the stored preference.
		setting.findViewById(R.id.news_detail_menu_show_btn).performClick();
		assertFalse(Spkeys.isShowNewsDetailBottomBar());

		News news = new News();
		news.setId("n02");
		news.setColumn_id("c-tech");
		// A one-item list built by hand is enough here. The pager applies the bottom-bar setting
		// during setup, as the check right after it shows.
		Intent intent = new Intent(setting, NewsPagerViewActivity.class)
				.putExtra("NEWS_LIST_AND_POSITION", new NewsListAndPosition(List.of(news), 0))
				.putExtra("ORIGINAL_COLUMNS_ID", "c-tech");
		NewsPagerViewActivity pager = Robolectric.buildActivity(NewsPagerViewActivity.class, intent).setup().get();
		assertEquals(View.GONE, pager.findViewById(R.id.bottom_bar).getVisibility());
	}
}
