/*
 * Keeps the pull-from-start header of a PullToRefreshListView showing when that list was last
 * refreshed. The time is stored per tag through Spkeys, so each tag keeps its own time.
 * updateLastUpdateTime records a new time and rebuilds both header labels, while the show methods
 * only display the stored one again.
 */
package com.renvanex.reader.utils;

import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.commons.Spkeys;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListViewUtils {
	/**
	 * These tag constants serve as keys for the stored refresh time.
	 */
	public static final String NEWS_LIST_VIEW = "NEWS_LIST_VIEW";

	public static final String COLLECT_NEWS_LIST_VIEW = "COLLECT_NEWS_LIST_VIEW";

	public static final String HOT_TOPIC_NEWS_LIST_VIEW = "HOT_TOPIC_NEWS_LIST_VIEW";
	public static final String HOME_GRID_VIEW = "HOME_GRID_VIEW";

	private String tagName;

	private PullToRefreshListView pullToRefreshListView;

	public static PullToRefreshListViewUtils newInstance(String tagName, PullToRefreshListView listView) {
		return new PullToRefreshListViewUtils(
				tagName, listView);
	}

	private PullToRefreshListViewUtils(String tagName, PullToRefreshListView listView) {
		this.tagName = tagName;
		this.pullToRefreshListView = listView;
		// Both labels are filled in as soon as the helper is built, from whatever time is already
		// stored for the tag.
		showLastUpdateTime();
		showRefreshingLabel();
	}

	public void showRefreshingLabel() {
		// getLoadingLayoutProxy(true, false) selects only the start layout. The refreshing label
		// puts the last refresh time on a second line under the library's refreshing string.
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"      " + ReaderApplication.mApp.getString(R.string.pull_to_refresh_refreshing_label)
						+ "\n" + getLastUpdateTime());
	}

	public void showLastUpdateTime() {
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(getLastUpdateTime());
	}

	public void updateLastUpdateTime() {
		// The new time must be stored before the labels are rebuilt, because both labels read it
		// back from Spkeys.
		setLastUpdateTime();
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(getLastUpdateTime());
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"      " + ReaderApplication.mApp.getString(R.string.pull_to_refresh_refreshing_label)
						+ "\n" + getLastUpdateTime());
	}

	private void setLastUpdateTime() {
		Spkeys.setLastUpdateTime(tagName, System.currentTimeMillis());
	}

	private String getLastUpdateTime() {
		Long time = Spkeys.getLastUpdateTime(tagName);
		// A stored 0 means the list has not been refreshed yet. The current time is shown instead,
		// and parseTime renders it as today.
		if (time == 0)
			time = System.currentTimeMillis();
		return "上次刷新" + DateTimeUtils.parseTime(time);

	}
}
