/*
 * Lets the user choose subscribed columns for one fixed category before reaching HomeActivity. The
 * list is loaded from the network when online, or from aq.getGuideColumnsList when offline, into a
 * pull-to-refresh list backed by GuideAdapter. subscibeOrRemove toggles a single column: online it
 * sends a subscribe or unsubscribe request, and the response ticks the box and updates Columns'
 * subscription list; offline it changes that list directly. The start button needs at least one
 * subscribed column. It then posts preferences, or skips that when offline, and moves to
 * HomeActivity after writing a completion flag. Responses are dispatched by each request's code
 * inside GuideOnRequestFinishedListener.
 */
package com.renvanex.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.adapter.GuideAdapter;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.base.view.CustomFooterView;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIGetDataPolicy;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.utils.ResourceWrite;
import com.renvanex.reader.widgets.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次打开时用户选择订阅栏目的界面
 */
public class GuideActivity extends BaseActivity {

	/**
	 * These requests are built once in onCreate and reused. Their request codes are what the
	 * listener branches on.
	 */
	private APIRequest getColumnsListRequest;
	private APIRequest subscribeColumnRequest;
	private APIRequest unSubscribeColumnRequest;
	private APIRequest setPreferencesRequest;
	/**
	 * This shared listener has no box or column set. It is used only for the column list and
	 * preferences requests, and onError checks the box for null.
	 */
	private GuideOnRequestFinishedListener onRequestFinishedListener = new GuideOnRequestFinishedListener();
	private PullToRefreshListView columnsListView;
	private GuideAdapter guideAdapter;
	private ImageButton startReader;
	/**
	 * This list instance is the one handed to the adapter; reloads clear it and refill it rather
	 * than replacing it.
	 */
	private List<Columns> columnsList = new ArrayList<Columns>();

