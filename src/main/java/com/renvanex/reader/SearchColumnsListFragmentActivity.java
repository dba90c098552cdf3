/*
 * Shows column search results for the keyword in the "SEARCH_KEYWORD" intent extra. A
 * ColumnsRecommendListFragment built from that keyword is placed in the search_columns_list
 * container, and the keyword becomes the action-bar title. The menu adds a collapsible SearchView
 * with a suggestions adapter, which onPause collapses.
 */
package com.renvanex.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.renvanex.reader.adapter.SuggestionsAdapter;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.fragment.ColumnsRecommendListFragment;

public class SearchColumnsListFragmentActivity extends BaseActivity {

	private Fragment searchColumnsListFragment;
	
	private SearchView searchView;
	private SuggestionsAdapter mSuggestionsAdapter;
	private String keyword;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_columns_list);
		keyword = getIntent().getStringExtra("SEARCH_KEYWORD");
		searchColumnsListFragment = ColumnsRecommendListFragment.newInstance(keyword);
		// replace removes any fragment already in the container, including one restored after
		// recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.search_columns_list, searchColumnsListFragment).commit();
		showActionBar(keyword);
	}
	
	private MenuItem menuItem;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Uses the action bar's themed context so the search view matches the action bar's
		// styling.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("按名称搜索订阅源");

		mSuggestionsAdapter = SuggestionsAdapter.getInstance(getSupportActionBar().getThemedContext(), searchView);
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		
		menuItem = menu.add("Search");
		// COLLAPSE_ACTION_VIEW shows the icon until tapped, then expands it into the search view.
		menuItem.setIcon(R.drawable.top_search_selector)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// menuItem stays null until the menu is created; collapsing it means the search field is
		// not left open when the user returns.
		if (menuItem != null) {
			menuItem.collapseActionView();
		}
	}
}
