/*
 * Shows the columns of one category from the local column cache and lets the user subscribe to or
 * unsubscribe from a column. It can also open a column's news list. newInstance returns
 * ColumnsListFragmentStub instead when the category's cache is an empty list. The adapter calls
 * back into the callback field. Subscription changes are sent to the server and written to the
 * local subscription list only when the server succeeds. Fetching a column's news shows a loading
 * dialog until the reply.
 */
package com.renvanex.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.adapter.ColumnsAdapter;
import com.renvanex.reader.adapter.ColumnsAdapterCallback;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Category;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ColumnsListFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = "ColumnsListFragment";

    /**
     * Set by the constructor, or restored from the arguments in onActivityCreated when the system
     * recreated the fragment.
     */
    private Category category;
    private PullToRefreshListView columnsListView;
    private ColumnsAdapter columnsAdapter;
    /**
     * Shown while a column's news list is being fetched and dismissed on both success and error.
     */
    private LoadingDialog loadingDialog;
    /**
     * Handed to the adapter in onCreateView; the adapter passes in the tapped row's column and
     * checkbox.
     */
    private ColumnsAdapterCallback callback = new ColumnsAdapterCallback() {
        @Override
        public void subscibeOrRemove(final Columns columns, final CheckBox cb) {
            if (isNetAvailable()) {
                // The local subscription list is only changed after the server replies, so a
                // failed request leaves it as it was and the checkbox the tap flipped is set back.
                if (Columns.isSubscibed(columns)) {
                    agent.unSubscribeColumn(columns.getId(), APIRequest.httpPostRequest(), new APIAgent.BaseRequestFinishedListener() {
                        @Override
                        public void onResponse(APIRequest request, String json, AjaxStatus status) {
                            Columns.remove(columns);
                            cb.setChecked(false);
                        }

                        @Override
                        public void onError(AjaxStatus status) {
                            super.onError(status);
                            cb.setChecked(Columns.isSubscibed(columns));
                        }
                    });
                } else {
                    agent.subscribeColumn(columns.getId(), APIRequest.httpPostRequest(), new APIAgent.BaseRequestFinishedListener() {
                        @Override
                        public void onResponse(APIRequest request, String json, AjaxStatus status) {
                            // The order is set before adding, so the stored entry already has its
                            // place among the subscribed columns.
                            columns.setOrder(Columns.getMaxOrder());
                            Columns.add(columns);
                            cb.setChecked(true);
                        }

                        @Override
                        public void onError(AjaxStatus status) {
                            super.onError(status);
                            // Resets the checkbox from the local list, which the failed request
                            // left unchanged.
                            cb.setChecked(Columns.isSubscibed(columns));
                        }
                    });
                }
            } else {
                MyToast.netError();
                // Offline, the checkbox is flipped back to undo the tap; an unchecked box that was
                // tapped and became checked goes back to unchecked.
                cb.setChecked(!cb.isChecked());
            }
        }

        @Override
        public void getNewsList(final Columns columns) {
            // Only the column id is set; the request asks for that column's latest news.
            final APIRequest.MediaTimelineParams params = new APIRequest.MediaTimelineParams();
            params.setColumnId(columns.getId());
            agent.getNewsListRefreshRequest(params, APIRequest.httpGetRequest(), new APIAgent.BaseRequestFinishedListener() {
                @Override
                public void onRequest(APIRequest request) {
                    loadingDialog.show();
                }

                @Override
                public void onError(AjaxStatus status) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onResponse(APIRequest request, String json, AjaxStatus status) {
                    super.onResponse(request, json, status);
                    loadingDialog.dismiss();
                    List<News> newsList = new News().parseJsonList(json);
                    // An empty or unparsed reply dismisses the dialog and opens nothing.
                    if (newsList != null && !newsList.isEmpty()) {
                        News.goNewsListActivity(getActivity(), newsList, columns);
                    }
                }
            });
        }
    };

    public ColumnsListFragment() {
    }

    /**
     * The columns list argument is not kept; onActivityCreated reads the category's cache again.
     * The category is kept in the arguments too, for a fragment the system rebuilds with the
     * no-argument constructor.
     */
    public ColumnsListFragment(Category category, List<Columns> columnsList) {
        setRetainInstance(true);
        this.category = category;
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY", category);
        setArguments(args);
    }

    public static Fragment newInstance(Category category) {
        List<Columns> columnsList = Columns.getColumnsListCache(category.getId());
        Fragment fragment;
        // The stub is chosen only when the cache is an empty list; a null cache still makes a
        // ColumnsListFragment, which gets null in onActivityCreated.
        if (columnsList != null && columnsList.isEmpty()) {
            fragment = new ColumnsListFragmentStub(category);
        } else {
            fragment = new ColumnsListFragment(category, columnsList);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_column, container, false);
        // The dialog is created for this fragment's activity and reused for every column fetch.
        loadingDialog = LoadingDialog.getDefault(getSelf());
        columnsListView = (PullToRefreshListView) view.findViewById(R.id.category_list);
        columnsAdapter = new ColumnsAdapter(getActivity(), columnsListView.getRefreshableView(), aq);
        columnsAdapter.setCallback(callback);
        initListView(columnsListView, APIRequest.httpGetRequest(), columnsAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The category comes from the constructor, or from the arguments when the system rebuilt
        // this fragment with the no-argument constructor.
        if (category == null) {
            category = (Category) getArguments().getSerializable("CATEGORY");
        }
        // The cache is read again here, so columns changed by subscriptions since the fragment was
        // made are shown.
        List<Columns> columnsList = Columns.getColumnsListCache(category.getId());
        updateListView(columnsList);
    }

    private void updateListView(List<Columns> columnsList) {
        columnsAdapter.setDataList(columnsList);
    }
}
