/*
 * Base for the app's activities: onCreate builds the shared MyAQuery, APIAgent and ORMLite
 * DataHelper that subclasses use, and hides the action bar so the layout's own top bar is shown
 * instead. The lifecycle methods keep the Umeng and EasyTracker sessions paired. Subclasses call
 * the init and hide helpers after setting their layout, since those look views up by id and skip
 * any the layout lacks. List screens pass a PullToRefreshListView, an APIRequest and an adapter to
 * initPullToRefreshListView, which routes pulls to the overridable refreshListView and
 * fetchListView hooks; completeListViewRefresh ends the loading state. Other helpers wrap keyboard
 * control, slide transitions, cache sizing and starting and stopping the app's services.
 */
package com.renvanex.reader.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.adapter.BaseListAdapter;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.PretendNetTask;
import com.renvanex.reader.databases.DataHelper;
import com.renvanex.reader.service.AppStatusService;
import com.renvanex.reader.service.AppUpgradeService;
import com.renvanex.reader.service.SessionService;
import com.renvanex.reader.utils.ELog;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

public class BaseActivity extends SherlockFragmentActivity {

    /**
     * Created in onCreate, so these are null until super.onCreate has run; aq is also the view
     * helper the button init methods use.
     */
    protected MyAQuery aq;
    protected APIAgent agent;
    /**
     * Obtained from OpenHelperManager, which counts references; onDestroy releases it once and
     * nulls the field so the count stays balanced.
     */
    protected DataHelper dataHelper;

    /**
     * Top bar views are filled in by the init methods, and each stays null if the layout has no
     * view with the matching id.
     */
    protected ImageButton backBtn;
    protected ImageButton refreshBtn;
    protected Button rightBtn;
    protected Button leftBtn;

    protected TextView topBarTitle;

    /**
     * The double-back window in milliseconds, and the time of the last press that showed the hint;
     * touchTime starts at 0, so the first press only ever shows the hint.
     */
    long waitTime = 2000;
    long touchTime = 0;

