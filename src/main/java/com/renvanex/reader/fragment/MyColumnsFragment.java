/*
 * Shows the user's subscribed channels in a grid and keeps that grid, the local subscription cache
 * and the server in step. Once the activity exists, the cached list is drawn at once; if the
 * network is up, the account is then fetched, parsed in a background task, and the channel covers
 * are fetched, with cache and grid rewritten only when the set changed. A broadcast repeats the
 * same reload. Taps from the adapter either open a channel's news list, with a flag allowing one
 * load at a time, or open a dialog whose two buttons move a channel to the top or unsubscribe it.
 * All paths share myColumns, the list the adapter is given.
 */
package com.renvanex.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.adapter.MyColumnsAdapter;
import com.renvanex.reader.adapter.MyColumnsAdapterCallback;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.ColumnsCover;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.UserInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;
import com.renvanex.reader.widgets.ScrollGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class MyColumnsFragment extends BaseFragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = "MyColumnsFragment";
    private ScrollView homeScrollview;
    private MyColumnsAdapter myColumnsAdapter;
    private ScrollGridView myColumnsGrid;
    private MyColumnsDialogFragment myColumnsDialogFragment;
    /**
     * The one list handed to the adapter. updateListView and the move-to-top path change it in
     * place rather than replacing it, so the adapter and the cache writes always see the same
     * object.
     */
    private LinkedList<Columns> myColumns = new LinkedList<Columns>();
    private PullToRefreshScrollView mPullRefreshScrollView;

    public MyColumnsFragment() {
        super();
        // Retained across configuration changes, so myColumns, user, task and the guard flag keep
        // their values when the activity is recreated.
        setRetainInstance(true);
    }

    public static MyColumnsFragment newInstance() {
        return new MyColumnsFragment();
    }

    // 加载当前的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned root itself.
        View view = inflater.inflate(R.layout.fragment_my_subscibe, null);
        initScrollView(view);
        initColumnsGrid(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter that getColumns fills already exists.
        getColumns();
        // Paired with the unregister call in onDestroyView; a broadcast under this action reruns
        // getColumns.
        registerBroadcastReceiver(myColumnsListRefreshReceiver,
                "BROADCAST_MY_COLUMNS_LIST_REFRESH");
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetingNewsList = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a parse already running; it only marks the task as
        // cancelled.
        if (task != null && !task.isCancelled()) {
            task.cancel(false);
        }
        getActivity().unregisterReceiver(myColumnsListRefreshReceiver);
    }

    private void initScrollView(View v) {
        mPullRefreshScrollView = (PullToRefreshScrollView) v
                .findViewById(R.id.home_scrollview);
        // Pull-to-refresh is turned off, so the widget serves only as a scroll container.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        homeScrollview = mPullRefreshScrollView.getRefreshableView();
        homeScrollview.smoothScrollTo(0, 20);
    }

    private void initColumnsGrid(View v) {
        myColumnsGrid = (ScrollGridView) v.findViewById(R.id.section_gridview);
        myColumnsAdapter = new MyColumnsAdapter(getSelf(), myColumnsGrid, aq);
        myColumnsAdapter.setCallback(callback);
        myColumnsGrid.setAdapter(myColumnsAdapter);
    }

    private void getColumns() {
        // The cached list is drawn first, so the grid is filled even with no network or before the
        // server replies.
        List<Columns> myColumnsListCache = Columns.getSubscibeList();
        updateListView(myColumnsListCache);
        if (NetUtils.isAvailable()) {
            // The reply goes to GetMyColumnsFinishedListener, which parses it off the main thread.
            agent.getAccountInfo(APIRequest.httpGetRequest(),
                    new GetMyColumnsFinishedListener());
        }
    }

    /**
     * Shared between the background parse and safePostExecute; each parse replaces it with a new
     * object, and an empty reply leaves the previous one in place.
     */
    private UserInfo user = new UserInfo();

    /**
     * Refills myColumns in place and sorts it with Columns' own ordering before handing it to the
     * adapter. An empty input leaves an empty grid.
     */
    private void updateListView(List<Columns> parseList) {
        myColumns.clear();
        myColumns.addAll(parseList);
        Collections.sort(myColumns);
        myColumnsAdapter.setDataList(myColumns);
        if (!myColumns.isEmpty()) {
        } else {
        }
    }

    private class GetMyColumnsFinishedListener extends
            APIAgent.BaseRequestFinishedListener {

        @Override
        public void onResponse(APIRequest request, String jsonStr,
                               AjaxStatus status) {
            super.onResponse(request, jsonStr, status);
            // Each reply starts a new task and overwrites this field, so onDestroyView can cancel
            // only the most recent one.
            task = new UpdateListViewTask(getActivity());
            task.execute(jsonStr);
        }
    }

    private UpdateListViewTask task;

    private class UpdateListViewTask extends SafeAsyncTask<String> {

        public UpdateListViewTask(Context context) {
            super(context);
        }

        @Override
        protected Void doInBackground(String... params) {
            // An empty reply skips parsing, and the old user, with its old subscriptions, is read
            // in safePostExecute.
            if (StringUtils.isNotEmpty(params[0])) {
                user = user.parseJsonStr(params[0]);
            }
            return null;
        }

        @Override
        protected void safePostExecute() {
            final List<Columns> subscribedColumnsList = user
                    .getSubscribed_columns();
            if (subscribedColumnsList != null
                    && !subscribedColumnsList.isEmpty()) {
                // The cache is not written here; it is written only after the covers arrive and
                // the list is found to differ.
                getMyColumnsCover(subscribedColumnsList);
            } else {
                ELog.d("注销或者没有订阅任何频道");
                // 删除订阅缓存,如果原来有
                Columns.clearSubscibeList();
                // An empty list empties the grid to match the cleared cache.
                updateListView(new ArrayList<Columns>());
            }
        }

        private void getMyColumnsCover(final List<Columns> subscribedColumnsList) {
            // 获取频道封面
            agent.getColumnInfo(APIRequest.httpGetRequest(),
                    Columns.getIds(subscribedColumnsList),
                    new APIAgent.BaseRequestFinishedListener() {

                        @Override
                        public void onResponse(APIRequest request,
                                               String jsonStr, AjaxStatus status) {
                            super.onResponse(request, jsonStr, status);
                            List<Columns> columnsList = ColumnsCover.fromJSONStr(
                                    jsonStr, subscribedColumnsList);
                            // The cache and grid are rewritten only if the set differs from the
                            // cache. isEqualCollection counts each element and ignores order, so a
                            // cache of [A, B] and a reply of [B, A] count as equal and nothing is
                            // rewritten.
                            if (user.hasScribedColumns()
                                    && !CollectionUtils.isEqualCollection(
                                    Columns.getSubscibeList(), columnsList)) {
                                ELog.d("我的订阅发生变化,更新缓存,更新界面");
                                Columns.saveSubscibeList(columnsList);
                                updateListView(columnsList);
                            } else {
                                ELog.d("我的订阅没有发生变化,不需要更新缓存和界面");
                            }
                        }

                    });
        }
    }

    /**
     * Any broadcast with the refresh action runs the full cache-then-network reload.
     */
    private BroadcastReceiver myColumnsListRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("MyColumnsFragment收到更新我的订阅列表的广播了");
            getColumns();
        }
    };
    /**
     * Set true in onPreExecute and cleared on every end path of a news-list load, so a second tap
     * during a load is ignored instead of starting a second request.
     */
    private boolean isGetingNewsList = false;
    private MyColumnsAdapterCallback callback = new MyColumnsAdapterCallback() {

        @Override
        public void getNewsList(Columns columns, View progressBarView) {
            if (!isGetingNewsList) {
                startGetNewsListTask(columns, progressBarView);
            }
        }

        private void startGetNewsListTask(final Columns columns,
                                          final View progressBarView) {
            final String columnsId = columns.getId();
            // The cache read happens in doInBackground, and the choice between network and cache
            // is made afterwards on the main thread.
            new SafeAsyncTask<Void>(getActivity()) {
                List<News> newsList;

                @Override
                protected void safePostExecute() {
                    // With network, the cache read in the background is ignored and the list is
                    // always fetched fresh. Without network, an empty or missing cache hides the
                    // spinner, clears the guard and shows the network error.
                    if (isNetAvailable()) {
                        fetchNewsList(columns, progressBarView, columnsId);
                    } else {
                        if (newsList != null && !newsList.isEmpty()) {
                            ELog.d("从缓存中获取新闻列表信息");
                            progressBarView.setVisibility(View.GONE);
                            News.goNewsListActivity(getActivity(), newsList,
                                    columns);
                            isGetingNewsList = false;
                        } else {
                            progressBarView.setVisibility(View.GONE);
                            isGetingNewsList = false;
                            MyToast.netError();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    progressBarView.setVisibility(View.VISIBLE);
                    isGetingNewsList = true;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Read for every tap, though only the offline branch uses it.
                    newsList = News.getNewsListCache(columnsId);
                    return null;
                }
            }.execute();

        }

        // A failed request hides the spinner and clears the guard without leaving the screen. A
        // reply is parsed, cached under the channel id, and opens the list.
        private void fetchNewsList(final Columns columns,
                                   final View progressBarView, final String columnsId) {
            agent.getNewsListRefreshRequest(columnsId,
                    new APIAgent.BaseRequestFinishedListener() {

                        @Override
                        public void onError(AjaxStatus status) {
                            progressBarView.setVisibility(View.GONE);
                            isGetingNewsList = false;
                        }

                        @Override
                        public void onResponse(APIRequest request,
                                               String jsonStr, AjaxStatus status) {
                            // The guard and spinner are reset before parsing, so a parse that
                            // throws still leaves the grid tappable.
                            isGetingNewsList = false;
                            progressBarView.setVisibility(View.GONE);
                            List<News> newsList = new News().parseJsonList(jsonStr);
                            News.addPeopleFace(newsList);
                            // This cache is what a later offline tap reads in
                            // startGetNewsListTask.
                            News.setNewsListCache(columns.getId(),
                                    newsList);
                            News.goNewsListActivity(
                                    getActivity(), newsList, columns);
                        }
                    });
        }

        @Override
        public void showDialog(final Columns columns) {
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction. We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(
                    "myColumnsDialogFragment");
            if (prev != null) {
                ft.remove(prev);
            }
            // Placed on the back stack, so Back pops this transaction and closes the dialog.
            ft.addToBackStack(null);

            // Create and show the dialog.
            myColumnsDialogFragment = MyColumnsDialogFragment.newInstance();
            // show() commits the transaction, and the commit runs later on the main thread. The
            // listener set just below is therefore in place when the dialog's onCreateView wires
            // the buttons.
            myColumnsDialogFragment.show(ft, "myColumnsDialogFragment");
            myColumnsDialogFragment
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            switch (id) {
                                case R.id.to_top_btn: {
                                    // The move to the top happens in myColumns before the server
                                    // call. If the server rejects it or the request fails, the
                                    // local list is rebuilt from the unchanged cache.
                                    if (myColumns != null && !myColumns.isEmpty()) {
                                        Columns firstColumns = myColumns.get(0);
                                        // If the chosen channel is already first, nothing is sent
                                        // and the dialog just closes.
                                        if (!firstColumns.equals(columns)) {
                                            // 更改显示的顺序
                                            myColumns.remove(columns);
                                            myColumns.addFirst(columns);
                                            // 执行网络任务
                                            Map<String, Long> columnsMap = new HashMap<String, Long>();
                                            // Maps each id to its new position. After moving C
                                            // from [A, B, C], the map sent is {C:0, A:1, B:2}.
                                            for (int i = 0; i < myColumns.size(); i++) {
                                                columnsMap.put(
                                                        myColumns.get(i).getId(),
                                                        (long) i);
                                            }
                                            agent.updateMyColumnsOrder(
                                                    columnsMap,
                                                    new APIAgent.BaseRequestFinishedListener() {

                                                        @Override
                                                        public void onError(
                                                                AjaxStatus status) {
                                                            super.onError(status);
                                                            // Redrawing from the cache undoes the local move,
                                                            // since the cache still holds the old order.
                                                            updateListView(Columns.getSubscibeList());
                                                            if (myColumnsDialogFragment != null) {
                                                                myColumnsDialogFragment.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onResponse(
                                                                APIRequest request,
                                                                String jsonStr,
                                                                AjaxStatus status) {
                                                            // Only a reply that isPostSuccess accepts keeps the
                                                            // new order. Any other reply restores the cached
                                                            // order.
                                                            if (isPostSuccess(jsonStr)) {
                                                                new SafeAsyncTask<Void>(
                                                                        getSelf()) {

                                                                    @Override
                                                                    protected void safePostExecute() {
                                                                        // The adapter and the cache are updated only after
                                                                        // the orders below are rewritten and the list is
                                                                        // sorted again.
                                                                        myColumnsAdapter
                                                                                .setDataList(myColumns);
                                                                        Columns.saveSubscibeList(myColumns);
                                                                        if (myColumnsDialogFragment != null) {
                                                                            myColumnsDialogFragment
                                                                                    .dismiss();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    protected Void doInBackground(
                                                                            Void... params) {
                                                                        // Each column's order is set to its index, the same
                                                                        // values just sent to the server, before the list is
                                                                        // sorted again.
                                                                        for (int i = 0; i < myColumns
                                                                                .size(); i++) {
                                                                            myColumns
                                                                                    .get(i)
                                                                                    .setOrder(
                                                                                            (long) i);
                                                                        }
                                                                        Collections
                                                                                .sort(myColumns);
                                                                        return null;
                                                                    }

                                                                }.execute();

                                                            } else {
                                                                updateListView(Columns.getSubscibeList());
                                                                if (myColumnsDialogFragment != null) {
                                                                    myColumnsDialogFragment.dismiss();
                                                                }
                                                            }
                                                        }

                                                    });
                                        } else {
                                            // Reached when the chosen channel is already at the
                                            // head of the list.
                                            ELog.d("就一个频道，不用换位置了");
                                            if (myColumnsDialogFragment != null) {
                                                myColumnsDialogFragment.dismiss();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case R.id.unsubscribe_btn: {
                                    // 取消订阅
                                    agent.unSubscribeColumn(columns.getId(),
                                            APIRequest.httpPostRequest(),
                                            new APIAgent.BaseRequestFinishedListener() {

                                                @Override
                                                public void onError(
                                                        AjaxStatus status) {
                                                    super.onError(status);
                                                    // On failure the dialog closes and the grid and
                                                    // cache stay as they were.
                                                    if (myColumnsDialogFragment != null) {
                                                        myColumnsDialogFragment
                                                                .dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onResponse(
                                                        APIRequest request,
                                                        String jsonStr,
                                                        AjaxStatus status) {
                                                    if (isPostSuccess(jsonStr)) {
                                                        new SafeAsyncTask<Void>(
                                                                getSelf()) {
                                                            List<Columns> myColumnsListCache;

                                                            @Override
                                                            protected void safePostExecute() {
                                                                // The grid is rebuilt from the list that
                                                                // Columns.remove returned in the background.
                                                                updateListView(myColumnsListCache);
                                                                if (myColumnsDialogFragment != null) {
                                                                    myColumnsDialogFragment
                                                                            .dismiss();
                                                                }
                                                            }

                                                            @Override
                                                            protected Void doInBackground(
                                                                    Void... params) {
                                                                // Columns.remove runs off the main thread, and its
                                                                // returned list becomes the new grid contents.
                                                                myColumnsListCache = Columns
                                                                        .remove(columns);
                                                                return null;
                                                            }
                                                        }.execute();
                                                    }
                                                }

                                            });
                                    break;
                                }
                            }
                        }

                    });

        }

    };

    @Override
    public void onClick(View v) {
    }

    /**
     * A title-less dialog with two buttons. Its clicks go to whatever listener the host set before
     * the view was created.
     */
    public static class MyColumnsDialogFragment extends SherlockDialogFragment {
        private View.OnClickListener onClickListener;

        static MyColumnsDialogFragment newInstance() {
            return new MyColumnsDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int style = DialogFragment.STYLE_NO_TITLE;
            int theme = 0;
            // A theme of 0 lets the dialog use the default theme for the chosen style.
            setStyle(style, theme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_dialog_my_columns,
                    container);
            TextView toTopBtn = (TextView) v.findViewById(R.id.to_top_btn);
            TextView unsubscribeBtn = (TextView) v
                    .findViewById(R.id.unsubscribe_btn);
            // Without a listener the buttons are left unwired, so the dialog only shows them.
            if (onClickListener != null) {
                toTopBtn.setOnClickListener(onClickListener);
                unsubscribeBtn.setOnClickListener(onClickListener);
            }
            return v;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

}
