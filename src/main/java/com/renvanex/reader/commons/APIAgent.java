/*
 * Builds requests to the news reader's HTTP API and sends them through an AQuery instance,
 * reporting each call's start and outcome to a listener. Public endpoint methods fill an APIParams
 * with a URL and fields, then call httpRequest, which calls the listener's onRequest and then
 * routes to httpGet or httpPost by the APIRequest's method. Both add the version headers, wrap the
 * listener in DefaultAjaxCallback and dispatch through aq.auth with a DaguanHandle. That callback
 * turns status 200 into onResponse and anything else into onError. Separate static sync methods
 * obtain the device id, account id and session id in that order, because the later requests need
 * the earlier ids.
 */
package com.renvanex.reader.commons;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.aquery.DaguanHandle;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.ColumnPreferences;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.Device;
import com.renvanex.reader.model.Face;
import com.renvanex.reader.model.News;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.JSONUtil;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class APIAgent {

    /*
     * api版本控制开始
     */
    public static final String API_VERSION_KEY = "api_version";
    /**
     * Sent as the api_version header on every request built by httpGet, httpPost and the static
     * sync registration methods.
     */
    public static final String API_VERSION = "13";

    public static final String APP_VERSION_KEY = "app_version";
    public static final String APP_VERSION = "a-V1.1.0";
    /*
     * api版本控制结束
     */

    public static final String URL_SERVER_HOST = System.getProperty("reader.api.host", "http://news-api.example");

    public static final String API_PREFIX = "/api";

    /**
     * URL_SERVER_HOST reads the reader.api.host system property once, when the class is
     * initialized, and every endpoint constant is concatenated from it at that time. Setting the
     * property after the class has loaded does not change any of these URLs.
     */
    public static final String URL_SERVER_CREATE_SESSION = URL_SERVER_HOST + API_PREFIX + "/session/create";

    public static final String URL_SERVER_DEVICE_REGISTER = URL_SERVER_HOST + API_PREFIX + "/device/register";

    public static final String URL_SERVER_ACCOUNT_REGISTER = URL_SERVER_HOST + API_PREFIX + "/account/register";

    public static final String URL_SERVER_NEWS = URL_SERVER_HOST + API_PREFIX + "/news";

    public static final String URL_SERVER_ACCOUNT_INFO = URL_SERVER_HOST + API_PREFIX + "/account";

    public static final String URL_SERVER_MEDIA_TIMELINE = URL_SERVER_HOST + API_PREFIX + "/news/media_timeline";

    public static final String URL_SERVER_GET_COLUMN_INFO = URL_SERVER_HOST + API_PREFIX + "/news/column_info";

    /**
     * Unlike most endpoints, this one and the feedback URL are joined straight onto the host
     * without API_PREFIX.
     */
    public static final String URL_SERVER_GET_SNDA_ID = URL_SERVER_HOST + "/snda/woa_validate";

    public static final String URL_SERVER_COLLECT_NEWS = URL_SERVER_HOST + API_PREFIX + "/favorite_news/create";

    public static final String URL_SERVER_REMOVE_COLLECT_NEWS = URL_SERVER_HOST + API_PREFIX + "/favorite_news/remove";

    public static final String URL_SERVER_GET_COLLECT_NEWS = URL_SERVER_HOST + API_PREFIX + "/favorite_news/list";

    public static final String URL_SERVER_GET_COLUMNS = URL_SERVER_HOST + API_PREFIX + "/columns";

    /**
     * 获取栏目列表 根据栏目类型获取栏目
     */
    public static final String URL_SERVER_GET_COLUMNS_LIST = URL_SERVER_HOST + API_PREFIX + "/columns/column_list";

    /**
     * 搜索栏目列表
     */
    public static final String URL_SERVER_COLUMNS_SEARCH = URL_SERVER_HOST + API_PREFIX + "/columns/column_search";

    public static final String URL_SERVER_GET_COLUMN_CATEGORIES= URL_SERVER_HOST + API_PREFIX + "/columns/categories";

    public static final String URL_SERVER_SUBSCRIBE_COLUMN = URL_SERVER_HOST + API_PREFIX + "/account/subscribe";

    public static final String URL_SERVER_UNSUBSCRIBE_COLUMN = URL_SERVER_HOST + API_PREFIX + "/account/unsubscribe";

    public static final String URL_SERVER_SET_PREFERENCES = URL_SERVER_HOST + API_PREFIX + "/account/set_preferences";

    /**
     * 我的关注取出顺序的API
     */
    public static final String URL_SERVER_UPDATE_MY_COLUMNS_ORDER = URL_SERVER_HOST + API_PREFIX + "/account/update_column_orders";

    public static final String URL_SERVER_READ_NEWS = URL_SERVER_HOST + API_PREFIX + "/read_news";

    public static final String URL_SERVER_SESSION_NOOP = URL_SERVER_HOST + API_PREFIX + "/session/noop";

    /**
     * 更新最后阅读过的文章
     */
    public static final String URL_SERVER_UPDATE_LAST_READ_ORDER = URL_SERVER_HOST + API_PREFIX + "/news/update_last_read_order";

    public static final String URL_SERVER_GET_TOPIC_LIST = URL_SERVER_HOST + API_PREFIX + "/subject/list";

    public static final String URL_SERVER_GET_TOPIC_NEWS_LIST = URL_SERVER_HOST + API_PREFIX + "/subject/list_news";


    /**
     * 返回当前账户的情绪
     */
    public static final String URL_SERVER_GET_MY_FEELINGS = URL_SERVER_HOST + API_PREFIX + "/feeling/my_feeling";

    /**
     * 设置一个情绪
     */
    public static final String URL_SERVER_SET_FEELING = URL_SERVER_HOST + API_PREFIX + "/feeling/add";

    /**
     * 用户反馈
     */
    public static final String URL_SERVER_FEED_BACK = URL_SERVER_HOST + "/feedback";

    public static final String URL_SERVER_GET_FEELING_COUNT = URL_SERVER_HOST + API_PREFIX + "/feeling/count";

    /**
     * 更新用户信息,包括了userName,昵称等
     */
    public static final String URL_SERVER_UPDATE_USER_INFO = URL_SERVER_HOST + API_PREFIX + "/account/update";


    public static final String URL_SERVER_UPLOAD_USER_AVATAR = URL_SERVER_HOST + API_PREFIX + "/account/update_profile_image";


    public static final String URL_SERVER_BIND_ACCOUNT = URL_SERVER_HOST + API_PREFIX + "/account/bind";

    /**
     * 获取分类照片
     */
    public static final String URL_SERVER_CATEGORY_IMGS = URL_SERVER_HOST + API_PREFIX + "/uploaded/category_icons/";


    public static final String URL_SERVER_GET_ABOUT_INFO = URL_SERVER_HOST + API_PREFIX + "/about";

    public static final String URL_SERVER_GET_READ_ACTIVITY = URL_SERVER_HOST + API_PREFIX + "/read_activity/personal";

    public static final String URL_SERVER_RETWEET_LOG = URL_SERVER_HOST + API_PREFIX + "/highlight/create";

    public static final String URL_SERVER_VERSION_CHECK = URL_SERVER_HOST + API_PREFIX + "/appversion/check_for_update";

    /**
     * Appends the category id and ".png" to the category icon base. For example, id "7" gives the
     * host followed by "/api/uploaded/category_icons/7.png". The id is not encoded or checked, so
     * a null id produces "null.png".
     */
    public static String getCategoryPicUrl(String categoryID){
        String url = URL_SERVER_CATEGORY_IMGS + categoryID + ".png";
        ELog.d("分类图片:" + url);
        return url;
    }

    /**
     * Always the string "false". The media timeline and topic news requests send it as
     * fetch_content, whatever the caller's MediaTimelineParams holds.
     */
    public static final String IS_FETCH_CONTENT =  String.valueOf(false);

    /**
     * Sent as is_test by getSessionId. syncGetAccountId puts its own literal "false" instead.
     */
    public static final String IS_TEST = "false";


    /**
     * The API error code that BaseRequestFinishedListener.onError compares against before it
     * clears the stored DaguanSession.
     */
    public static final int SESSION_NOT_FOUND = 30;

    /**
     * isPostSuccess treats a response body as success only when it equals this empty string
     * exactly.
     */
    public static final String POST_RESULT_SUCCESS = "";

    /**
     * Returned by both newInstance overloads whenever it is non-null.
     */
    private static APIAgent agent;

    /**
     * Shared by every request from this agent. It sends them and receives the DaguanHandle through
     * auth().
     */
    private MyAQuery aq;

    /**
     * Passed into each DaguanHandle that httpGet and httpPost build.
     */
    private Context mContext;

    /**
     * Private, so callers obtain agents only through the newInstance overloads.
     */
    private APIAgent(MyAQuery aq, Context context) {
        this.aq = aq;
        mContext = context;
    }

    /**
     * Returns the static agent if one is set. Otherwise it builds an agent around a new MyAQuery
     * for the given context. Because the method is synchronized on the class, concurrent callers
     * cannot interleave the check.
     */
    public synchronized static APIAgent newInstance(Context context) {
        if (agent == null) {
            MyAQuery aq = new MyAQuery(context);
            return new APIAgent(aq, context);
        }
        return agent;
    }

    /**
     * Same as the other overload, but the new agent reuses the caller's MyAQuery instead of
     * creating one.
     */
    public synchronized static APIAgent newInstance(MyAQuery aq, Context context) {
        if (agent == null) {
            return new APIAgent(aq, context);
        }
        return agent;
    }


    /**
     * 获得详细列表的缩略图
     * @param relativePath
     * @return
     */
    public static String getThumbnail(String relativePath) {
        // Plain concatenation with no separator added, so relativePath should start with "/". For
        // example, "/img/a.jpg" becomes the host followed by "/img/a.jpg".
        return URL_SERVER_HOST + relativePath;
    }


    /**
     * Adapts AQuery's callback to OnRequestFinishedListener. It keeps the APIRequest so that the
     * listener, and the POST logging check, can see which request finished.
     */
    private class DefaultAjaxCallback extends AjaxCallback<String> {

        private final OnRequestFinishedListener onRequestFinishedListener;

        private final APIRequest request;

        public DefaultAjaxCallback(APIRequest request, OnRequestFinishedListener onRequestFinishedListener) {
            super();
            this.onRequestFinishedListener = onRequestFinishedListener;
            this.request = request;
        }

        @Override
        public void callback(String url, String jsonStr, AjaxStatus status) {
            // The super call runs first so AQuery's own callback handling still takes place before
            // the result is logged and dispatched.
            super.callback(url, jsonStr, status);
            int code = status.getCode();
            int source = status.getSource();
            // These four checks only log where AQuery took the result from: a cache file, the
            // datastore, the network or memory. They do not affect dispatch.
            if(AjaxStatus.FILE == source){
                ELog.d("数据结果从缓存文件中获取接口地址:\n" + url);
            }
            if(AjaxStatus.DATASTORE == source){
                ELog.d("数据结果从数据库中获取接口地址:\n" + url);
            }
            if(AjaxStatus.NETWORK == source){
                ELog.d("数据结果从网络获取接口地址:\n" + url);
            }
            if(AjaxStatus.MEMORY == source){
                ELog.d("数据结果从内存中获取接口地址:\n" + url);
            }

            // Only POST bodies are logged. Calling getMethod assumes the request was built with a
            // method set.
            if(jsonStr != null && request.getMethod().equals(APIRequest.HTTP_METHOD.POST)){
                ELog.d("post请求结果:" + jsonStr);
            }
            // Only exactly 200 counts as success. Any other code, including other 2xx codes, goes
            // to onError with the raw status, so the listener gets exactly one of the two calls.
            if (200 == code) {
                onRequestFinishedListener.onResponse(request, jsonStr, status);
            } else {
                onRequestFinishedListener.onError(status);
            }
        }


    }

    /**
     * Used by getSessionId. success runs after the new account and session are saved; fail runs if
     * either the register step or the create-session step errors.
     */
    public static interface GetSessionCallback {
        public void success();

        public void fail();
    }

    /**
     * httpRequest calls onRequest synchronously before sending. DefaultAjaxCallback later calls
     * either onResponse or onError, never both.
     */
    public static interface OnRequestFinishedListener {

        /**
         * Runs on the caller's thread before any network work starts, so it is the place to show
         * progress UI.
         */
        void onRequest(APIRequest request);

        /**
         * jsonStr is the raw response body, and status still carries AQuery's source and code.
         */
        void onResponse(APIRequest request, String jsonStr, AjaxStatus status);

        /**
         * status.getError() may hold a JSON body with an "error" field, which
         * BaseRequestFinishedListener parses.
         */
        void onError(AjaxStatus status);

    }

    /**
     * Default listener: it shows an optional LoadingDialog on request, dismisses it on response,
     * and on error clears the session if needed and then reports a network failure.
     */
    public static class BaseRequestFinishedListener implements OnRequestFinishedListener {

        /**
         * May be null, in which case progress is not shown and errors are reported with MyToast
         * instead of dialog text.
         */
        private LoadingDialog loadingDialog;

        public void setLoadingDialog(LoadingDialog loadingDialog) {
            this.loadingDialog = loadingDialog;
        }

        public BaseRequestFinishedListener() {
        }

        public BaseRequestFinishedListener(LoadingDialog loadingDialog) {
            this.loadingDialog = loadingDialog;
        }

        /**
         * Builds the dialog from a string resource with LoadingDialog.valueOf. The dialog is shown
         * in onRequest, not here.
         */
        public BaseRequestFinishedListener(Context context, int dialogTextResId) {
            this.loadingDialog = LoadingDialog.valueOf(context, dialogTextResId);
        }

        /**
         * Shows the dialog only if one was supplied through a constructor or setLoadingDialog.
         */
        @Override
        public void onRequest(APIRequest request) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }

        /**
         * Compares the body with POST_RESULT_SUCCESS, so only an empty body counts as success.
         * result must not be null, or equals cannot be called.
         */
        public boolean isPostSuccess(String result){
            return result.equals(POST_RESULT_SUCCESS);
        }
        /**
         * Dismisses the dialog but does not parse jsonStr. Subclasses call super and then handle
         * the body themselves.
         */
        @Override
        public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
            ELog.d("BaseRequestFinishedListener:onResponse=" + jsonStr);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        /**
         * Reads the error body as JSON with an "error" field, parses that field with APIError, and
         * on code 30 (SESSION_NOT_FOUND) clears the stored session. An error body that is not JSON
         * is only logged. The user-facing report below runs in every case.
         */
        @Override
        public void onError(AjaxStatus status) {
            String msg = status.getError();
            if(StringUtils.isNotEmpty(msg)){
                try {
                    // Throws JSONException if the error body is not a JSON object. The catch below
                    // logs it and continues to the network-error report.
                    JSONObject json = new JSONObject(msg);
                    String errorStr = json.optString("error");
                    if(StringUtils.isNotBlank(errorStr)){
                        APIError apiError = new APIError().parseJsonStr(errorStr);
                        // After this clear, DaguanSession.getSessionId is expected to be empty, so
                        // the next ensureSessionId call goes through syncGetSessionId again.
                        if(SESSION_NOT_FOUND == apiError.getCode()){
                            ELog.d("已经找不到这个session_id了,那就清除SESSION信息");
                            DaguanSession.clear();
                        }
                    }
                } catch (JSONException e) {
                    ELog.e(e.getMessage());
                }
            }
            // With a dialog, its text changes to the network error string, and the dialog is not
            // dismissed here. Without one, a toast is shown instead.
            if(loadingDialog != null){
                loadingDialog.setText(R.string.net_error);
            }else{
                MyToast.netError();
            }
        }

        public LoadingDialog getLoadingDialog() {
            return loadingDialog;
        }
    }

    /**
     * For pull-to-refresh screens. It toggles the BaseActivity top-bar loading indicator and ends
     * the list's refresh state on error.
     */
    public static abstract class ListViewRequestFinishedListener extends BaseRequestFinishedListener {

        private PullToRefreshListView pullToRefreshListView;
        private Activity activity;

        /**
         * activity must be a BaseActivity. The casts below throw ClassCastException otherwise.
         */
        public ListViewRequestFinishedListener(PullToRefreshListView pullToRefreshListView, Activity activity) {
            this.pullToRefreshListView = pullToRefreshListView;
            this.activity = activity;
        }

        /**
         * For subclasses to call once a response has been handled. It stops the pull-to-refresh
         * animation and hides the top-bar indicator unless the activity is finishing.
         */
        protected void completeRefresh() {
            pullToRefreshListView.onRefreshComplete();
            if (!activity.isFinishing()) {
                ((BaseActivity) activity).hideTopBarLoading();
            }
        }


        /**
         * Hides only the top-bar indicator. The refresh state stays on until a subclass calls
         * completeRefresh.
         */
        @Override
        public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
            if (!activity.isFinishing()) {
                ((BaseActivity) activity).hideTopBarLoading();
            }
        }

        /**
         * super shows the LoadingDialog if one was set through setLoadingDialog. The isFinishing
         * check keeps a closing activity's UI from being updated.
         */
        @Override
        public void onRequest(APIRequest request) {
            super.onRequest(request);
            if (!activity.isFinishing()) {
                ((BaseActivity) activity).showTopBarLoading();
            }

        }

        /**
         * Runs the base error handling first (session clearing and dialog or toast), then shows
         * the network error toast and ends the refresh.
         */
        @Override
        public void onError(AjaxStatus status) {
            super.onError(status);
            MyToast.netError();
            completeRefresh();
        }


    }


    /**
     * Fetches the about information over GET with the session id.
     */
    public void getAbout(OnRequestFinishedListener onRequestFinishedListener){
        APIParams params = new APIParams(URL_SERVER_GET_ABOUT_INFO, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);

    }


    /**
     * topicID is sent as subject_ids, and fetch_content is always "false" here.
     */
    public void getTopicNewsList(String topicID, OnRequestFinishedListener onRequestFinishedListener){
        APIParams params = new APIParams(URL_SERVER_GET_TOPIC_NEWS_LIST, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setParams("fetch_content", IS_FETCH_CONTENT);
        params.setParams("subject_ids", topicID);
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }



    public  void getTopicList(OnRequestFinishedListener onRequestFinishedListener){
        APIParams params = new APIParams(URL_SERVER_GET_TOPIC_LIST, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }


    /**
     * Sent as POST even though it only reads a count. The APIParams constructor without a method
     * is used for the POST endpoints.
     */
    public void getFeelingsCount(String newsId, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_GET_FEELING_COUNT);
        params.setSessionId();
        params.setParams("target_id", newsId);
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);
    }

    /**
     * A single news id is sent under the plural key target_ids.
     */
    public void getMyFeelings(String newsId, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_GET_MY_FEELINGS);
        params.setSessionId();
        params.setParams("target_ids", newsId);
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);
    }

    /**
     * The feeling is sent as the action string returned by face.getAction(). face must not be
     * null.
     */
    public void setFace(String newsId, Face face, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_SET_FEELING);
        params.setSessionId();
        params.setParams("target_id", newsId);
        params.setParams("action", face.getAction());
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);
    }


    /**
     * The whole map is serialized to one JSON string by JSONUtil.toJson and sent as order_map, for
     * example a column id mapped to its order number.
     */
    public void updateMyColumnsOrder(Map<String, Long> keyValueMap, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_UPDATE_MY_COLUMNS_ORDER);
        params.setSessionId();
        params.setParams("order_map", JSONUtil.toJson(keyValueMap));
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);
    }

    /**
     * duration goes out as its decimal string, for example 1500 becomes "1500". The unit is
     * whatever the caller measured.
     */
    public void readNews(String newsId, long duration, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_READ_NEWS);
        params.setSessionId();
        params.setParams("news_id", newsId);
        params.setParams("duration", String.valueOf(duration));
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);
    }

    /**
     * A GET carrying only the session id.
     */
    public void sessionNoop(OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_SESSION_NOOP, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /**
     * Sends the given sndaSessionId as session_id and does not add this app's own session id.
     */
    public void getSndaId(String sndaSessionId, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_GET_SNDA_ID, APIRequest.HTTP_METHOD.GET);
        params.setParams("session_id", sndaSessionId);
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /**
     * Adds OS and device type to the session id so the server can answer for this platform.
     */
    public void versionCheck(OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_VERSION_CHECK, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setOsType();
        params.setDeviceType();
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /**
     * 分享日志提交
     * @param newsId
     * @param content 分享的内容
     * @param platform 分享的平台
     */
    public void retweet(String newsId,String content,String platform){
        APIParams params = new APIParams(URL_SERVER_RETWEET_LOG);
        params.setSessionId();

        params.setParams("content",content);
        params.setParams("news_id",newsId);
        // offset and length are fixed at "0", and highlight_type is fixed at "20". The result goes
        // to a plain BaseRequestFinishedListener, so the caller gets no callback.
        params.setParams("offset","0");
        params.setParams("length","0");
        params.setParams("forward_type",platform);
        params.setParams("highlight_type", "20");
        httpRequest(params,APIRequest.httpPostRequest(),new BaseRequestFinishedListener());
    }
    /**
     * 上传用户头像
     *
     * @param picUri 上传图片的路径
     * @param onRequestFinishedListener
     */
    public void uploadUserAvatar(String picUri, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        // Uploads the image as a byte array under "image" over whatever method apiRequest
        // specifies.
        APIParams params = new APIParams(URL_SERVER_UPLOAD_USER_AVATAR);
        File file = new File(picUri);
        try {
            // Reads the whole file into memory. If the file is missing or unreadable, an
            // IOException skips the send and jumps to the catch.
            params.setParams("image", FileUtils.readFileToByteArray(file));
            params.setSessionId();
            httpRequest(params, apiRequest, onRequestFinishedListener);
        } catch (IOException e) {
            ELog.e("上传用户头像失败," + e.getMessage());
            // Calls onRequest and then onError with a fresh AjaxStatus, so the listener goes
            // through the same start-then-fail sequence as a failed network call.
            onRequestFinishedListener.onRequest(apiRequest);
            onRequestFinishedListener.onError(new AjaxStatus());
        }

    }

    /**
     * 更新用户信息
     *
     * @param screenName                昵称
     * @param description               描述
     * @param onRequestFinishedListener
     */
    public void updateUserInfo(String screenName, String description, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        // Unlike most endpoints, this one also calls setApiVersion on the params.
        APIParams params = new APIParams(URL_SERVER_UPDATE_USER_INFO);
        params.setParams("screen_name", screenName);
        params.setParams("description", description);
        params.setApiVersion();
        params.setSessionId();
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    public void bindAccount(String type, APIRequest apiRequest, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_BIND_ACCOUNT);
        // Reads the third-party login data saved for this type. The value returned must be
        // non-null before its getters are called.
        WeiboUserInfo weiboUserInfo = WeiboUserInfo.getSavedUserInfo(type);
        params.setParams("type", type);
        params.setParams("access_token", weiboUserInfo.getAccessToken());
        params.setParams("token_secret", weiboUserInfo.getTokenSecret());
        params.setParams("uid", String.valueOf(weiboUserInfo.getUserId()));
        params.setParams("screen_name", weiboUserInfo.getScreenName());
        params.setParams("profile_image_url", weiboUserInfo.getProfileImageUrl());
        params.setSessionId();
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * Fire-and-forget POST. The default listener only logs the response or shows the network
     * error.
     */
    public void feedback(String content) {
        APIParams params = new APIParams(URL_SERVER_FEED_BACK);
        params.setParams("content", content);
        params.setSessionId();
        httpRequest(params, APIRequest.httpPostRequest(), new BaseRequestFinishedListener());

    }

    /**
     * Fire-and-forget form of the overload below, fixed to POST with the default listener.
     */
    public void updateLastReadOrder(String columnId, String order) {
        APIParams params = new APIParams(URL_SERVER_UPDATE_LAST_READ_ORDER);
        params.setSessionId();
        params.setParams("column_id", columnId);
        params.setParams("order", order);
        httpRequest(params, APIRequest.httpPostRequest(), new BaseRequestFinishedListener());
    }


    /**
     * Same fields as the fire-and-forget form, but the caller chooses the request and listener.
     */
    public void updateLastReadOrder(String columnId, String order, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_UPDATE_LAST_READ_ORDER);
        params.setSessionId();
        params.setParams("column_id", columnId);
        params.setParams("order", order);
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * Sends the account id and session id, plus the value set by setSystemNano.
     */
    public void getAccountInfo(APIRequest apiRequest, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_ACCOUNT_INFO, APIRequest.HTTP_METHOD.GET);
        params.setAccountId();
        params.setSessionId();
        params.setSystemNano();
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * 给服务器传输所有栏目信息,来设置用户喜好
     */
    public void setPreferences() {
        setPreferences(APIRequest.httpPostRequest(), new BaseRequestFinishedListener());
    }

    /**
     * Sends everything ColumnPreferences.getAll() returns in one "preferences" field.
     */
    public void setPreferences(APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_SET_PREFERENCES);
        params.setSessionId();
        params.setParams("preferences", ColumnPreferences.getAll());
        httpRequest(params, apiRequest, onRequestFinishedListener);

    }

    /**
     * 同步获取栏目的新闻列表内容
     *
     * @param columnsId
     */
    public String getNewsListBlock(String columnsId) {
        // Synchronous: aq.sync blocks the calling thread until the response arrives. The result is
        // the raw body from the callback, with no status check and no listener.
        APIRequest.MediaTimelineParams mediaTimelineParams = new APIRequest.MediaTimelineParams();
        mediaTimelineParams.setColumnId(columnsId);
        // fetch_content follows the network type here: "true" on Wi-Fi and "false" otherwise. That
        // value is carried into the URL by getNewsListRefreshRequestUrl.
        mediaTimelineParams.setFetchContent(NetUtils.isWifi());
        String url = getNewsListRefreshRequestUrl(mediaTimelineParams);
        // Uses a bare AjaxCallback, so this call carries neither the version headers nor the
        // DaguanHandle that httpGet adds.
        AjaxCallback<String> cb = new AjaxCallback<String>();
        cb.url(url).type(String.class);
        aq.sync(cb);
        return cb.getResult();
    }

    /**
     * 加载最新的新闻列表
     *
     * @param columnsId                 栏目Id
     * @param onRequestFinishedListener 请求监听器
     */
    public void getNewsListRefreshRequest(String columnsId, OnRequestFinishedListener onRequestFinishedListener) {
        // Passes null for newer, older and count, leaving the paging choice to how APIParams and
        // the server treat missing values.
        getNewsListRefreshRequest(columnsId, null, null, null, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /**
     * 加载最新的新闻列表
     *
     * @param columnsId 栏目Id
     * @param newer     获取最新的新闻总数
     * @param onRequestFinishedListener
     */
    public void getNewsListRefreshRequest(String columnsId, String newer, String older, String count, APIRequest
            apiRequest, OnRequestFinishedListener onRequestFinishedListener) {
        // Copies the loose arguments into a MediaTimelineParams so that both callers share one
        // builder.
        APIRequest.MediaTimelineParams mediaTimelineParams = new APIRequest.MediaTimelineParams();
        mediaTimelineParams.setColumnId(columnsId);
        mediaTimelineParams.setNewer(newer);
        mediaTimelineParams.setOlder(older);
        mediaTimelineParams.setCount(count);
        getNewsListRefreshRequest(mediaTimelineParams, apiRequest, onRequestFinishedListener);
    }

    /**
     * Builds the media timeline GET with session and account ids and sends it through httpRequest.
     */
    public void getNewsListRefreshRequest(APIRequest.MediaTimelineParams
                                                  mediaTimelineParams, APIRequest apiRequest, OnRequestFinishedListener
                                                  onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_MEDIA_TIMELINE, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setAccountId();
        params.setParams("column_id", mediaTimelineParams.getColumnId());
        // Fixed to IS_FETCH_CONTENT ("false"), whereas getNewsListRefreshRequestUrl sends
        // mediaTimelineParams.isFetchContent().
        params.setParams("fetch_content", IS_FETCH_CONTENT);
        params.setParams("newer", mediaTimelineParams.getNewer());
        params.setParams("older", mediaTimelineParams.getOlder());
        params.setParams("count", mediaTimelineParams.getCount());
        httpRequest(params, apiRequest, onRequestFinishedListener);

    }


    /**
     * Builds the same parameters as the sending overload but returns the URL from getAPIUrl
     * instead of sending it. getNewsListBlock uses it for its synchronous fetch.
     */
    public String getNewsListRefreshRequestUrl(APIRequest.MediaTimelineParams
                                                       mediaTimelineParams) {
        APIParams params = new APIParams(URL_SERVER_MEDIA_TIMELINE, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setAccountId();
        params.setParams("column_id", mediaTimelineParams.getColumnId());
        // Turns the boolean into "true" or "false".
        params.setParams("fetch_content", String.valueOf(mediaTimelineParams.isFetchContent()));
        params.setParams("newer", mediaTimelineParams.getNewer());
        params.setParams("older", mediaTimelineParams.getOlder());
        params.setParams("count", mediaTimelineParams.getCount());
        return params.getAPIUrl();
    }

    /**
     * columnIds is passed straight through as column_ids. setSystemNano adds a value that
     * APIParams chooses.
     */
    public void getColumnInfo(APIRequest apiRequest, String columnIds, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_GET_COLUMN_INFO, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setParams("column_ids", columnIds);
        params.setSystemNano();
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    public void getTopNews(APIRequest apiRequest, OnRequestFinishedListener onRequestFinishedListener) {
        // Requests the column info for the literal column id "TOP_NEWS".
        getColumnInfo(apiRequest, "TOP_NEWS", onRequestFinishedListener);
    }

    /**
     * 获取新闻固定内容
     */
    public void getNewsContent(String newsIds, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        // Always asks for full content with fetch_content set to "true", unlike the timeline
        // requests.
        APIParams params = new APIParams(URL_SERVER_NEWS, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setParams("news_ids", newsIds);
        params.setParams("fetch_content", "true");
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * 获取栏目的分类
     *
     * @param apiRequest
     * @param onRequestFinishedListener
     */
    public void getCategoryList(APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        // GET for the column categories with only the session id.
        APIParams params = new APIParams(URL_SERVER_GET_COLUMN_CATEGORIES, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }


    /**
     * 刷新收藏新闻列表
     */
    public void refreshCollectNewsList(OnRequestFinishedListener onRequestFinishedListener) {
        // Always asks for the first page: offset 0 and count 25.
        APIParams params = new APIParams(URL_SERVER_GET_COLLECT_NEWS, APIRequest.HTTP_METHOD.GET);
        // Passes ints here, while most other calls pass strings. APIParams.setParams accepts both.
        params.setParams("offset", 0);
        params.setParams("count", 25);
        params.setSessionId();
        params.setSystemNano();
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /*
     * 获取收藏新闻列表
     */
    public void getCollectNewsList(APIParams.APIPages apiPages, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        // Paging comes from apiPages, so the page after the first 25 items would be offset 25 and
        // count 25.
        APIParams params = new APIParams(URL_SERVER_GET_COLLECT_NEWS, APIRequest.HTTP_METHOD.GET);
        params.setParams("offset", apiPages.getOffset());
        params.setParams("count", apiPages.getCount());
        params.setSessionId();
        params.setSystemNano();
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * The keyword is handed to APIParams unchanged.
     */
    public void searchColumnsList(String keyWord, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_COLUMNS_SEARCH, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setParams("keyword", keyWord);
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /**
     * type is sent as the status parameter.
     */
    public void getColumnsListByType(int type, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_GET_COLUMNS_LIST, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setParams("status", type);
        httpRequest(params, APIRequest.httpGetRequest(), onRequestFinishedListener);
    }

    /**
     * GET for the columns of one category.
     */
    public void getColumnsList(String categoryId, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_GET_COLUMNS, APIRequest.HTTP_METHOD.GET);
        params.setSessionId();
        params.setParams("category_id", categoryId);
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * Fire-and-forget subscribe over POST with the default listener.
     */
    public void subscribeColumn(String column_id) {
        subscribeColumn(column_id, APIRequest.httpPostRequest(), new BaseRequestFinishedListener());
    }

    public void subscribeColumn(String column_id, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_SUBSCRIBE_COLUMN);
        params.setSessionId();
        params.setParams("column_id", column_id);
        // Sends the current value of Columns.getMaxOrder() as the order, read at call time.
        params.setParams("order", String.valueOf(Columns.getMaxOrder()));
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    public void unSubscribeColumn(String column_id, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_UNSUBSCRIBE_COLUMN);
        params.setSessionId();
        params.setParams("column_id", column_id);
        httpRequest(params, apiRequest, onRequestFinishedListener);
    }

    /**
     * isSubscibed picks the endpoint. Only the subscribe path adds an order, taken from
     * Columns.getMaxOrder().
     */
    public void subscribeOrRemoveColumns(News news, boolean isSubscibed, OnRequestFinishedListener
            onRequestFinishedListener) {
        APIParams params;
        // When true, the subscribe endpoint is used; when false, the unsubscribe endpoint.
        if (isSubscibed) {
            params = new APIParams(URL_SERVER_SUBSCRIBE_COLUMN);
            params.setParams("order", String.valueOf(Columns.getMaxOrder()));
        } else {
            params = new APIParams(URL_SERVER_UNSUBSCRIBE_COLUMN);
        }
        params.setSessionId();
        params.setParams("column_id", news.getColumn_id());
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);
    }

    /**
     * isLiked picks the create or remove favorite endpoint. Both send the same news_id and session
     * id.
     */
    public void collectOrRemoveNews(News news, boolean isLiked, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params;
        if (isLiked) {
            params = new APIParams(URL_SERVER_COLLECT_NEWS);
        } else {
            params = new APIParams(URL_SERVER_REMOVE_COLLECT_NEWS);
        }
        params.setSessionId();
        params.setParams("news_id", news.getId());
        httpRequest(params, APIRequest.httpPostRequest(), onRequestFinishedListener);

    }

    /**
     * Same request as the isLiked branch of collectOrRemoveNews, but with a caller-chosen
     * APIRequest.
     */
    public void collectNews(String news_id, APIRequest apiRequest, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_COLLECT_NEWS);
        params.setSessionId();
        params.setParams("news_id", news_id);
        httpRequest(params, apiRequest, onRequestFinishedListener);

    }

    /**
     * Same request as the removal branch of collectOrRemoveNews, but with a caller-chosen
     * APIRequest.
     */
    public void removeCollectNews(String news_id, APIRequest apiRequest, OnRequestFinishedListener onRequestFinishedListener) {
        APIParams params = new APIParams(URL_SERVER_REMOVE_COLLECT_NEWS);
        params.setSessionId();
        params.setParams("news_id", news_id);
        httpRequest(params, apiRequest, onRequestFinishedListener);

    }

    /**
     * Single entry point for asynchronous requests: the listener is notified first, then the
     * method on apiRequest decides the sending path.
     */
    private void httpRequest(APIParams apiParams, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {
        // Runs before dispatch, even for a method this code does not route. For any method other
        // than GET or POST, nothing is sent and no completion callback follows.
        onRequestFinishedListener.onRequest(apiRequest);
        APIRequest.HTTP_METHOD method = apiRequest.getMethod();
        // The two checks are separate ifs, but a method equals at most one of them, so at most one
        // request is sent.
        if (APIRequest.HTTP_METHOD.GET.equals(method)) {
            httpGet(apiParams, apiRequest.getPolicy(), apiRequest, onRequestFinishedListener);
        }
        // POST takes no data policy. Only httpGet passes apiRequest.getPolicy().
        if (APIRequest.HTTP_METHOD.POST.equals(method)) {
            httpPost(apiParams, apiRequest, onRequestFinishedListener);
        }
    }

    /**
     * 访问签名时,需要增加的Header
     *
     * @param baseParams
     * @param onRequestFinishedListener
     */
    private void httpGet(APIParams baseParams, APIGetDataPolicy apiGetDataPolicy, APIRequest apiRequest, OnRequestFinishedListener onRequestFinishedListener) {

        // The wrapper is created per request, so each listener receives only its own outcome.
        DefaultAjaxCallback defaultAjaxCallback = new DefaultAjaxCallback(apiRequest, onRequestFinishedListener);

        // The handle gets the params, the callback, aq and the context, and is installed with
        // aq.auth below.
        DaguanHandle h = new DaguanHandle(baseParams, defaultAjaxCallback, aq, mContext);

        // For GET, every parameter is carried in this URL, so null is passed as the params map
        // below.
        String url = baseParams.getAPIUrl();
        // The headers must be set on the callback before dispatch so they go out with the request.
        defaultAjaxCallback.header(API_VERSION_KEY, API_VERSION);
        defaultAjaxCallback.header(APP_VERSION_KEY, APP_VERSION);
        // apiGetDataPolicy decides how the data may be taken. The callback logs whether the result
        // came from file, datastore, network or memory.
        aq.auth(h).getData(url, null, String.class, defaultAjaxCallback, apiGetDataPolicy);

    }


    /**
     * 访问签名时,需要增加的Header
     *
     * @param baseParams
     * @param onRequestFinishedListener
     */
    private void httpPost(APIParams baseParams, APIRequest apiRequest, OnRequestFinishedListener
            onRequestFinishedListener) {

        // Same setup as httpGet, but the params travel as a map in the request body instead of the
        // URL.
        DefaultAjaxCallback defaultAjaxCallback = new DefaultAjaxCallback(apiRequest, onRequestFinishedListener);

        DaguanHandle h = new DaguanHandle(baseParams, defaultAjaxCallback, aq, mContext);

        // The same map is passed to getData below and logged key by key.
        Map<String, Object> params = baseParams.getParams();

        // only the keys are logged, the values may hold tokens and signatures
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ELog.d("post参数:" + "key=" + key);
        }
        // Same two version headers as httpGet.
        defaultAjaxCallback.header(API_VERSION_KEY, API_VERSION);
        defaultAjaxCallback.header(APP_VERSION_KEY, APP_VERSION);
        // The params map becomes the POST body. getAPIUrl here supplies only the endpoint.
        aq.auth(h).getData(baseParams.getAPIUrl(), baseParams.getParams(), String.class,
                defaultAjaxCallback);
    }

    /**
     * Blocking setup that fills in missing ids in order: device id, then account id, then session
     * id. Each step is skipped if its value is already stored. Nothing happens when NetUtils
     * reports no network.
     */
    public static void ensureSessionId(MyAQuery aq) {
        // With no network, all three steps are skipped and stored values stay unchanged.
        if (NetUtils.isAvailable()) {
            if (StringUtils.isEmpty(Device.getDeviceId())) {
                ELog.d("正在获取devices_id...");
                syncGetDeviceId(aq);
            }

            // This must run after the device step and before the session step, because
            // syncGetSessionId reads both the stored device id and the stored account id.
            if (StringUtils.isEmpty(Account.getAccountId())) {
                ELog.d("正在获取account_id...");
                syncGetAccountId(aq);
            }

            // An empty session id here can come from DaguanSession.clear() after a code 30 error,
            // which makes this step create a new session.
            if (StringUtils.isEmpty(DaguanSession.getSessionId())) {
                ELog.d("正在获取session_id...");
                syncGetSessionId(aq);
            }
            ELog.d("deviceId:" + Device.getDeviceId() + ",accountId:" + Account.getAccountId());
        }
    }


    /**
     * Asynchronous version of the account and session setup. It registers a new account, then
     * creates a session for that account, and replaces the stored account and session only after
     * both calls succeed.
     */
    public void getSessionId(final GetSessionCallback callback) {
        APIParams params = new APIParams(URL_SERVER_ACCOUNT_REGISTER);
        params.setSystemNano();
        params.setParams("is_test", IS_TEST);
        // First step: POST to account register. Its onResponse starts the second step, so the two
        // calls always run in sequence.
        httpRequest(params, APIRequest.httpPostRequest(), new BaseRequestFinishedListener() {

            @Override
            public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                super.onResponse(request, jsonStr, status);
                // The parsed account is held in a final local so that the nested listener can save
                // it later. It is not stored yet, so a failure in step two leaves the old account
                // in place.
                final Account account = Account.parseAccountId(jsonStr);
                String timestamp = String.valueOf(System.currentTimeMillis());
                APIParams params = new APIParams(APIAgent.URL_SERVER_CREATE_SESSION);
                params.setDeviceId();
                // The account id comes from this response rather than from the stored Account,
                // which still holds the old one at this point.
                params.setParams("account_id", account.getId());
                params.setTimestamp(timestamp);
                // The timestamp and account id are signed together, and the same timestamp is sent
                // with setTimestamp, so both values must come from this one request.
                params.setSignature(timestamp, account.getId());
                params.setSignatureMethod();
                params.setAppId();
                params.setAppVersion();
                // Second step: create session, sent through the enclosing agent's httpRequest with
                // its own listener.
                APIAgent.this.httpRequest(params, APIRequest.httpPostRequest(), new BaseRequestFinishedListener() {
                    @Override
                    public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
                        super.onResponse(request, jsonStr, status);
                        ELog.d("清除老的账号信息和session_id,并且保存新的");
                        // Clears the old account and session first and then saves the new pair, so
                        // the stored account and session always belong together.
                        Account.clear();
                        DaguanSession.clear();
                        Account.saveAccount(account);
                        DaguanSession session = DaguanSession.parseSessionId(jsonStr);
                        DaguanSession.saveSession(session);
                        // Runs only after both new values are saved, so the callback can read them
                        // right away.
                        callback.success();
                    }

                    // Create-session failed. The base handler reports the error, and the callback
                    // gets fail.
                    @Override
                    public void onError(AjaxStatus status) {
                        super.onError(status);
                        callback.fail();
                    }
                });
            }

            // Account registration failed, so step two is never sent.
            @Override
            public void onError(AjaxStatus status) {
                super.onError(status);
                callback.fail();
            }
        });

    }

    /**
     * Blocks until the device register response arrives, then parses and saves it through Device.
     * A parse failure is logged, and no device id is saved.
     */
    private static void syncGetDeviceId(MyAQuery aq) {
        APIParams params = new APIParams(URL_SERVER_DEVICE_REGISTER);
        // APIParams is used only to assemble the field map. The URL is set directly on the
        // callback and no DaguanHandle is attached.
        params.setSystemNano();
        params.setParams("device_type", android.os.Build.MODEL);
        params.setParams("os_type", "Android " + android.os.Build.VERSION.RELEASE);
        // Reads the device id through ResourceReader using the application object, so
        // ReaderApplication.mApp must already be set.
        params.setParams("device_uuid", ResourceReader.readDeviceId(ReaderApplication.mApp));
        AjaxCallback<String> cb = new AjaxCallback<String>();
        // The field map becomes the POST body of this synchronous call.
        cb.url(URL_SERVER_DEVICE_REGISTER)
                .params(params.getParams())
                .type(String.class);
        cb.header(API_VERSION_KEY, API_VERSION);
        cb.header(APP_VERSION_KEY, APP_VERSION);
        // aq.sync blocks until the call completes, so this method must not run where blocking is a
        // problem.
        aq.sync(cb);
        String jsonStr = cb.getResult();
        Device device = new Device();
        // fastjson's JSONException is caught here because Device parses with fastjson, unlike the
        // org.json parsing elsewhere in this file.
        try {
            device.parseJsonStr(jsonStr).save(jsonStr);
        } catch (com.alibaba.fastjson.JSONException e) {
            ELog.e(e.getMessage());
        }
    }

    /**
     * Static and mutable: syncGetAccountId rewrites both entries on every call, and other code can
     * also change the map.
     */
    public static Map<String, String> ACCOUNT_REGISTER_PARAMS = new HashMap<String, String>();

    private static void syncGetAccountId(MyAQuery aq) {
        AjaxCallback<String> cb = new AjaxCallback<String>();
        // Overwrites the previous values, so each call sends exactly these two entries unless
        // other code has added more.
        ACCOUNT_REGISTER_PARAMS.put("is_test", "false");
        // A fresh System.nanoTime() value, so no two registration requests carry the same
        // parameter set.
        ACCOUNT_REGISTER_PARAMS.put("RANDOM_TIME", String.valueOf(System.nanoTime()));
        cb.url(URL_SERVER_ACCOUNT_REGISTER)
                .params(ACCOUNT_REGISTER_PARAMS)
                .type(String.class);
        cb.header(API_VERSION_KEY, API_VERSION);
        cb.header(APP_VERSION_KEY, APP_VERSION);
        aq.sync(cb);
        String jsonStr = cb.getResult();
        // A null result (no response body) leaves the stored account untouched, so ensureSessionId
        // will try again next time.
        if (jsonStr != null) {
            Account account = Account.parseAccountId(jsonStr);
            Account.saveAccount(account);
        }
    }


    /**
     * Blocks while creating a session for the stored device and account ids. A new session is
     * saved only when the response holds a non-empty session_id.
     */
    private static void syncGetSessionId(MyAQuery aq) {
        // One timestamp is shared by setTimestamp and setSignature, so the signed value matches
        // the value that is sent.
        String timestamp = String.valueOf(System.currentTimeMillis());
        APIParams params = new APIParams(APIAgent.URL_SERVER_CREATE_SESSION);
        params.setDeviceId();
        params.setAccountId();
        params.setTimestamp(timestamp);
        // Signs with the account id stored by the previous step. If that step failed, the value
        // read here is whatever Account.getAccountId returns.
        params.setSignature(timestamp, Account.getAccountId());
        params.setSignatureMethod();
        params.setAppId();
        params.setAppVersion();
        AjaxCallback<String> cb = new AjaxCallback<String>();
        // Plain synchronous call with the version headers and no DaguanHandle, like the other sync
        // methods.
        cb.url(URL_SERVER_CREATE_SESSION)
                .params(params.getParams())
                .type(String.class);
        cb.header(API_VERSION_KEY, API_VERSION);
        cb.header(APP_VERSION_KEY, APP_VERSION);
        // Blocks the calling thread until the create-session response arrives.
        aq.sync(cb);
        String jsonStr = cb.getResult();
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // Checks session_id with org.json first, so an error body without that field does
                // not overwrite the stored session. Invalid JSON is only logged.
                if (StringUtils.isNotEmpty(json.optString("session_id"))) {
                    DaguanSession daguanSession = DaguanSession.parseSessionId(jsonStr);
                    DaguanSession.saveSession(daguanSession);
                }
            } catch (JSONException e) {
                ELog.e(e.getMessage());
            }
        }
    }


}