    /**
     * Exits on a second call within waitTime. Example: a call at t=10000 differs from touchTime 0
     * by 10000, which is at least 2000, so it shows the twice_back toast and stores 10000; a call
     * at t=11500 differs by 1500, so the activity finishes and AppStatusService is stopped. A gap
     * of exactly 2000 counts as too slow and only resets the window.
     */
    protected void quitApp() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            MyToast.toast(getSelf(), R.string.twice_back);
            touchTime = currentTime;
        } else {
            finish();
            stopAppStatusService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 友盟统计错误报告
         */
        MobclickAgent.onError(this);
        aq = new MyAQuery(this);
        // The agent is built from aq, so aq must be created first.
        agent = APIAgent.newInstance(aq, getSelf());
        dataHelper = OpenHelperManager.getHelper(this, DataHelper.class);
        // The action bar starts hidden; showActionBar or setTitle bring it back.
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with onPause; subclasses overriding either method must
        // call super to keep the pair intact.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EasyTracker activity tracking, paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard and the nulling make sure the helper obtained in onCreate is released only
        // once.
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();
            dataHelper = null;
        }
    }

    protected void setTopBarTitle(String title) {
        // Looked up on every call, so it works with whichever layout the subclass set; without a
        // header_title view the call does nothing.
        topBarTitle = (TextView) findViewById(R.id.header_title);
        if (topBarTitle != null) {
            topBarTitle.setText(title);
        }
    }

    protected void initBackBtn() {
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        if (backBtn != null) {
            // Makes the back button visible and wires it to FinishOnClickListener, so a click
            // finishes the activity.
            aq.id(backBtn).visible().clicked(new FinishOnClickListener());
        }
    }

    /**
     * Same as the method above, but runs a caller-supplied click action instead of finishing.
     */
    protected void initBackBtn(View.OnClickListener listener) {
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        if (backBtn != null) {
            aq.id(backBtn).visible().clicked(listener);
        }
    }

    protected void initRefreshBtn(View.OnClickListener listener) {
        refreshBtn = (ImageButton) findViewById(R.id.btn_refresh);
        if (refreshBtn != null) {
            aq.id(refreshBtn).visible().clicked(listener);
        }
    }

    /**
     * btnName is a string resource id used as the button label; initRightBtn works the same way
     * for the right button.
     */
    protected void initLeftBtn(int btnName, View.OnClickListener listener) {
        leftBtn = (Button) findViewById(R.id.btn_left);
        if (leftBtn != null) {
            aq.id(leftBtn).text(btnName).visible().clicked(listener);
        }
    }

    protected void initRightBtn(int btnName, View.OnClickListener listener) {
        rightBtn = (Button) findViewById(R.id.btn_right);
        if (rightBtn != null) {
            aq.id(rightBtn).text(btnName).visible().clicked(listener);
        }
    }

    protected void hideBackBtn() {
        // gone removes the button from layout space as well as hiding it.
        aq.id(R.id.btn_back).gone();
    }

    protected void hideRightBtn() {
        aq.id(R.id.btn_right).gone();
    }

    /**
     * 设置顶部条刷新动画
     */
    public void showTopBarLoading() {
        // Swaps the refresh icon for the progressbar drawable and starts it, so the drawable must
        // be an AnimationDrawable for the cast to succeed; hideTopBarLoading puts the selector
        // icon back in its place.
        refreshBtn = (ImageButton) findViewById(R.id.btn_refresh);
        if (refreshBtn != null) {
            refreshBtn.setImageResource(R.drawable.progressbar);
            AnimationDrawable anim = (AnimationDrawable) refreshBtn.getDrawable();
            anim.start();
        }
    }

    public void showActionBar(int resId) {
        showActionBar(getResources().getString(resId));
    }

    public void showActionBar(String title) {
        getSupportActionBar().show();
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true for every item, so all menu selections stop here; only the action bar home/up
     * item has an effect, which is to finish the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public void hideTopBarLoading() {
        // Only acts on a refresh button already found by initRefreshBtn or showTopBarLoading.
        if (refreshBtn != null) {
            refreshBtn.setImageResource(R.drawable.refresh_btn_selector);
        }
    }

    protected void setTopBarTitle(int resId) {
        setTopBarTitle(getResources().getString(resId));
    }

    /**
     * An overload of Activity.setTitle(CharSequence): calls passing a String resolve here and also
     * show the action bar with home as up, so the up item reaches onOptionsItemSelected.
     */
    protected void setTitle(String title) {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /**
     * The public overloads choose only the pull mode: DISABLED for a plain list, PULL_FROM_START
     * for pull-down refresh only, and BOTH for refresh plus pull-up loading; only the last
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
     * Shared setup: sets the mode, hides the indicator, wires pulls to the hooks, attaches the
     * adapter to the inner ListView and removes the loading drawable from the labels.
     */
    private <T> void initPullToRefreshListView(Mode mode, final PullToRefreshListView pullToRefreshListView,
                                               final APIRequest request, BaseListAdapter<T> adapter,
                                               final PullToRefreshListViewUtils lastUpdateTime) {
        pullToRefreshListView.setMode(mode);
        pullToRefreshListView.setShowIndicator(false);


        // The time is shown once at setup and again on each pull-down that has a network, through
        // the overridable showLastUpdateTime hook.
        if (lastUpdateTime != null) {
            showLastUpdateTime(pullToRefreshListView, lastUpdateTime);
        }
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reaches refreshListView only when the network is up; otherwise a toast
                // is shown and the spinner is stopped.
                if (isNetAvailable()) {
                    if (lastUpdateTime != null) {
                        showLastUpdateTime(pullToRefreshListView, lastUpdateTime);
                    }
                    refreshListView(request);
                } else {
                    MyToast.netError();
                    // Posted rather than called directly, so onRefreshComplete runs after this
                    // listener callback has returned.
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
                // Pull-up has no network check, so fetchListView has to deal with being offline.
                fetchListView(request);
            }
        });
        ListView actualListView = pullToRefreshListView.getRefreshableView();

        actualListView.setAdapter(adapter);

        // The two true arguments select both the start and the end loading layouts.
        ILoadingLayout loadingLabels = pullToRefreshListView.getLoadingLayoutProxy(true, true);
        loadingLabels.setLoadingDrawable(null);
    }

    /**
     * Empty hooks for subclasses; the base class does nothing with the time holder.
     */
    protected void showLastUpdateTime(PullToRefreshBase<?> pullToRefreshListView,
                                      PullToRefreshListViewUtils lastUpdateTime) {
    }

    protected void updateLastUpdateTime(PullToRefreshBase<?> pullToRefreshListView,
                                        PullToRefreshListViewUtils lastUpdateTime) {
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
     * Empty hooks: refreshListView is called on pull-down and fetchListView on pull-up; subclasses
     * load data here and then call completeListViewRefresh.
     */
    protected void refreshListView(final APIRequest request) {
    }

    protected void fetchListView(APIRequest request) {
    }

    protected void toast(String text) {
        MyToast.toast(getSelf(), text);
    }

    /**
     * Adds the internal cache size to the app cache directory size and returns a display string.
     * The second directory is counted only if it exists and differs from getCacheDir, so the same
     * folder is never counted twice. Example: 1048576 + 2097152 bytes gives 3145728, which
     * byteCountToDisplaySize shows as 3 MB, rounded down to whole units.
     */
    protected String getCacheSize() {
        File cacheDir = getCacheDir();
        File appCacheDir = ReaderApplication.getAppCacheDir();
        String fileSize;
        if (appCacheDir.exists() && !cacheDir.equals(appCacheDir)) {
        	long cacheFileSize = FileUtils.sizeOfDirectory(cacheDir);
        	long sdCacheFileSize = FileUtils.sizeOfDirectory(appCacheDir);
        	
        	ELog.d("本机内存:"+cacheFileSize +",SD卡内存:"+sdCacheFileSize);
        	
            fileSize = FileUtils.byteCountToDisplaySize(cacheFileSize + sdCacheFileSize);  
            
        }else {
        	long cacheFileSize = FileUtils.sizeOfDirectory(cacheDir); //计算内部缓存大小
        	fileSize = FileUtils.byteCountToDisplaySize(cacheFileSize);  
		}
        return fileSize;
    }

    /**
     * 标准返回
     */
    public class FinishOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * On RESULT_OK for request code 9, this passes the same result code and data on to this
     * activity's own caller and finishes, so the result travels one more step back; other results
     * only reach super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 9:
                        setResult(resultCode, data);
                        finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示输入法
     */
    protected void showSoftInput(final EditText input) {
        // The focus and keyboard calls run inside the doTask callback of a PretendNetTask built
        // with 500, not directly in this method.
        new PretendNetTask(PretendNetTask.DEFAULT_DELAY_TIME) {
            @Override
            protected void doTask() {
                // Focusable flags are set first, because requestFocus does nothing on a view that
                // cannot take focus.
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input, 0);
            }
        }.execute();
    }

    /**
     * 隐藏软键盘
     */
    protected void collapseSoftInputMethod(final EditText input) {
        new PretendNetTask(PretendNetTask.DEFAULT_DELAY_TIME) {
            @Override
            protected void doTask() {
                // Uses the activity's input method service and the field's window token, and a
                // view only has a token while it is attached.
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }.execute();
    }

    /*-----------------------------切换页面--------------------------------*/

    protected void startActivityInFromRight(Intent intent) {
        startActivity(intent);
        // overridePendingTransition comes right after the start call so the slide applies to that
        // transition.
        startInFromRightAnim();
    }

    protected void startForResultInFromRight(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        startInFromRightAnim();
    }

    protected void startInFromRightAnim() {
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    protected void startActivityInFromLeft(Intent intent) {
        startActivity(intent);
        startInFromLeftAnim();
    }

    protected void startForResultInFromLeft(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        startInFromLeftAnim();
    }

    protected void startInFromLeftAnim() {
        overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
    }

    protected void registerBroadcastReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Registers on this activity for a single action; the caller is responsible for
        // unregistering the receiver before the activity is destroyed.
        registerReceiver(receiver, filter);
    }

    /**
     * 完成列表刷新
     *
     * @param pullToRefreshListView
     */
    protected void completeListViewRefresh(PullToRefreshListView pullToRefreshListView) {
        // Always stops the list spinner; the top bar icon is reset only while the activity is not
        // finishing.
        pullToRefreshListView.onRefreshComplete();
        if (!isFinishing()) {
            hideTopBarLoading();
        }
    }

    /**
     * 启动应用更新服务
     *
     * @param downloadUrl 升级包所在地址
     */
    protected void startDownloadApk(String downloadUrl) {
        Intent intent = new Intent(getSelf(), AppUpgradeService.class);
        // The download address reaches AppUpgradeService under the extra key downloadUrl.
        intent.putExtra("downloadUrl", downloadUrl);
        startService(intent);
    }

    /**
     * 开启应用前后台状态检测
     */
    protected void startAppStatusService() {
        ELog.d("启动应用前后台状态检测SERVICE...");
        Intent intent = new Intent(getSelf(), AppStatusService.class);
        startService(intent);
    }

    /**
     * 关闭应用前后台状态检测
     */
    private void stopAppStatusService() {
        // Private, so it is reached only through quitApp and stopAllService.
        ELog.d("关闭应用前后台状态检测SERVICE...");
        Intent intent = new Intent(getSelf(), AppStatusService.class);
        stopService(intent);
    }

    protected void startSessionService() {
        ELog.d("启动SESSION_SERVICE...");
        Intent intent = new Intent(getSelf(), SessionService.class);
        startService(intent);
    }

    private void stopSessionService() {
        // Private, so the session service is stopped only through stopAllService.
        ELog.d("关闭SESSION_SERVICE...");
        Intent intent = new Intent(getSelf(), SessionService.class);
        stopService(intent);
    }

    protected void stopAllService() {
        // Stops both services that startAppStatusService and startSessionService start.
        stopAppStatusService();
        stopSessionService();
    }

    public class UpgradeAppBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The path comes from the broadcast extra; if it is absent, new File(null) in install
            // throws, so senders must always supply it.
            String apkFilePath=intent.getStringExtra("UPGRADE_APP_PATH");
            install(apkFilePath);
        }
    }
    
    public void install(String apkFilePath) {
        installApk(new File(apkFilePath));
    }
    
    protected void installApk(File apkfile) {
        // Both the download path and the broadcast path end here, so this check is the single gate
        // before the system installer is launched; a missing file or a signature mismatch is only
        // logged.
        if (apkfile.exists() && isSignedLikeThisApp(apkfile)) {
            Uri uri = Uri.fromFile(apkfile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            ELog.d("APK rejected:" + apkfile);
        }
    }

    /**
     * Accepts an APK only if its package name matches this app and its signer set equals the
     * installed app's, compared as sets so signer order does not matter. Any exception, a null
     * archive, or an empty signature array yields false, so callers treat "unreadable" the same as
     * "foreign".
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Set equality means an extra or missing signer on either side rejects the archive,
            // not just a different first signer.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The single source of the Context passed to helpers; BaseFragment's version returns its host
     * activity instead.
     */
    protected Activity getSelf() {
        return this;
    }
}
