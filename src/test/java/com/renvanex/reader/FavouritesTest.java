/*
 * Tests the favourites list in HomeFragmentActivity against NewsServer. Each test writes
 * favourites or subscriptions straight into the server's account map, then triggers a pull, a
 * RefreshDataService run or a login broadcast, and uses AppRun.until to wait for the list to reach
 * a given row count. Pulls skip the touch gesture and call the refresh listener the list already
 * holds. Both tests sign in and empty the MY_COLLECT cache first, so the list starts with nothing
 * to show.
 */
package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.service.RefreshDataService;
import com.renvanex.reader.stub.NewsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@SuppressWarnings("unchecked")
	static Map<String, Object> serverAccount() {
		// Returns the server's live account entry, so changes made through it are seen by the next
		// request. It is keyed by Account.getAccountId(), so a signed-in account is needed first.
		return (Map<String, Object>) ((Map<String, Object>) NewsServer.state().get("accounts")).get(Account.getAccountId());
	}

	/** Likes news n{from}..n{to} on the stand-in, newest favourite first as the server lists them. */
	@SuppressWarnings("unchecked")
	private static void like(int from, int to) {
		List<Object> favs = (List<Object>) serverAccount().get("favs");
		for (int i = from; i <= to; i++) {
			// Inserting at index 0 keeps the newest first: like(1, 3) leaves n03, n02, n01. The
			// %02d pattern pads to two digits, so 5 gives n05 and 27 gives n27.
			favs.add(0, Map.of("news_id", String.format("n%02d", i), "created_at", (long) i));
		}
	}

	/** The new home with a side-menu row tapped (1 hot topic, 3 favourites, 4 feedback, 5 settings). */
	static HomeFragmentActivity homeMenu(int row) {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		// The side menu lives in the menu_frame fragment, and its list exists only once that
		// fragment's view has been made.
		AppRun.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView() != null);
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		menu.performItemClick(null, row, row);
		// A condition that is already true skips the wait loop and runs the main looper once,
		// which delivers what the click posted.
		AppRun.until(() -> true);
		return home;
	}

	/** A pull down (true) or up on the list: the listener the app wired, as a released drag calls it. */
	private static void pull(PullToRefreshListView list, boolean down) {
		// Reads the listener from the library's private field and calls it directly, as a released
		// drag would, so no touch events are needed.
		OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(list);
		} else {
			listener.onPullUpToRefresh(list);
		}
	}

	private static int rows(ListView list) {
		// Counts data rows only, because the pull-to-refresh list adds its header and footer views
		// to the adapter count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void favouritesShowRefreshLoadMoreAndOpenInThePager() {
		AppRun.start();
		AppRun.signIn();
		News.setNewsListCache("MY_COLLECT", new ArrayList<News>());
		HomeFragmentActivity home = homeMenu(3);
		View holder = ((ViewGroup) home.findViewById(R.id.progress_container)).getChildAt(1);
		// Child 1 of progress_container is the picture shown for an empty list; it becomes visible
		// once the list is known to be empty.
		AppRun.until(() -> holder.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.not_collect_any_news, shadowOf(((ImageView) holder).getDrawable()).getCreatedFromResId());

		like(1, 26);
		PullToRefreshListView pullList = (PullToRefreshListView) home.findViewById(R.id.media_timeline);
		ListView list = pullList.getRefreshableView();
		pull(pullList, true);
		// With 26 favourites and a page of 25, the pull-down shows n26..n02 and the pull-up adds
		// n01. A second pull-down brings the list back to the first page alone.
		AppRun.until(() -> rows(list) == 25);
		assertEquals(View.GONE, home.findViewById(R.id.progress_container).getVisibility());
		pull(pullList, false);
		AppRun.until(() -> rows(list) == 26);
		pull(pullList, true);
		AppRun.until(() -> rows(list) == 25);

		// the background refresh and its broadcast replace the first page, they do not add it again
		like(27, 27);
		Intent refresh = new Intent(home, RefreshDataService.class).putExtra("SERVICE_REFRESH_DATA", RefreshDataService.GET_MY_COLLECT);
		// Robolectric does not run started services, so the test builds the service and calls
		// onStart itself.
		Robolectric.buildIntentService(RefreshDataService.class, refresh).create().get().onStart(refresh, 1);
		// Position 0 is the header, so position 1 holds the first favourite. After like(27, 27)
		// that favourite is n27, while the count stays at 25.
		AppRun.until(() -> "n27".equals(((News) list.getItemAtPosition(1)).getId()));
		assertEquals(25, rows(list));

		// Position 25 is the 25th favourite, n03, which is the oldest one on the page n27..n03.
		list.performItemClick(null, 25, 25);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CollectNewsPagerViewActivity.class.getName(), open.getComponent().getClassName());
		CollectNewsPagerViewActivity pager = Robolectric.buildActivity(CollectNewsPagerViewActivity.class, open).setup().get();
		assertEquals("n03", pager.getLastNews().getId());
		pager.flingLeft();
		// Flinging past the last loaded news fetches the older favourites, so the pager's last
		// news becomes n01.
		AppRun.until(() -> "n01".equals(pager.getLastNews().getId()));
		((ViewPager) pager.findViewById(R.id.news_pager)).setCurrentItem(26);
		// Item 26 is the last of the 27 favourites, so flinging past it finds nothing more and
		// shows the already_no_collect_news toast.
		pager.flingLeft();
		pager.flingLeft();
		AppRun.until(() -> RuntimeEnvironment.getApplication().getString(R.string.already_no_collect_news).equals(AppRun.toast()));

		// with 25 shown and a page of 25, a pull-down counts only the favourites the list did not hold
		like(28, 29);
		pull(pullList, true);
		// The list holds n27..n03, so only n28 and n29 are new and the toast reports 2.
		AppRun.until(() -> "2条更新".equals(AppRun.toast()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aLoginFetchesTheAccountsFavouritesAndColumnsInTheBackground() {
		AppRun.start();
		AppRun.signIn();
		News.setNewsListCache("MY_COLLECT", new ArrayList<News>());
		HomeFragmentActivity home = homeMenu(3);
		AppRun.until(() -> ((ViewGroup) home.findViewById(R.id.progress_container)).getChildAt(1).getVisibility() == View.VISIBLE);
		// the account that logs in holds favourites and a column on the stand-in
		like(1, 3);
		((Map<String, Object>) serverAccount().get("subs")).put("c-tech", 0L);
		// Drains the services started earlier, so the loop below runs only what the login
		// broadcast starts.
		while (shadowOf(home).getNextStartedService() != null) {
		}
		home.sendBroadcast(new Intent("BROADCAST_LOGIN_SUCCESS"));
		AppRun.until(() -> true);
		// Runs each service the login started by hand, in the order they were started.
		for (Intent started; (started = shadowOf(home).getNextStartedService()) != null;) {
			Robolectric.buildIntentService(RefreshDataService.class, started).create().get().onStart(started, 1);
		}
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.media_timeline)).getRefreshableView();
		AppRun.until(() -> rows(list) == 3);
		// With c-tech as the only server subscription, the local subscription ids must come out as
		// exactly c-tech.
		assertEquals("c-tech", Columns.getIds(Columns.getSubscibeList()));
	}
}
