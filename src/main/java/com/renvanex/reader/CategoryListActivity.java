/*
 * Lists subscription categories in a pull-to-refresh list. The cached list is shown first, and the
 * server list is requested after a short delay and again on each pull or click. A response
 * replaces both the cache and the adapter data only when it is non-empty and differs from the
 * cache, so an identical response causes no redraw. Leaving by the back button, a back press or a
 * right fling always sets RESULT_OK and plays the slide animation.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.adapter.CategoryAdapter;
import com.renvanex.reader.base.activity.BaseGestureActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIGetDataPolicy;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.PretendNetTask;
import com.renvanex.reader.model.Category;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CategoryListActivity extends BaseGestureActivity implements
		View.OnClickListener 
{

	private PullToRefreshListView categoryListView;

	private CategoryAdapter categoryAdapter;

	private APIRequest getCategoryListRequest;

	private APIAgent.OnRequestFinishedListener onRequestFinishedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_category);
		setTopBarTitle(R.string.subscibe_center);
		// 从网络获取参数
		getCategoryListRequest = APIRequest.httpGetRequest(
				APIRequest.GET_CATEGORY_LIST,
				APIGetDataPolicy.FROM_NET);
		// 获取控件
		categoryListView = (PullToRefreshListView) findViewById(R.id.category_list);
		// The FOR_SUBSCRIBE extra, which is false when absent, is passed to the adapter.
		categoryAdapter = new CategoryAdapter(getSelf(), categoryListView
				.getRefreshableView(), aq, 
				getIntent().getBooleanExtra(
						"FOR_SUBSCRIBE", false));
		onRequestFinishedListener = new CategoryListOnRequestFinishedListener(
				categoryListView, getSelf());

		// initial listview
		initListView(categoryListView, getCategoryListRequest, categoryAdapter);
		initBackBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();

			}
		});

		refresh();
	}

	@Override
	protected void refreshListView(APIRequest request) 
	{
		super.refreshListView(request);
		getFromNet();
	}

	private void refresh() 
	{
		getFromLocal();
		// The network request is delayed by PretendNetTask's default delay, so the cached list can
		// appear first.
		new PretendNetTask(PretendNetTask.DEFAULT_DELAY_TIME)
		{
			@Override
			protected void doTask() 
			{
				getFromNet();
			}
		}.execute();
	}

	private void getFromLocal() 
	{
		List<Category> list = Category.getCategoryList();
		// A null or empty cache leaves the list unchanged until the network answers.
		if (list != null && !list.isEmpty()) 
		{
			updateListView(list);
		}
	}

	private void getFromNet() 
	{
		if (isNetAvailable()) 
		{
			agent.getCategoryList(getCategoryListRequest,
					onRequestFinishedListener);
		}
	}

	@SuppressWarnings("unchecked")
	private void updateListView(List<Category> categoryList) 
	{
		categoryAdapter.setDataList(categoryList);
	}
	@Override
	public void flingLeft() 
	{
		// nop
	}
	
	@Override
	public void onClick(View v) 
	{
		// Shows the refresh indicator before the request; completeRefresh in the response listener
		// clears it.
		categoryListView.setRefreshing(true);
		getFromNet();
	}

	@Override
	public void onBackPressed() 
	{
		finishActivity();
	}

	private void finishActivity()
	{
		setResult(RESULT_OK);
		finish();
		startInFromRightAnim();
	}

	private class CategoryListOnRequestFinishedListener extends
			APIAgent.ListViewRequestFinishedListener 
	{

		public CategoryListOnRequestFinishedListener(
				PullToRefreshListView pullToRefreshListView, Activity activity) 
		{
			super(pullToRefreshListView, activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(APIRequest request, String jsonStr,
				AjaxStatus status) 
		{
			super.onResponse(request, jsonStr, status);
			// The refresh is completed before the request code is checked, so the indicator clears
			// on any response.
			completeRefresh();
			if (request.getRequestCode() == APIRequest.GET_CATEGORY_LIST) 
			{
				List<Category> list = new Category().parseJsonList(jsonStr);
				// isEqualCollection ignores order: with a cache of [A, B], a response of [B, A]
				// changes nothing, while [A, B, C] replaces the cache and the list. An empty
				// response never clears the cache.
				if (!list.isEmpty() && !CollectionUtils.isEqualCollection(list, Category.getCategoryList())) 
				{
					Category.setCategoryList(list);
					updateListView(list);
				}
			}
		}
	}

	@Override
	public void flingRight()
	{
		finishActivity();
	}
}
