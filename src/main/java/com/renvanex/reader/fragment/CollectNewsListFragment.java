/*
 * Shows the user's collected news as a paged pull-to-refresh list. On start it shows the
 * "MY_COLLECT" cache, or loads the first page with a progress view and a retry view. Refresh
 * requests page size 25 from offset 0, and loading more requests from the current list size. The
 * isFetch flag tells the shared response listener which case it is handling. Parsing runs in
 * background tasks, and their results change newsList and the adapter on the UI thread. A
 * broadcast reloads the list, and returning from the detail screen replaces the list and restores
 * the scroll position.
 */
package com.renvanex.reader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.CollectNewsPagerViewActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.adapter.NewsAdapter;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIParams;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.CollectNewsPage;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.NewsListAndPosition;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.PullToRefreshListViewUtils;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;
import com.renvanex.reader.widgets.ProgressBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏中的新闻列表，通过调用Agent得到json字符串，然后解析成新闻列表
 */
public class CollectNewsListFragment extends BaseFragment implements NewsAdapter.IViewNewsDetail {
    public static final String FRAGMENT_TAG = "CollectNewsListFragment";
    /**
     * Both refresh and load-more ask for this many items per request.
     */
    public static final int COLLECT_NEWS_LIST_SIZE = 25;
    public static final int COLLECT_NEWS_FIST_OFFSET = 0;
    /**
     * Request code for the detail screen; onActivityResult restores the scroll position only for
     * this code.
     */
    private static final int GET_SELECTION = 1;//设置定位
    protected PullToRefreshListView collectNewsListView;
    protected NewsAdapter newsAdapter;
    /**
     * Backing list for the adapter: updateListView appends to it, and its size is the offset for
     * the next load-more; onActivityResult may replace it with the list returned from the detail
     * screen.
     */
    protected List<News> newsList = new ArrayList<>();
    private ProgressBarView progressBarView;
    private PullToRefreshListViewUtils pullToRefreshListViewUtils;
    /**
     * One object reused for every paged request; its count and offset are overwritten before each
     * call.
     */
    private APIParams.APIPages pages = new APIParams.APIPages();
    /**
     * Set just before each paged request and read when a response arrives, so it describes the
     * most recently started request.
     */
    private boolean isFetch = false;//标记当前请求是加载更多还是刷新
    /**
     * Reloads the collection when the refresh broadcast arrives; when offline nothing happens, and
     * request errors are ignored so the current list stays.
     */
    private BroadcastReceiver myCollectListRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d("CollectNewsListFragment收到更新收藏列表的广播了");
            if (isNetAvailable()) {
                agent.refreshCollectNewsList(new APIAgent.BaseRequestFinishedListener() {
                    @Override
                    public void onResponse(APIRequest request, String json, AjaxStatus status) {
                        super.onResponse(request, json, status);
                        // MyTask replaces the whole list with the returned page or shows the empty
                        // placeholder.
                        new MyTask(getActivity()).execute(json);
                    }

                    @Override
                    public void onError(AjaxStatus status) {
                    }
                });
            }
        }
    };
    private BroadcastReceiver move2nextPageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public CollectNewsListFragment() {
    }

    public CollectNewsListFragment(List<News> newsList) {
        // The list argument is not stored; onActivityCreated reads the "MY_COLLECT" cache, which
        // the caller fills first.
        setRetainInstance(true);
    }

    public static Fragment newInstance() {

        // Uses the no-argument constructor, so instances made here are not retained across
        // configuration changes.
        return new CollectNewsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collect_news_list, container, false);
        progressBarView = (ProgressBarView) view.findViewById(R.id.progress_container);
        collectNewsListView = (PullToRefreshListView) view.findViewById(R.id.media_timeline);
        // The string is the key under which the helper keeps this list's last update time.
        pullToRefreshListViewUtils = PullToRefreshListViewUtils.newInstance("COLLECT_NEWS_LIST_VIEW", collectNewsListView);
        newsAdapter = new NewsAdapter(getSelf(), collectNewsListView.getRefreshableView(), aq);
        newsAdapter.setViewDetail(this);
        initPullToRefreshListView(collectNewsListView, APIRequest.httpGetRequest(), newsAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty cache is shown without any network call; only an empty or absent cache
        // triggers the first load with progress and retry.
        List<News> cacheList = News.getNewsListCache("MY_COLLECT");
        if (cacheList != null && !cacheList.isEmpty()) {
            progressBarView.hide();
            updateListView(cacheList);
        } else {
            getCollectNewsList();
        }
        // Both receivers are registered each time the activity is created and are unregistered in
        // onDestroyView, so the two calls must stay paired.
        registerBroadcastReceiver(myCollectListRefreshReceiver, "BROADCAST_MY_COLLECT_LIST_REFRESH");
        registerBroadcastReceiver(move2nextPageReceiver, "BROADCAST_MOVE_2_NEXT_PAGE");

    }

    /**
     * First load: onRequest shows the progress view, onError shows a retry view whose click calls
     * this method again, and a response goes to MyTask.
     */
    private void getCollectNewsList() {
        agent.refreshCollectNewsList(new APIAgent.BaseRequestFinishedListener() {
                                         @Override
                                         public void onResponse(APIRequest request, String json, AjaxStatus status) {
                                             super.onResponse(request, json, status);
                                             new MyTask(getActivity()).execute(json);
                                         }

                                         @Override
                                         public void onRequest(APIRequest request) {
                                             progressBarView.showProgress();
                                         }

                                         @Override
                                         public void onError(AjaxStatus status) {
                                             progressBarView.showRetryView(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     getCollectNewsList();
                                                 }
                                             });


                                         }
                                     }

        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onActivityCreated having registered both.
        getActivity().unregisterReceiver(myCollectListRefreshReceiver);
        getActivity().unregisterReceiver(move2nextPageReceiver);
    }

    @Override
    protected void refreshListView(APIRequest request) {
        super.refreshListView(request);
        pages.setCount(COLLECT_NEWS_LIST_SIZE);
        pages.setOffset(COLLECT_NEWS_FIST_OFFSET);
        // Cleared so the listener treats the reply as a first page: it updates the refresh time
        // and caches the page.
        isFetch = false;
        refresh(pages);
    }


    @Override
    protected void fetchListView(APIRequest request) {
        super.fetchListView(request);
        pages.setCount(COLLECT_NEWS_LIST_SIZE);
        // The offset is the number of items already loaded; with 50 items shown, the request asks
        // for 25 items starting at offset 50.
        pages.setOffset(newsList.size());
        isFetch = true;
        refresh(pages);
    }

    private void refresh(APIParams.APIPages pages) {
        agent.getCollectNewsList(pages, APIRequest.httpGetRequest(), new GetCollectNewsFinishedListener());
    }


    /**
     * 更新listView,list是否为null，由调用者决定
     */
    private void updateListView(List<News> list) {
        // Always appends; a refresh empties newsList just before calling this so the new page is
        // not added after the old one.
        newsList.addAll(list);
        newsAdapter.setDataList(newsList);
        // Ends the pull indicator once the adapter has the new data.
        collectNewsListView.onRefreshComplete();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of RESULT_OK is used; any other result leaves the list and the position
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {//这里从详情回来
            //获取返回的newslist
            Serializable serializableNewsList = data != null ? data.getSerializableExtra("NEWS_LIST") : null;
            if (data != null && serializableNewsList != null) {
                // Replacing the reference means later load-more offsets are counted from the list
                // the detail screen returned.
                newsList = (List<News>) serializableNewsList;
                News.addPeopleFace(newsList);
                newsAdapter.setDataList(newsList);
            }
            switch (requestCode) {
                case GET_SELECTION:
                    if (data != null) {//更新并不显示当前位置所以在这里设置
                        int lastSelection = data.getExtras().getInt("LIST_VIEW_SELECTION");//获取
                        // Set after the adapter got its data, so the list scrolls to the item last
                        // shown in the detail screen; getInt gives 0 when the extra is missing.
                        collectNewsListView.getRefreshableView().setSelection(lastSelection);
                    }
                    break;
            }
        }

    }

    @Override
    public void viewNewsDetail(int position) {
        // 查看新闻详情，把新闻列表传到详情列表，详情列表根据位置滑到相应的新闻详情
        Intent intent = new Intent(getSelf(),
                CollectNewsPagerViewActivity.class);
        // The detail screen receives the whole loaded list and the tapped index, and starts paging
        // from that item.
        intent.putExtra("NEWS_LIST_AND_POSITION", new NewsListAndPosition(newsList, position));
        intent.putExtra("ORIGINAL_COLUMNS_ID", "MY_COLLECT");//标明是哪个界面发起的
        // Started for a result with GET_SELECTION so that onActivityResult can restore the list
        // position.
        startActivityForResult(intent, GET_SELECTION);
    }

    private class GetCollectNewsFinishedListener extends APIAgent.BaseRequestFinishedListener {
        /**
         * Written in doInBackground and read in safePostExecute; each request makes its own
         * listener, so messages from different requests do not mix.
         */
        private String toastMsg;

        @Override
        public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
            // Stops the pull indicator as soon as the reply arrives, before the page is parsed.
            collectNewsListView.onRefreshComplete();
            SafeAsyncTask<String> myTask = new SafeAsyncTask<String>(getActivity()) {
                List<News> parseList = new ArrayList<>();

                @Override
                protected void safePostExecute() {
                    // On refresh the old items are cleared only when the new page is non-empty, so
                    // an empty refresh keeps what is shown; on load-more the page is appended.
                    if (!isFetch) {
                        pullToRefreshListViewUtils.updateLastUpdateTime();
                        if (parseList != null && !parseList.isEmpty()) {
                            newsList.clear();
                        }
                    }
                    if (StringUtils.isNotEmpty(toastMsg)) {
                        MyToast.toast(getSelf(), toastMsg);
                    }
                    // After a clear this replaces the list; otherwise it appends, for example a
                    // second page of 25 after the first 25.
                    updateListView(parseList);
                    // The progress view stays up while the list is still empty.
                    if (!newsList.isEmpty()) {
                        progressBarView.hide();
                    }
                }

                @Override
                protected Void doInBackground(String... params) {
                    // Parses the jsonStr captured from onResponse rather than the task parameter;
                    // each parsed item gets its liked state set.
                    parseList = CollectNewsPage.parseAndSetLiked(jsonStr);
                    News.addPeopleFace(parseList);
                    // Only first pages are cached, so the "MY_COLLECT" cache never holds pages
                    // loaded by load-more.
                    if (!isFetch) {
                        if (parseList != null && !parseList.isEmpty()) {
                            // The message compares old and new lists, so it must be built before
                            // safePostExecute clears newsList on the main thread.
                            toastMsg = News.getRefreshListViewMsg(newsList, parseList);
                            News.setNewsListCache("MY_COLLECT", parseList);
                        }
                    }
                    return null;
                }
            };
            myTask.execute(jsonStr);
        }

        @Override
        public void onError(AjaxStatus status) {
            super.onError(status);
            // On error only the pull indicator is stopped; the list and isFetch keep their values.
            collectNewsListView.onRefreshComplete();
        }
    }


    /**
     * Used for the first load and for broadcast reloads: a non-empty reply replaces the whole list
     * with the first page.
     */
    private class MyTask extends SafeAsyncTask<String> {
        List<News> parseList = new ArrayList<>();

        public MyTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            parseList = CollectNewsPage.parseAndSetLiked(params[0]);
            News.addPeopleFace(parseList);
            if (null != parseList && !parseList.isEmpty()) {//保证缓存不受空值影响
                News.setNewsListCache("MY_COLLECT", parseList);
            }
            return null;
        }

        @Override
        protected void safePostExecute() {
            // An empty reply shows the "no collections" placeholder instead of the list; a
            // non-empty one replaces the list.
            if (!parseList.isEmpty()) {
                newsList.clear();
                updateListView(parseList);
                progressBarView.hide();
            } else {
                // newsList is left as it was, so a later load-more still counts its offset from
                // it.
                progressBarView.showHolderView(R.drawable.not_collect_any_news);
            }
        }
    }

}
