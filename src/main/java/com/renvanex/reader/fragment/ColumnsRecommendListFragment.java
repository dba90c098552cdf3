/*
 * Shows a list of columns, either the search results for a keyword or the list for one type, and
 * lets the user subscribe, unsubscribe or open a column's news. onActivityCreated picks the source
 * through getColumnsList and registers a refresh receiver. Each fetch shows a progress view and
 * offers a retry view on error; a non-empty response fills the adapter through updateListView. The
 * adapter calls back into callback for subscription changes and for opening news, and the Columns
 * store changes only after the server answers. The BROADCAST_MY_COLUMNS_LIST_REFRESH broadcast
 * fetches the same source again.
 */
package com.renvanex.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;
import com.renvanex.reader.widgets.ProgressBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnsRecommendListFragment  extends BaseFragment {

    public static final String FRAGMENT_TAG = "ColumnsRecommendListFragment" ;
    private PullToRefreshListView columnsListView ;
    public static final String FLAG_RECOMMEND = "t";//是栏目由点点达人推荐的
    public static final String FLAG_NORMAL = "normal";//正常的状态
    public static final int NEWEST = 1 ;//最新
    public static final int RECOMMENT = 2 ;//精选
    public  static Fragment newInstance(int columnsType ){
        return new ColumnsRecommendListFragment(columnsType) ;
    }
    public  static Fragment newInstance(String keyword){
        return new ColumnsRecommendListFragment(keyword);
    }
    /**
     * Leaves columnsType at 0 and keyword null, so getColumnsList falls through to
     * getColumnsListByType with type 0.
     */
    public  ColumnsRecommendListFragment( ){}

    /**
     * 精选和最新
     */
    public  ColumnsRecommendListFragment(int columnsType){
        this.columnsType= columnsType ;
    }

    /**
     * 搜索
     */
    public ColumnsRecommendListFragment(String keyword){
        this.keyword = keyword ;
    }
    private String keyword ;//搜索关键词
    private String flag ;//搜索的栏目类别 t 表示由点点达人推荐的，normal表示正常的，其他用户自己创建的
    private ColumnsAdapter columnsAdapter ;
    private int columnsType = 0 ; //0表示搜索  1表示最新 2表示精选
    private ProgressBarView progressBarView;
    private View headerView = null ;//搜索时候的头部
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_recommend_column, container , false) ;
        loadingDialog = LoadingDialog.getDefault(getSelf()) ;
        columnsListView = (PullToRefreshListView) view.findViewById(R.id.columns_recommend_list) ;
        // Pull-to-refresh is switched off, so the list reloads only through the retry view and the
        // refresh broadcast.
        columnsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        progressBarView = (ProgressBarView) view.findViewById(R.id.progress_container);
        columnsAdapter = new ColumnsAdapter(getActivity(),columnsListView.getRefreshableView(),aq) ;
        columnsAdapter .setCallback(callback);
        return  view ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getColumnsList();
        registerBroadcastReceiver(columnsRecommendListRefreshReceiver, "BROADCAST_MY_COLUMNS_LIST_REFRESH");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated. Android's unregisterReceiver throws
        // if the receiver is not registered with that context, so the two calls have to stay
        // paired.
        getActivity().unregisterReceiver(columnsRecommendListRefreshReceiver);
    }

    private void getColumnsList(){

        // Search needs both conditions. A columnsType of 0 with a null or empty keyword does not
        // search; it asks getColumnsListByType for type 0.
        if (columnsType == 0 && StringUtils.isNotEmpty(keyword)){
            getSearchColumnsList() ;
        }else{
            getRecommendColumnsList() ;
        }
    }

    /**
     * 获取搜索栏目列表
     */
    private void  getSearchColumnsList(){
        agent.searchColumnsList(keyword, new APIAgent.BaseRequestFinishedListener(){
            @Override
            public void onRequest(APIRequest request) {
                progressBarView.showProgress();
            }

            @Override
            public void onError(AjaxStatus status) {
                progressBarView.showRetryView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSearchColumnsList();
                    }
                });
            }

            @Override
            public void onResponse(APIRequest request , String jsonStr, AjaxStatus status) {
                super.onResponse(request, jsonStr, status);
                // Starts empty, so a JSONException thrown before the list is parsed still leaves a
                // usable, empty list for updateListView.
                List<Columns> columnsList = new ArrayList<Columns>() ;
                progressBarView.hide();
                if (StringUtils.isNotEmpty(jsonStr)){
                    try {
                        JSONObject jsonObject  = new JSONObject(jsonStr) ;
                        // optString gives an empty string when flag is missing, so the equals
                        // checks below need no null check, and in that case neither branch
                        // matches.
                        flag  = jsonObject.optString("flag") ;
                        JSONArray columnsArray = jsonObject.optJSONArray("list") ;
                        columnsList = JSONUtil.parseJSONArray(columnsArray,Columns.class) ;
                        // With flag "t" the header shows whatever the list holds. With "normal" it
                        // shows only for an empty list, and then with try_info hidden. Any other
                        // flag adds no header.
                        if (flag.equals(FLAG_RECOMMEND)){
                            // headerView is created and added to the list view once; later
                            // searches reuse it, and this code never removes it.
                            if (headerView == null ){
                                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_no_search_columns_result,null) ;
                                columnsListView.getRefreshableView().addHeaderView(headerView) ;
                            }
                        }else if (flag.equals(FLAG_NORMAL)){
                            if (columnsList.isEmpty()){
                                if (headerView == null ){
                                    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_no_search_columns_result,null) ;
                                    columnsListView.getRefreshableView().addHeaderView(headerView) ;
                                }
                                // If an earlier "t" search added the header, this hides try_info
                                // on that same view, and nothing here makes it visible again.
                                headerView.findViewById(R.id.try_info).setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        ELog.e(e.getMessage());
                    }
                    // Runs even after a JSONException, binding whatever columnsList held at that
                    // point. An empty jsonStr skips this block and leaves the previous list in
                    // place.
                    initListView(columnsListView, APIRequest.httpGetRequest(),columnsAdapter) ;
                    updateListView(columnsList);
                }
            }
        });
    }

    private LoadingDialog loadingDialog ;
    /**
     * 获取不同分类下的栏目列表
     *
     */
    private void getRecommendColumnsList(){

        agent.getColumnsListByType(columnsType, new APIAgent.BaseRequestFinishedListener(){
            @Override
            public void onRequest(APIRequest request) {
                progressBarView.showProgress();
            }
            @Override
            public void onError(AjaxStatus status) {
                progressBarView.showRetryView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRecommendColumnsList();
                    }
                });
            }

            @Override
            public void onResponse(APIRequest request,String jsonStr, AjaxStatus status) {
                super.onResponse(request, jsonStr, status);
                // The progress view is hidden on every response, but an empty jsonStr leaves the
                // adapter's previous data.
                progressBarView.hide();
                if (StringUtils.isNotEmpty(jsonStr)){
                    List<Columns> columnsList = new Columns().parseJsonList(jsonStr) ;
                    initListView(columnsListView, APIRequest.httpGetRequest(),columnsAdapter ) ;
                    updateListView(columnsList);
                }
            }

        });
    }

    private ColumnsAdapterCallback callback = new ColumnsAdapterCallback(){
        @Override
        public void subscibeOrRemove(final Columns columns, final CheckBox cb) {
            // When offline, no request is sent: a toast shows and the checkbox is set to the
            // opposite of its current state.
            if (isNetAvailable()){
                // The choice between unsubscribe and subscribe follows the local Columns store,
                // not the checkbox.
                if(Columns.isSubscibed(columns)){//已经订阅
                    agent.unSubscribeColumn(columns.getId(),APIRequest.httpPostRequest(), new APIAgent.BaseRequestFinishedListener() {
                        @Override
                        public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                            // Local state and the checkbox change only after the server responds.
                            // A failed request leaves the state as it was and sets the box back.
                            Columns.remove(columns);
                            cb.setChecked(false);
                        }

                        @Override
                        public void onError(AjaxStatus status) {
                            super.onError(status);
                            cb.setChecked(Columns.isSubscibed(columns));
                        }
                    });
                }else{
                    agent.subscribeColumn(columns.getId(),APIRequest.httpPostRequest(),new APIAgent.BaseRequestFinishedListener(){
                        @Override
                        public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                            // The column gets its order from getMaxOrder before it is added to the
                            // local store.
                            columns.setOrder(Columns.getMaxOrder());
                            Columns.add(columns);
                            cb.setChecked(true);
                        }

                        @Override
                        public void onError(AjaxStatus status) {
                            super.onError(status);
                            // As in the unsubscribe branch, the box is reset from the local store.
                            cb.setChecked(Columns.isSubscibed(columns));
                        }
                    });
                }
            }else{
                MyToast.netError();
                cb.setChecked(!cb.isChecked());
            }
        }

        @Override
        public void getNewsList(final  Columns columns) {
            // The timeline request carries only the column id.
            APIRequest.MediaTimelineParams params = new APIRequest.MediaTimelineParams() ;
            params.setColumnId(columns.getId());
            agent.getNewsListRefreshRequest(params, APIRequest.httpGetRequest(), new APIAgent.BaseRequestFinishedListener() {
                @Override
                public void onRequest(APIRequest request) {
                    // The dialog is dismissed in both onError and onResponse, so each request
                    // shows and then closes it once.
                    loadingDialog.show();
                }

                @Override
                public void onError(AjaxStatus status) {
                    super.onError(status);
                    loadingDialog.dismiss();
                }

                @Override
                public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                    super.onResponse(request, jsonStr, status);
                    loadingDialog.dismiss();
                    List<News> newsList = new News().parseJsonList(jsonStr);
                    // A null or empty news list only dismisses the dialog; no activity opens.
                    if (newsList != null && !newsList.isEmpty()){
                        News.goNewsListActivity(getActivity(),newsList,columns);
                    }
                }
            });
        }
    };
    private void updateListView(List<Columns> columnsList){
        // Sets the whole container GONE as well as the hide call made in the fetch responses. The
        // refresh receiver relies on this, since it never calls hide.
        progressBarView.setVisibility(View.GONE);
        columnsAdapter.setDataList(columnsList);
    }
    private BroadcastReceiver columnsRecommendListRefreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ELog.d("ColumnsRecommendListFragment收到更新订阅频道的广播了");
            if (isNetAvailable()){
                // In search mode the whole search runs again, with the same progress and retry
                // views as the first load.
                if (columnsType == 0) {// 搜索结果重新搜索, 不按类型取
                    getSearchColumnsList();
                    return;
                }
                // In type mode the refetch is quiet: no progress view, and the empty onError
                // leaves the current list unchanged on failure.
                agent.getColumnsListByType(columnsType, new APIAgent.BaseRequestFinishedListener() {
                    @Override
                    public void onError(AjaxStatus status) {
                    }
                    @Override
                    public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                        super.onResponse(request, jsonStr, status);
                        if (StringUtils.isNotEmpty(jsonStr)){
                            List<Columns> columnsList = new Columns().parseJsonList(jsonStr);
                            // Only the adapter data changes here; initListView is not called
                            // again.
                            updateListView(columnsList);
                        }
                    }
                });
            }
        }
    };
}