	private static final String SELECTION_CATEGORY_ID = "4f59b40b4d405ae7fa7444af"; // 这里是精选的组分类
																					// ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		getColumnsListRequest = APIRequest.httpGetRequest(
				APIRequest.GET_COLUMNS_LIST, APIGetDataPolicy.FROM_NET);
		subscribeColumnRequest = APIRequest
				.httpPostRequest(APIRequest.SUBSCRIBE_COLUMN);
		unSubscribeColumnRequest = APIRequest
				.httpPostRequest(APIRequest.UNSUBSCRIBE_COLUMN);
		setPreferencesRequest = APIRequest
				.httpPostRequest(APIRequest.SET_PREFERENCES);
		columnsListView = (PullToRefreshListView) findViewById(R.id.guide_list);
		guideAdapter = new GuideAdapter(getSelf(),
				columnsListView.getRefreshableView(), aq);
		initListView(columnsListView, getColumnsListRequest, guideAdapter);

		getData();
		setTopBarTitle(R.string.choose_subscibe);
		startReader = (ImageButton) findViewById(R.id.start_read_btn);
		aq.id(startReader).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count comes from Columns' subscription list, not from the adapter, so
				// offline toggles are counted too.
				int chooseColumns = Columns.getSubscibeList().size();
				if (chooseColumns == 0) {
					MyToast.toast(getSelf(), R.string.choose_atleast_one_column);
				} else {
					// Offline, the choices stay local and the user still reaches the home screen,
					// with a toast explaining this.
					if (isNetAvailable()) {
						agent.setPreferences(setPreferencesRequest,
								onRequestFinishedListener);
					} else {
						MyToast.toast(getSelf(),
								R.string.save_columns_please_read_from_net);
						toHomeActivity();
					}
				}
			}
		});

	}

	private void getData() {
		if (isNetAvailable()) {
			agent.getColumnsList(SELECTION_CATEGORY_ID, getColumnsListRequest,
					onRequestFinishedListener);
		} else {
			getDataFromAsset();
		}
	}

	private void getDataFromAsset() {
		// An empty result leaves whatever is already shown untouched.
		List<Columns> parseList = aq.getGuideColumnsList(getSelf());
		if (!parseList.isEmpty()) {
			columnsList.clear();
			updateListView(parseList);
		}
	}

	/**
	 * 点击订阅与取消任务
	 * 
	 * @param columns
	 */
	public void subscibeOrRemove(Columns columns, CheckBox subscibeBox) {
		// Each tap gets its own listener holding its box and column, so every response acts on the
		// row that was tapped for it.
		GuideOnRequestFinishedListener onRequestFinishedListener = new GuideOnRequestFinishedListener();
		onRequestFinishedListener.setSubscibeBox(subscibeBox);
		onRequestFinishedListener.setColumns(columns);

		if (isNetAvailable()) {
			netOperate(columns, onRequestFinishedListener);
		} else {
			// Offline toggles take effect immediately; no checkbox state is changed here.
			localOperate(columns);
		}
	}

	private void localOperate(Columns columns) {
		if (Columns.isSubscibed(columns)) {
			removeColumn(columns);
		} else {
			addColumn(columns);
		}
	}

	private void netOperate(Columns columns, GuideOnRequestFinishedListener onRequestFinishedListener) {
		// The column's current state picks the direction. The checkbox and list only change once
		// the matching response arrives.
		if (Columns.isSubscibed(columns)) {
			agent.unSubscribeColumn(columns.getId(), unSubscribeColumnRequest,
					onRequestFinishedListener);
		} else {
			agent.subscribeColumn(columns.getId(), subscribeColumnRequest,
					onRequestFinishedListener);
		}
	}

	private void addColumn(Columns columns) {
		Columns.add(columns);
		handleStartBtnBackground();
	}

	private void removeColumn(Columns columns) {
		Columns.remove(columns);
		handleStartBtnBackground();
	}

	/**
	 * 数据保存成功，跳转到主页
	 */
	private void toHomeActivity() {
		// The completion flag is written on both paths, whether preferences were posted or skipped
		// offline.
		ResourceWrite.write2sp("DEFAULT_CHOOSE_COLUMNS_COMPLETE",
				true);
		Intent intent = new Intent(getSelf(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 订阅的List列表不为空的时候，设置可点的样式
	 */
	private void handleStartBtnBackground() {
		// The button's drawable follows the same zero-column rule as the click handler.
		int chooseColumns = Columns.getSubscibeList().size();
		if (chooseColumns == 0) {
			startReader.setBackgroundResource(R.drawable.bt_ksyd_disable);
		} else {
			startReader
					.setBackgroundResource(R.drawable.start_read_btn_selector);
		}
	}

	private void updateListView(List<Columns> parseList) {
		// This appends to the list, so each caller clears the list first to replace its contents.
		columnsList.addAll(parseList);
		guideAdapter.setDataList(columnsList);
		columnsListView.onRefreshComplete();
		if (!columnsList.isEmpty()) {
			// The footer is added only while exactly one footer exists, so repeat calls after it
			// is added (count 2) do nothing.
			if (columnsListView.getRefreshableView().getFooterViewsCount() == 1) { // 可能执行多次，这里确保添加一次
				columnsListView.getRefreshableView().addFooterView(
						CustomFooterView.getView(getSelf()));
			}
		}
	}

	@Override
	public void onBackPressed() {
		quitApp();
	}

	private class GuideOnRequestFinishedListener extends
			APIAgent.BaseRequestFinishedListener {
		private CheckBox subscibeBox;
		private Columns columns;

		public void setSubscibeBox(CheckBox subscibeBox) {
			this.subscibeBox = subscibeBox;
		}

		public void setColumns(Columns columns) {
			this.columns = columns;
		}

		@Override
		public void onResponse(APIRequest request, String jsonStr,
				AjaxStatus status) {
			// These are independent checks, but each request has one code, so only one branch runs
			// per response.
			int requestCode = request.getRequestCode();
			// 解析栏目列表
			if (requestCode == APIRequest.GET_COLUMNS_LIST) {
				columnsListView.onRefreshComplete();
				List<Columns> parseList = new Columns().parseJsonList(jsonStr);
				if (!parseList.isEmpty()) {
					columnsList.clear();
					updateListView(parseList);
				} else {
					// An empty parsed list flags the status as invalid and keeps the current rows.
					status.invalidate();
				}
			}
			// 订阅完成
			if (requestCode == APIRequest.SUBSCRIBE_COLUMN) {
				// Only the per-tap listeners from subscibeOrRemove carry a box and column, and
				// only they are used for these two requests.
				subscibeBox.setChecked(true);
				addColumn(columns);
			}
			// 解除订阅完成
			if (requestCode == APIRequest.UNSUBSCRIBE_COLUMN) {
				subscibeBox.setChecked(false);
				removeColumn(columns);
			}
			// 保存成功
			if (requestCode == APIRequest.SET_PREFERENCES) {
				toHomeActivity();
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
}
