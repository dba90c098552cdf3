/*
 * Fragment counterpart of BaseActivity: onCreate builds MyAQuery, APIAgent, the reference-counted
 * DataHelper and a NewsDao on top of it, all against the host activity that getSelf returns.
 * Pull-to-refresh lists are wired the same way, with pull-down going to refreshListView only when
 * the network is up and pull-up going to fetchListView, and subclasses override both hooks.
 * onDestroy releases the helper, so subclasses must stop using newsDao after that point.
 */
package com.renvanex.reader.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.renvanex.reader.adapter.BaseListAdapter;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.databases.DataHelper;
import com.renvanex.reader.databases.NewsDao;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.PullToRefreshListViewUtils;
import com.renvanex.reader.widgets.MyToast;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class BaseFragment extends SherlockFragment {

    protected MyAQuery aq;
    protected APIAgent agent;
    /**
     * Wraps the same dataHelper and is not rebuilt or cleared when the helper is released.
     */
    protected NewsDao newsDao;

    protected DataHelper dataHelper;

    protected ImageButton backBtn;
    protected ImageButton refreshBtn;
    protected Button rightBtn;
    protected Button leftBtn;

    protected TextView topBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSelf is getActivity, which is non-null here because a fragment is attached before
        // onCreate runs.
        aq = new MyAQuery(getSelf());
        agent = APIAgent.newInstance(aq, getSelf());
        dataHelper = OpenHelperManager.getHelper(getSelf(), DataHelper.class);
        // Built after the helper because the DAO is constructed from it.
        newsDao = new NewsDao(dataHelper);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking is reported against the host activity, not the fragment.
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the single reference taken in onCreate; setting the field to null prevents a
        // second release.
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();
            dataHelper = null;
        }
    }


    /**
     * Turns a server-relative path into an absolute URL. A value starting with /api gets the fixed
     * host put in front, and any other value is returned unchanged. Example: /api/cover/1.jpg gets
     * the host prefix, while an absolute http URL passes through as is. imageUrl must not be null.
     */
    protected String checkImageUrl(String imageUrl) {
        if (imageUrl.startsWith("/api")) {
            return "http://books.example" + imageUrl;
        } else {
            return imageUrl;
        }
    }

    protected void registerBroadcastReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Registers on the host activity, so the receiver must also be unregistered through the
        // activity.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Same mode choice as in BaseActivity: DISABLED, PULL_FROM_START or BOTH; only the last
     * overload passes a last-update-time holder.
     */
    protected <T> void initListView(PullToRefreshListView pullToRefreshListView, final APIRequest request,
                                    BaseListAdapter<T> adapter) {
        initPullToRefreshListView(Mode.DISABLED, pullToRefreshListView, request, adapter, null);
    }

    protected <T> void initOnlyRefreshListView(PullToRefreshListView pullToRefreshListView, final APIRequest request,
                                               BaseListAdapter<T> adapter) {
        initPullToRefreshListView(Mode.PULL_FROM_START, pullToRefreshListView, request, adapter, null);
    }

    protected <T> void initPullToRefreshListView(PullToRefreshListView pullToRefreshListView,
                                                 final APIRequest request, BaseListAdapter<T> adapter) {
        initPullToRefreshListView(Mode.BOTH, pullToRefreshListView, request, adapter, null);
    }

    protected <T> void initPullToRefreshListView(PullToRefreshListView pullToRefreshListView,
                                                 final APIRequest request, BaseListAdapter<T> adapter, PullToRefreshListViewUtils lastUpdateTime) {
        initPullToRefreshListView(Mode.BOTH, pullToRefreshListView, request, adapter, lastUpdateTime);
    }

    /**
     * Same wiring as in BaseActivity: mode, no indicator, the pull listener, the adapter on the
     * inner ListView, and no loading drawable on either end.
     */
    private <T> void initPullToRefreshListView(Mode mode, final PullToRefreshListView pullToRefreshListView,
                                               final APIRequest request, BaseListAdapter<T> adapter,
                                               final PullToRefreshListViewUtils lastUpdateTime) {
        pullToRefreshListView.setMode(mode);
        pullToRefreshListView.setShowIndicator(false);

        if (lastUpdateTime != null) {
            showLastUpdateTime(pullToRefreshListView, lastUpdateTime);
        }
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An offline pull-down shows a toast and ends the spinner through a posted call,
                // so the call runs after this callback has returned.
                if (isNetAvailable()) {
                    if (lastUpdateTime != null) {
                        showLastUpdateTime(pullToRefreshListView, lastUpdateTime);
                    }
                    refreshListView(request);
                } else {
                    MyToast.netError();
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up skips the network check.
                fetchListView(request);
            }
        });
        ListView actualListView = pullToRefreshListView.getRefreshableView();

        actualListView.setAdapter(adapter);

        ILoadingLayout loadingLabels = pullToRefreshListView.getLoadingLayoutProxy(true, true);
        loadingLabels.setLoadingDrawable(null);
    }

    /**
     * Empty hooks for subclasses that show or store the last update time.
     */
    protected void showLastUpdateTime(PullToRefreshBase<?> pullToRefreshListView,
                                      PullToRefreshListViewUtils pullToRefreshListViewUtils) {
    }

    protected void updateLastUpdateTime(PullToRefreshBase<?> pullToRefreshListView,
                                        PullToRefreshListViewUtils pullToRefreshListViewUtils) {
    }

    /**
     * 判断网络是否可用
     *
     * @return true：可用；false：不可用
     */
    protected boolean isNetAvailable() {
        return NetUtils.isAvailable(getSelf());
    }

    /**
     * 判断当前网络类型是否为Wifi
     *
     * @return true：是；false：不是
     */
    protected boolean isWifi() {
        return NetUtils.isWifi(getSelf());
    }

    /**
     * The pull-down and pull-up targets; they are empty here, so a subclass that enables pulling
     * has to override them.
     */
    protected void refreshListView(final APIRequest request) {
    }

    protected void fetchListView(APIRequest request) {
    }

    protected void toast(String text) {
        MyToast.toast(getSelf(), text);
    }

    /**
     * Null while the fragment is detached, so every helper that uses it needs an attached
     * fragment.
     */
    protected Activity getSelf() {
        return getActivity();
    }

}
