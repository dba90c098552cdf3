/*
 * Shows one category's columns by hosting ColumnsListFragment and titling the action bar with the
 * category's name.
 */
package com.renvanex.reader;

import android.os.Bundle;

import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.fragment.ColumnsListFragment;
import com.renvanex.reader.model.Category;

/**
 * 某个分类下的栏目列表, 分类由 extra CATEGORY 给出
 */
public class ColumnsListFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_columns_list_fragment);
		// The CATEGORY extra must be present: without it category is null and getName below
		// throws.
		Category category = (Category) getIntent().getSerializableExtra("CATEGORY");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.columns_list_fragment, ColumnsListFragment.newInstance(category)).commit();
		showActionBar(category.getName());
	}
}
