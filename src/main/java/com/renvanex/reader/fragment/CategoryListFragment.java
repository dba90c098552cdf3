/*
 * Shows the list of news categories and opens a category's column list when a row is tapped. The
 * cached category list is shown first, then, if the network is up, the server's list is fetched
 * and handed to UpdateListViewTask. That task parses the JSON in the background and writes the
 * cache. It changes the adapter only when the new list is non-empty and differs from the cache.
 * The pending task is kept in a field so it can be cancelled when the view is destroyed.
 */
package com.renvanex.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.ColumnsListFragmentActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.adapter.CategoryAdapter;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.Category;
import com.renvanex.reader.utils.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CategoryListFragment extends BaseFragment {

    private PullToRefreshListView categoryListView;
    private CategoryAdapter categoryAdapter;
    /**
     * Set on each server response, so it holds only the most recent parse task; onDestroyView
     * reads it to cancel that task.
     */
    private CategoryListFragment.UpdateListViewTask updateListViewTask;

    public CategoryListFragment() {
        // Retaining the instance keeps the fields across configuration changes instead of
        // recreating the fragment.
        setRetainInstance(true);
    }

    public static CategoryListFragment newInstance() {

        return new CategoryListFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a response that arrives late from updating an adapter whose list view
        // is gone; the isCancelled check avoids cancelling twice.
        if (updateListViewTask != null && !updateListViewTask.isCancelled()) {
            updateListViewTask.cancel(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_category, container, false);
        categoryListView = (PullToRefreshListView) view.findViewById(R.id.category_list);
        // Pull gestures are disabled, so the list reloads only through getCategoryList when the
        // activity is created.
        categoryListView.setMode(PullToRefreshBase.Mode.DISABLED);
        categoryListView.setShowIndicator(false);
        categoryAdapter = new CategoryAdapter(getActivity(), categoryListView.getRefreshableView(), aq);
        categoryListView.setAdapter(categoryAdapter);
        // 给listView添加监听，点击item之后跳转到该分类的栏目列表
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // header占一个position
                if (position > 0) {
                    // Because of the header offset, tapping the first category gives position 1,
                    // which maps to adapter item 0.
                    Category category = categoryAdapter.getItem(position - 1);
                    Intent intent = new Intent(getActivity(), ColumnsListFragmentActivity.class);
                    intent.putExtra("CATEGORY", category);
                    getActivity().startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getCategoryList();
    }

    private void getCategoryList() {
        // Showing the cache first fills the screen without waiting for the network; if the cache
        // is empty and the network is down, the list stays empty.
        List<Category> categoryList = Category.getCategoryListCache();
        if (!categoryList.isEmpty()) {
            updateListView(categoryList);
        }
        if (NetUtils.isAvailable()) {
            // Runs even when the cache was shown, so a changed server list can still replace it
            // through UpdateListViewTask.
            agent.getCategoryList(APIRequest.httpGetRequest(), new GetCategoryListFinishedListener());
        }
    }

    private void updateListView(List<Category> categoryList) {
        categoryAdapter.setDataList(categoryList);
    }

    private class GetCategoryListFinishedListener extends APIAgent.BaseRequestFinishedListener {
        @Override
        public void onResponse(APIRequest request, String json, AjaxStatus status) {
            super.onResponse(request, json, status);
            // A new task is made for each response, because a task instance can only be executed
            // once.
            updateListViewTask = new CategoryListFragment.UpdateListViewTask(getActivity());
            updateListViewTask.execute(json);
        }
    }

    private class UpdateListViewTask extends SafeAsyncTask<String> {
        private List<Category> parseList = new ArrayList<>();
        /**
         * Set only in doInBackground, when the parsed list is usable and new; safePostExecute
         * reads it on the UI thread to decide whether to touch the adapter.
         */
        private boolean needUpdate = false;

        public UpdateListViewTask(Context context) {
            super(context);
        }

        @Override
        protected void safePostExecute() {
            // If the server returns the same categories as the cache, needUpdate stays false and
            // the list already on screen is left alone.
            if (needUpdate) {
                updateListView(parseList);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            parseList = new Category().parseJsonList(params[0]);
            // isEqualCollection ignores order and compares how often equal elements appear, so a
            // reordered but otherwise identical list counts as unchanged; an empty parse never
            // overwrites the cache.
            if (!parseList.isEmpty() && !CollectionUtils.isEqualCollection(parseList, Category.getCategoryListCache())) {
                Category.setCategoryListCache(parseList);
                needUpdate = true;
            }
            return null;
        }
    }
}
