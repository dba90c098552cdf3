/*
 * Offers saved search keywords as suggestions in a SearchView and starts a keyword search when a
 * query is submitted or a suggestion is tapped. getInstance builds a cursor from the cached
 * history, and the constructor registers the adapter as both the query listener and the suggestion
 * listener. Both paths end in goSearchColumnsList, which records new keywords, writes the history
 * back to the cache file and opens the search results screen.
 */
package com.renvanex.reader.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.renvanex.reader.SearchColumnsListFragmentActivity;
import com.renvanex.reader.utils.CacheUtils;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;

import java.util.List;

public class SuggestionsAdapter extends CursorAdapter implements
		SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	public final static String SEARCH_HISTORY = "SEARCH_HISTORY";

	private Context mContext;
	/**
	 * This history copy is loaded separately from the one behind the cursor, so keywords added
	 * here reach the suggestions only when getInstance builds a new cursor.
	 */
	private List<String> savedSearchHistroy = CacheUtils.getCachedList(SEARCH_HISTORY, String.class);

	public SuggestionsAdapter(Context context, Cursor c, SearchView searchView) {
		super(context, c, 0);
		mContext = context;
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
	}

	public static SuggestionsAdapter getInstance(Context context,
			SearchView searchView) {
		List<String> searchHistroyList = CacheUtils.getCachedList(
				SEARCH_HISTORY, String.class);
		final String COLUMNS[]=new String[] { BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1 };
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		if (searchHistroyList != null && !searchHistroyList.isEmpty()) {
			// Each row's _id is its index in the history, so the third keyword gets "2".
			for (int i = 0; i < searchHistroyList.size(); i++) {
				cursor.addRow(new String[] { String.valueOf(i),
						searchHistroyList.get(i) });
			}
		}
		return new SuggestionsAdapter(context, cursor, searchView);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView) view;
		final int textIndex = cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
		tv.setText(cursor.getString(textIndex));
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// An empty query starts nothing, yet returning true still marks the submit as handled.
		if (StringUtils.isNotEmpty(query)) {
			goSearchColumnsList(query);
		}
		return true;
	}

	private void goSearchColumnsList(String query) {
		// The duplicate check uses the untrimmed query, so "news" and "news " are stored as two
		// entries even though both search for "news".
		if (!savedSearchHistroy.contains(query)) {
			savedSearchHistroy.add(query);
			CacheUtils.save2CacheFile(SEARCH_HISTORY, savedSearchHistroy);
		}
		ELog.d("搜索的关键字是:" + query.trim());
		Intent intent = new Intent(mContext,
				SearchColumnsListFragmentActivity.class);
		intent.putExtra("SEARCH_KEYWORD",
				query.trim());
		mContext.startActivity(intent);
		// When the search starts from the results screen itself, that screen is finished, so only
		// the new results screen remains instead of one copy per search.
		if (mContext instanceof SearchColumnsListFragmentActivity) {
			((SearchColumnsListFragmentActivity) mContext).finish();
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		// getItem returns the adapter's cursor moved to the tapped row, so the text column read
		// next is that suggestion's keyword.
		Cursor c = (Cursor) getItem(position);
		String query = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
		goSearchColumnsList(query);
		return true;
	}
}
