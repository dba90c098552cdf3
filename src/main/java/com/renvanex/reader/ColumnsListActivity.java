/*
 * Shows the columns of the category passed in the CATEGORY extra and lets the user subscribe to or
 * unsubscribe from each one. The start-reading button closes the screen with RESULT_OK. onCreate
 * builds three reusable requests and one shared listener. The cached list is shown first and
 * replaced by network data only when that data differs. A subscription call hands the chosen
 * column and its checkbox to a listener of its own, which updates them when request 9 or 15
 * answers, so each reply updates the row it was sent for.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.adapter.ColumnsAdapter;
import com.renvanex.reader.adapter.ColumnsAdapterCallback;
import com.renvanex.reader.base.activity.BaseGestureActivity;
import com.renvanex.reader.base.view.CustomFooterView;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIGetDataPolicy;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.PretendNetTask;
import com.renvanex.reader.model.Category;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * @todo 栏目列表
 */
public class ColumnsListActivity extends BaseGestureActivity implements
		View.OnClickListener, ColumnsAdapterCallback {

	private ColumnsAdapter columnsAdapter;
	private PullToRefreshListView columnsListView;

	/**
	 * Built once in onCreate and reused for every call; the shared listener tells the replies
	 * apart by request code.
	 */
	private APIRequest getColumnsListRequest;
	private APIRequest subscribeColumnRequest;
	private APIRequest unSubscribeColumnRequest;

	private ColumnsListOnRequestFinishedListener onRequestFinishedListener;

	private Category category;

	private android.widget.ImageButton startReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_column);
		startReader = (ImageButton) findViewById(R.id.start_read_btn);
		aq.id(startReader).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColumnsListActivity.this.setResult(RESULT_OK);
				finish();
			}
		});

		// category supplies the top bar title, the cache key and the id sent with the list
		// request.
		category = (Category) getIntent().getSerializableExtra(
				"CATEGORY");
		// 8: 栏目列表, 9: 订阅栏目, 15: 取消订阅
		getColumnsListRequest = APIRequest.httpGetRequest(
				APIRequest.GET_COLUMNS_LIST,
				APIGetDataPolicy.FROM_NET);
		subscribeColumnRequest = APIRequest.httpPostRequest(APIRequest.SUBSCRIBE_COLUMN);
		unSubscribeColumnRequest = APIRequest.httpPostRequest(APIRequest.UNSUBSCRIBE_COLUMN);
		
		columnsListView = (PullToRefreshListView) findViewById(R.id.category_list);
		columnsAdapter = new ColumnsAdapter(getSelf(),
				columnsListView.getRefreshableView(), aq);
		columnsAdapter.setCallback(this);

		setTopBarTitle(category.getName());

		// Created before refresh() below, because getFromNet hands this listener to the agent.
		onRequestFinishedListener = new ColumnsListOnRequestFinishedListener(
				columnsListView, getSelf());
		initListView(columnsListView, getColumnsListRequest, columnsAdapter);
		initBackBtn();
		refresh();
	}

	@Override
	protected void refreshListView(APIRequest request) {
		super.refreshListView(request);
		getFromNet();
	}

	/**
	 * Shows cached data at once, then runs getFromNet through a PretendNetTask given 500, so a
	 * cached list appears before fresh data can replace it.
	 */
	private void refresh() {
		getFromLocal();
		new PretendNetTask(PretendNetTask.DEFAULT_DELAY_TIME) {
			@Override
			protected void doTask() {
				getFromNet();
			}
		}.execute();
	}

	private void getFromLocal() {
		List<Columns> columnsList = Columns.getColumnsListCache(category
				.getId());
		// A null or empty cache leaves the list as it is instead of clearing it.
		if (columnsList != null && !columnsList.isEmpty()) {
			updateListView(columnsList);
		}
	}

	/**
	 * Does nothing when offline: no message is shown, and the refresh indicator that onClick turns
	 * on is not cleared here.
	 */
	private void getFromNet() {
		if (isNetAvailable()) {
			agent.getColumnsList(category.getId(), getColumnsListRequest,
					onRequestFinishedListener);
		}
	}

	private void updateListView(List<Columns> columnsList) {
		columnsAdapter.setDataList(columnsList);
		// The footer is added only while exactly one footer view is present. Once it is added the
		// count becomes two, so later updates never stack footers. An empty list gets no footer.
		if (!columnsList.isEmpty()
				&& columnsListView.getRefreshableView().getFooterViewsCount() == 1) {
			View footView = CustomFooterView.getView(getSelf());
			columnsListView.getRefreshableView().addFooterView(footView);
			footView.setOnClickListener(null);
		}
	}

	/**
	 * Columns.isSubscibed chooses between unsubscribe (request 15) and subscribe (request 9). The
	 * column and checkbox go to a listener of this call's own, so a second call made before the
	 * first reply arrives does not take that reply.
	 */
	public void subscibeOrRemove(Columns columns, CheckBox subscibeBox) {
		if (isNetAvailable()) {
			ColumnsListOnRequestFinishedListener onRequestFinishedListener = new ColumnsListOnRequestFinishedListener(
					columnsListView, getSelf());
			onRequestFinishedListener.subscibeBox = subscibeBox;
			onRequestFinishedListener.columns = columns;
			if (Columns.isSubscibed(columns)) {
				agent.unSubscribeColumn(columns.getId(), unSubscribeColumnRequest,
						onRequestFinishedListener);
			} else {
				agent.subscribeColumn(columns.getId(), subscribeColumnRequest, onRequestFinishedListener);
			}
		} else {
			MyToast.netError();
			// When offline the box's checked state is inverted, so the row does not show a change
			// that was never sent.
			subscibeBox.setChecked(!subscibeBox.isChecked());
		}
	}

	public void getNewsList(final Columns columns) {
		agent.getNewsListRefreshRequest(columns.getId(),
				new APIAgent.BaseRequestFinishedListener(LoadingDialog.getDefault(getSelf())) {
					@Override
					public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
						super.onResponse(request, jsonStr, status);
						List<News> newsList = new News().parseJsonList(jsonStr);
						if (newsList != null && !newsList.isEmpty()) {
							News.goNewsListActivity(getSelf(), newsList, columns);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		columnsListView.setRefreshing(true);
		getFromNet();
	}

	private class ColumnsListOnRequestFinishedListener extends
			APIAgent.ListViewRequestFinishedListener {

		/** 用于设置订阅状态 */
		private CheckBox subscibeBox;
		/** 用于订阅或取消订阅 */
		private Columns columns;

		public ColumnsListOnRequestFinishedListener(
				PullToRefreshListView pullToRefreshListView, Activity activity) {
			super(pullToRefreshListView, activity);
		}

		@Override
		public void onResponse(APIRequest request, String jsonStr,
				AjaxStatus status) {
			super.onResponse(request, jsonStr, status);
			int requestCode = request.getRequestCode();
			// Runs for every request code, so the pull-to-refresh indicator also stops after
			// subscription replies.
			completeRefresh();
			if (requestCode == APIRequest.GET_COLUMNS_LIST) {
				List<Columns> parseList = new Columns().parseJsonList(jsonStr);
				// isEqualCollection compares element counts without regard to order, so the same
				// items in a new order do not rewrite the cache. An empty reply keeps the old
				// cache and list.
				if (!parseList.isEmpty()
						&& !CollectionUtils.isEqualCollection(parseList,
								Columns.getColumnsListCache(category.getId()))) {
					Columns.setColumnsListCache(category.getId(), parseList);
					updateListView(parseList);
				}
			}
			if (requestCode == APIRequest.SUBSCRIBE_COLUMN) {
				// The newly subscribed column gets Columns.getMaxOrder() as its order before it is
				// stored.
				columns.setOrder(Columns.getMaxOrder());
				Columns.add(columns);
				subscibeBox.setChecked(true);
			}
			if (requestCode == APIRequest.UNSUBSCRIBE_COLUMN) {
				Columns.remove(columns);
				subscibeBox.setChecked(false);
			}
		}

		@Override
		public void onError(AjaxStatus status) {
			super.onError(status);
			// A failed subscription call sets the tapped box back to the column's state.
			if (subscibeBox != null) {
				subscibeBox.setChecked(Columns.isSubscibed(columns));
			}
		}
	}

	@Override
	public void flingLeft() {
		
	}

	@Override
	public void flingRight() {
		// A right fling closes the screen without setting a result, unlike the start-reading
		// button.
		finish();
	}

}
