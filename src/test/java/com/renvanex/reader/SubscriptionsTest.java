/*
 * Tests column subscriptions: the My Columns grid on the home screen, the subscription centre of
 * categories and columns, column search with its history, and how the local list follows the
 * server or stays as it is offline. Tests put subscriptions on the server through serverSubs, walk
 * the screens the way a user does, and hand activity results back by hand. online switches
 * connectivity through the shadow ConnectivityManager and keeps the earlier NetworkInfo so it can
 * be restored. The list helpers unwrap header and footer adapters, so rows are found by their
 * place in the column data and turned into list positions only when clicked.
 */
package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.adapter.SuggestionsAdapter;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.Category;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.stub.NewsServer;
import com.renvanex.reader.utils.CacheUtils;
import com.renvanex.reader.widgets.ScrollGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> serverSubs() {
		Map<String, Object> accounts = (Map<String, Object>) NewsServer.state().get("accounts");
		return (Map<String, Object>) ((Map<String, Object>) accounts.get(Account.getAccountId())).get("subs");
	}

	/**
	 * Holds the network info from before going offline, so online(true) can put it back.
	 */
	private static NetworkInfo network;

	private static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Going offline stores the current info; going online reuses the stored one, so
		// online(true) only restores connectivity after an earlier online(false).
		network = up ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(up ? network : null);
	}

	/** Home, then the side menu's "我的订阅" row, as a user reaches the grid. */
	private static HomeFragmentActivity openMyColumns() {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		// The menu fragment's list exists only once its view is built, so the test waits for that
		// view before clicking.
		AppRun.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView() != null);
		MenuListFragment menu = (MenuListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		menu.getListView().performItemClick(null, 2, 2);
		AppRun.until(() -> home.findViewById(R.id.section_gridview) != null);
		return home;
	}

	/** Signs in holding these subscriptions on the server, in this order, and opens the grid. */
	private static HomeFragmentActivity myColumnsWith(String... columnIds) {
		AppRun.signIn();
		for (int i = 0; i < columnIds.length; i++) {
			// Orders follow argument positions (0, 1, 2, ...), and the grid shows its tiles in
			// that order.
			serverSubs().put(columnIds[i], (long) i);
		}
		return openMyColumns();
	}

	private static ScrollGridView grid(HomeFragmentActivity home) {
		return (ScrollGridView) home.findViewById(R.id.section_gridview);
	}

	private static Columns tile(HomeFragmentActivity home, int i) {
		return (Columns) grid(home).getAdapter().getItem(i);
	}

	private static void dialogButton(HomeFragmentActivity home, int tileIndex, int button) {
		// The long-click listener is called directly instead of through touch events. The dialog
		// is a fragment that appears only after its transaction runs, hence the wait.
		grid(home).getOnItemLongClickListener().onItemLongClick(grid(home), null, tileIndex, tileIndex);
		AppRun.until(() -> home.getSupportFragmentManager().findFragmentByTag("myColumnsDialogFragment") != null);
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("myColumnsDialogFragment");
		dialog.getDialog().findViewById(button).performClick();
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The list's own adapter, under the headers and footers. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list without headers or footers has its own adapter, which is returned as it is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int rowOf(ListView list, String columnId) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (columnId.equals(((Columns) rows(list).getItem(i)).getId())) {
				return i;
			}
		}
		// Fails the test, with the missing column id as the message.
		throw new AssertionError(columnId);
	}

	private static CheckBox checkbox(ListView list, String columnId) {
		// The adapter builds a fresh row view, so the checkbox can be reached whether or not the
		// row is laid out on screen.
		return (CheckBox) rows(list).getView(rowOf(list, columnId), null, list).findViewById(R.id.is_subscibed);
	}

	private static void subscribeRow(ListView list, String columnId) {
		checkbox(list, columnId).performClick();
		// The test waits for the local list to change first, then checks that the server holds the
		// same subscription.
		AppRun.until(() -> Columns.isSubscibed(columnId));
		assertTrue(serverSubs().containsKey(columnId));
	}

	/** Taps a column row and returns the news list screen it opens. */
	private static Intent openColumn(Activity activity, ListView list, String columnId) {
		// performItemClick takes a list position while rowOf counts data rows, so the header count
		// is added.
		list.performItemClick(null, list.getHeaderViewsCount() + rowOf(list, columnId), 0);
		AppRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static SearchColumnsListFragmentActivity search(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchColumnsListFragmentActivity.class);
		return Robolectric.buildActivity(SearchColumnsListFragmentActivity.class, intent.putExtra("SEARCH_KEYWORD", keyword))
				.setup().get();
	}

	private static ListView results(Activity screen, int count) {
		ListView results = list(screen, R.id.columns_recommend_list);
		// The adapter may not be set yet, which is why it is checked for null before its count.
		AppRun.until(() -> rows(results) != null && rows(results).getCount() == count);
		return results;
	}

	/** The action bar's search box, as the window builds the options menu. */
	private static SearchView searchBox(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Passing a RoboMenu to onCreatePanelMenu lets the activity's own menu code fill it; the
		// search view is the first child of the first item's action view.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0);
	}

	/** The search box of the options menu the activity's window holds (built after a frame). */
	private static SearchView windowSearchBox(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The menu that the window itself built is read from its panel state by reflection; the
		// 100 ms idle before this gives the window time to build it.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		return (SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0);
	}

	@Test
	public void myColumnsGridShowsSubscriptionsWithCoversAndOpensAColumn() {
		AppRun.start();
		HomeFragmentActivity home = myColumnsWith("c-world", "c-tech");
		// Two subscriptions give three tiles, because the last tile is the plus tile, which
		// isEmpty reports.
		AppRun.until(() -> grid(home).getAdapter().getCount() == 3 && tile(home, 0).getFirstNewsTitle() != null);
		assertEquals("环球视野", tile(home, 0).getName());
		assertEquals("多国代表在峰会上就气候议题达成共识", tile(home, 0).getFirstNewsTitle());
		assertEquals(Long.valueOf(-1), tile(home, 0).getUnread());
		// The cover comes from the first news image that the server gives for the column.
		assertTrue(tile(home, 0).getCover_image_url().endsWith("/api/img/n01_1.png"));
		assertEquals("科技前沿", tile(home, 1).getName());
		assertTrue(tile(home, 2).isEmpty());
		View view = grid(home).getAdapter().getView(0, null, grid(home));
		grid(home).performItemClick(view, 0, 0);
		AppRun.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c-world", ((Columns) next.getSerializableExtra("COLUMNS")).getId());
	}

	@Test
	public void longPressMovesAColumnToTopAndUnsubscribes() {
		AppRun.start();
		HomeFragmentActivity home = myColumnsWith("c-world", "c-city", "c-tech");
		// Three subscribed columns plus the plus tile make four tiles.
		AppRun.until(() -> grid(home).getAdapter().getCount() == 4);
		// Moving the third tile (c-tech) to the top renumbers the orders on the server as 0, 1, 2,
		// with c-tech first and the other two keeping their relative order.
		dialogButton(home, 2, R.id.to_top_btn);
		AppRun.until(() -> "科技前沿".equals(tile(home, 0).getName()));
		assertEquals(Arrays.asList(0L, 1L, 2L), Arrays.asList(serverSubs().get("c-tech"), serverSubs().get("c-world"),
				serverSubs().get("c-city")));
		assertEquals("c-tech,c-world,c-city", Columns.getIds(Columns.getSubscibeList()));
		// After the move, tile 1 is c-world; once it is unsubscribed, c-city moves up into index
		// 1.
		dialogButton(home, 1, R.id.unsubscribe_btn);
		AppRun.until(() -> grid(home).getAdapter().getCount() == 3);
		assertFalse(serverSubs().containsKey("c-world"));
		assertEquals("城市快讯", tile(home, 1).getName());
	}

	@Test
	public void plusTileOpensSubscriptionCentreAndStartReadingShowsTheNewColumnAtHome() {
		AppRun.start();
		HomeFragmentActivity home = myColumnsWith();
		// With no subscriptions, only the plus tile is shown.
		AppRun.until(() -> grid(home).getAdapter().getCount() == 1);
		grid(home).performItemClick(null, 0, 0);
		Intent toCentre = shadowOf(home).getNextStartedActivity();
		assertTrue(toCentre.getBooleanExtra("FOR_SUBSCRIBE", false));
		CategoryListActivity centre = Robolectric.buildActivity(CategoryListActivity.class, toCentre).setup().get();
		ListView categories = list(centre, R.id.category_list);
		AppRun.until(() -> rows(categories).getCount() == 4);
		// Header count plus 2 is the third category row.
		categories.performItemClick(null, categories.getHeaderViewsCount() + 2, 0);
		ShadowActivity.IntentForResult toColumns = shadowOf(centre).getNextStartedActivityForResult();
		shadowOf(centre).getNextStartedActivity(); // the same start, as the plain list records it
		assertEquals("科技", ((Category) toColumns.intent.getSerializableExtra("CATEGORY")).getName());
		ColumnsListActivity columnsScreen = Robolectric.buildActivity(ColumnsListActivity.class, toColumns.intent).setup().get();
		ListView columns = list(columnsScreen, R.id.category_list);
		AppRun.until(() -> rows(columns).getCount() == 2);
		subscribeRow(columns, "c-gadget");
		assertEquals("c-gadget", ((Columns) openColumn(columnsScreen, columns, "c-gadget").getSerializableExtra("COLUMNS")).getId());
		columnsScreen.findViewById(R.id.start_read_btn).performClick();
		// Results travel back up the chain: the columns screen's start reading sets the result the
		// centre gets, and the centre then finishes with a result of its own. Handed to home, that
		// result makes the grid reload, with the new column in it.
		shadowOf(centre).receiveResult(toColumns.intent, shadowOf(columnsScreen).getResultCode(), null);
		assertTrue(centre.isFinishing());
		shadowOf(home).receiveResult(toCentre, shadowOf(centre).getResultCode(), null);
		AppRun.until(() -> grid(home).getAdapter().getCount() == 2 && tile(home, 0).getFirstNewsTitle() != null);
		assertEquals("数码生活", tile(home, 0).getName());
	}

	@Test
	public void categoryPageOpensColumnsLoadedByTheStubWithSubscribeAndOpen() {
		AppRun.start();
		AppRun.signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView categories = list(home, R.id.category_list);
		AppRun.until(() -> rows(categories).getCount() == 4);
		categories.performItemClick(null, categories.getHeaderViewsCount() + 3, 0);
		Intent toColumns = shadowOf(home).getNextStartedActivity();
		assertEquals("生活", ((Category) toColumns.getSerializableExtra("CATEGORY")).getName());
		ActivityController<ColumnsListFragmentActivity> controller = Robolectric.buildActivity(ColumnsListFragmentActivity.class,
				toColumns).setup();
		ColumnsListFragmentActivity columnsScreen = controller.get();
		AppRun.until(() -> columnsScreen.findViewById(R.id.category_list) != null
				&& rows(list(columnsScreen, R.id.category_list)).getCount() == 2);
		ListView columns = list(columnsScreen, R.id.category_list);
		// a subscription the server refuses leaves the box as it was
		DaguanSession live = AppRun.expireSession();
		CheckBox box = checkbox(columns, "c-travel");
		box.performClick();
		AppRun.until(() -> !box.isChecked());
		DaguanSession.saveSession(live);
		subscribeRow(columns, "c-travel");
		assertEquals("c-travel", ((Columns) openColumn(columnsScreen, columns, "c-travel").getSerializableExtra("COLUMNS")).getId());
		// the system rebuilds the screen, stub and list, after killing the process
		Bundle saved = new Bundle();
		// Saving state and building the screen again from the bundle and the same intent stands
		// for a process restart; the list must load its two rows again.
		controller.saveInstanceState(saved);
		ColumnsListFragmentActivity restored = Robolectric.buildActivity(ColumnsListFragmentActivity.class, toColumns)
				.setup(saved).get();
		AppRun.until(() -> restored.findViewById(R.id.category_list) != null
				&& rows(list(restored, R.id.category_list)).getCount() == 2);
	}

	@Test
	public void searchShowsResultsAndItsBoxOpensTypedOrSavedQueries() {
		AppRun.start();
		AppRun.signIn();
		SearchColumnsListFragmentActivity first = search("科技");
		ListView results = results(first, 1);
		assertEquals("科技前沿", ((Columns) rows(results).getItem(0)).getName());
		subscribeRow(results, "c-tech");
		SearchView box = searchBox(first);
		// An empty query starts nothing. The spaces around the second query are trimmed before the
		// keyword is sent on, and the current search screen then finishes.
		box.setQuery("", true);
		assertNull(shadowOf(first).peekNextStartedActivity());
		box.setQuery(" 旅行 ", true);
		assertEquals("旅行", shadowOf(first).getNextStartedActivity().getStringExtra("SEARCH_KEYWORD"));
		assertTrue(first.isFinishing());
		SearchColumnsListFragmentActivity second = search("旅行");
		SuggestionsAdapter history = (SuggestionsAdapter) searchBox(second).getSuggestionsAdapter();
		assertEquals(1, history.getCount());
		history.onSuggestionClick(0);
		assertEquals("旅行", shadowOf(second).getNextStartedActivity().getStringExtra("SEARCH_KEYWORD"));
		// a keyword with '&' reaches the server whole
		@SuppressWarnings("unchecked")
		List<Object> columns = (List<Object>) NewsServer.state().get("columns");
		@SuppressWarnings("unchecked")
		Map<String, Object> both = new HashMap<String, Object>((Map<String, Object>) columns.get(3));
		both.put("id", "c-both");
		both.put("name", "科技&数码");
		columns.add(both);
		try {
			assertEquals("c-both", ((Columns) rows(results(search("科技&数码"), 1)).getItem(0)).getId());
		} finally {
			columns.remove(both);
		}
	}

	@Test
	public void homeSearchBoxOpensTheSearchScreenAndOffersItsHistoryOnReturn() {
		AppRun.start();
		AppRun.signIn();
		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		HomeFragmentActivity home = controller.get();
		windowSearchBox(home).setQuery("科技", true);
		assertFalse(home.isFinishing());
		Intent open = shadowOf(home).getNextStartedActivity();
		ListView results = results(Robolectric.buildActivity(SearchColumnsListFragmentActivity.class, open).setup().get(), 1);
		assertEquals("科技前沿", ((Columns) rows(results).getItem(0)).getName());
		// Going through stop and restart, as when returning from the search screen, lets home
		// rebuild its search box and the box's suggestions.
		controller.pause().stop().restart().start().resume();
		SuggestionsAdapter history = (SuggestionsAdapter) windowSearchBox(home).getSuggestionsAdapter();
		assertEquals(1, history.getCount());
		history.onSuggestionClick(0);
		assertEquals("科技", shadowOf(home).getNextStartedActivity().getStringExtra("SEARCH_KEYWORD"));
	}

	@Test
	public void gridShowsTheLocalListOfflineThenFollowsTheServerDownToEmpty() {
		AppRun.start();
		AppRun.signIn();
		Columns local = new Columns("c-food");
		local.setName("美食地图");
		local.setOrder(0L);
		// The local list holds c-food while the server holds c-city; offline, the grid shows the
		// local list.
		Columns.saveSubscibeList(new ArrayList<Columns>(Arrays.asList(local)));
		serverSubs().put("c-city", 0L);
		online(false);
		HomeFragmentActivity home = openMyColumns();
		assertEquals("美食地图", tile(home, 0).getName());
		// its news were never loaded: the tile stops loading and says why
		View view = grid(home).getAdapter().getView(0, null, grid(home));
		grid(home).performItemClick(view, 0, 0);
		// With no connection the tile's loading ends, and its progress background is hidden.
		AppRun.until(() -> view.findViewById(R.id.progress_bar_bg).getVisibility() == View.GONE);
		assertEquals(home.getString(R.string.net_error), AppRun.toast());
		online(true);
		// The broadcast makes the grid reload from the server, and the server's list replaces the
		// local one.
		home.sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
		AppRun.until(() -> "城市快讯".equals(tile(home, 0).getName()));
		assertEquals("c-city", Columns.getIds(Columns.getSubscibeList()));
		// An emptied server list must also empty the local list, leaving only the plus tile.
		serverSubs().clear();
		home.sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
		AppRun.until(() -> grid(home).getAdapter().getCount() == 1);
		assertTrue(Columns.getSubscibeList().isEmpty());
	}

	@Test
	public void centreReplacesAChangedCategoryCacheAndCheckboxesFollowTheServerOrFlipBackOffline() {
		AppRun.start();
		AppRun.signIn();
		// The cache is seeded with one outdated category; after create alone, before start, the
		// list shows it.
		Category.setCategoryList(new ArrayList<Category>(Arrays.asList(new Category("old", "旧分类"))));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
		ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class, intent).create();
		CategoryListActivity centre = controller.get();
		ListView categories = list(centre, R.id.category_list);
		assertEquals("旧分类", ((Category) rows(categories).getItem(0)).getName());
		// Starting the screen fetches the categories from the server, and those four replace the
		// cached one.
		controller.start().resume().visible();
		AppRun.until(() -> rows(categories).getCount() == 4);
		assertEquals(4, Category.getCategoryList().size());
		categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
		ColumnsListActivity columnsScreen = Robolectric.buildActivity(ColumnsListActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView columns = list(columnsScreen, R.id.category_list);
		AppRun.until(() -> rows(columns).getCount() == 3);
		Columns mine = new Columns("c-city");
		// Because c-city is held locally at order 5, a new subscription goes one past the highest
		// order, so c-world gets 6.
		mine.setOrder(5L);
		Columns.add(mine);
		CheckBox box = checkbox(columns, "c-world");
		box.performClick();
		AppRun.until(() -> Columns.isSubscibed("c-world"));
		assertEquals(6L, serverSubs().get("c-world"));
		assertTrue(box.isChecked());
		box.performClick();
		AppRun.until(() -> !Columns.isSubscibed("c-world"));
		assertFalse(serverSubs().containsKey("c-world"));
		assertFalse(box.isChecked());
		// two boxes tapped before either answer arrives: each answer marks its own column
		checkbox(columns, "c-tech").performClick();
		checkbox(columns, "c-food").performClick();
		AppRun.until(() -> Columns.isSubscibed("c-tech") && Columns.isSubscibed("c-food"));
		// a subscription the server refuses sets the box back
		DaguanSession live = AppRun.expireSession();
		box.performClick();
		AppRun.until(() -> !box.isChecked());
		DaguanSession.saveSession(live);
		// Offline, the toast and the unchecked box follow at once, with nothing to wait for.
		online(false);
		box.performClick();
		assertEquals(columnsScreen.getString(R.string.net_error), AppRun.toast());
		assertFalse(box.isChecked());
		// With no session and no network, tapping the last tile (the plus tile) shows the network
		// error and starts nothing.
		DaguanSession.clear();
		HomeFragmentActivity home = openMyColumns();
		grid(home).performItemClick(null, grid(home).getAdapter().getCount() - 1, 0);
		assertEquals(home.getString(R.string.net_error), AppRun.toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void searchWithoutMatchShowsTheHeaderOverRecommendedKeepsItOnRefreshAndHistoryGrows() {
		AppRun.start();
		AppRun.signIn();
		SearchColumnsListFragmentActivity screen = search("无此栏目");
		// A keyword with no match shows three recommended columns under the try_info header.
		ListView results = results(screen, 3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.try_info).getVisibility());
		final boolean[] changed = {false};
		// The observer shows that the refresh broadcast really reloaded the adapter; the count
		// must still be 3 afterwards.
		rows(results).registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		screen.sendBroadcast(new Intent("BROADCAST_MY_COLUMNS_LIST_REFRESH"));
		AppRun.until(() -> changed[0]);
		assertEquals(3, rows(results).getCount());
		searchBox(screen).setQuery("甲", true);
		searchBox(search("甲")).setQuery("乙", true);
		// The keyword that opened the first screen by intent is not in the history; only the two
		// box submissions are, oldest first.
		assertEquals(Arrays.asList("甲", "乙"), CacheUtils.getCachedList(SuggestionsAdapter.SEARCH_HISTORY, String.class));
	}
}
