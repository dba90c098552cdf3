/*
 * Logs in with the mobile number in the background. runInBackground takes RequestLock and calls
 * doLogin. doLogin checks the app key, permissions and network. It then either logs in through a
 * stored SMS record or makes sure a uuid exists, sending it by SMS the first time, and polls
 * queryLogin while the server reports a pending code. reportResult and reportFailure release the
 * lock, close the dialog and post the outcome to the main thread. TimingRecord fields collected
 * along the way are retagged and saved in handleResult.
 */
package com.quararex.woa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.MobileLoginCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobileLoginTask extends BaseTask {

    private Context context;
    private boolean autoFlag;
    private String extParam;
    MobileLoginCallBack callBack;
    private boolean showDialog;
    private Handler handler;
    private TimingRecord callStat = null;
    private TimingRecord guidLookupStat = null;
    private TimingRecord loginStat = null;
    
    private TimingRecord guidFetchStat = null;
    private TimingRecord smsSendStat = null;
    private TimingRecord loginPollStat = null;
    private TimingRecord autoLoginStat = null;
    private TimingRecord extraStat1 = null;
    private TimingRecord extraStat2 = null;
    private TimingRecord unusedStat = null;
    private TimingRecord reservedStat = null;
    private boolean locked;

    public MobileLoginTask(Context context, MobileLoginCallBack callBack, boolean showDialog,
            String extParam) {
        this.context = context;
        this.callBack = callBack;
        this.showDialog = showDialog;
        this.extParam = extParam;
        // The handler is on the main looper, so the notifiers run on the UI thread even though
        // reportResult and reportFailure are called from the background thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void reportFailure(Context context, int loginStat,String message){
        // This releases the lock without checking locked. The only shown caller is performLogin,
        // which runs only after the lock has been taken.
        RequestLock.unlock();
        
        if (showDialog) {
            LoginState.dismissProgress();
        }
        // The code is posted whatever it is, including 0.
        handler.post(new GuidLoginNotifier(this, loginStat, message));
        //打点入库
        if(LoginState.statusCode != 15){
        	long timing = new Date().getTime() - LoginState.lastLoginTime.getTime();
			callStat = new TimingRecord(this.context, 33, "0",  LoginState.lastLoginTime.getTime(), loginStat, timing, 1, StringUtil.truncateForLog(message));
        }
    }

    /**
     * An empty errMsg is replaced by the status text for the code.
     */
    private void reportResult(Context context, int loginStat, String guid,String sessionId,String errMsg){
    	if(StringUtil.isBlank(errMsg)){
		errMsg = OpenAPI.getStatusText(loginStat);
    	}
		if (locked) RequestLock.unlock();
        
        if (showDialog) {
            LoginState.dismissProgress();
        }
        String desc = null;
        // Only a zero code leads to LoginApi.login with the guid and session. The success notifier
        // then gets login's own code, and desc only when that code is 0.
        if (loginStat == 0) {
            ResultStatus rstatus = LoginApi.login(context, guid, sessionId,true);
            int code = rstatus.code;
            String statusText = OpenAPI.getStatusText(code);
            if(code == 0){
            	desc = rstatus.message;
            }
            handler.post(new LoginSuccessNotifier(this, code, statusText, desc));
        } else {
            handler.post(new LoginFailureNotifier(this, loginStat, errMsg));
        }
        if(LoginState.statusCode != 15){
        	long timing = new Date().getTime() - LoginState.lastLoginTime.getTime();
        	// autoFlag chooses a type 35 record in autoLoginStat over a type 30 record in the
        	// this.loginStat field, which is not the int argument of the same name.
        	if(autoFlag){
        		autoLoginStat = new TimingRecord(this.context, 35, "0", LoginState.lastLoginTime.getTime(), loginStat, timing, 0, StringUtil.truncateForLog(desc));
        	}else{
        		this.loginStat = new TimingRecord(this.context, 30, "0", LoginState.lastLoginTime.getTime(), loginStat, timing, 0, StringUtil.truncateForLog(desc));
        	}
        }
    
    }
    
    //更新打点类型
    private void updateStat(TimingRecord stat){
    	// When statusCode is 15, records are moved to type 15. A type 30 record gets "03" added to
    	// its step and any other type gets "05". For example, type 30 step "150" becomes type 15
    	// step "15003", and type 33 step "120" becomes "12005".
    	if(stat != null && LoginState.statusCode == 15){
    		if(stat.getType() == 30){
    			stat.setStep(stat.getStep() + "03");
    		}else{
    			stat.setStep(stat.getStep() + "05");
    		}
    		stat.setType(15);
    	}
    }

    /**
     * guidLogin is timed as type 33 step "120". Its code then goes to reportFailure whether or not
     * it is 0.
     */
    private void performLogin(String guid, String sessionId){
    	Stopwatch timing_s = Stopwatch.create().start();
		ResultStatus rstatus = LoginApi.guidLogin(context,  guid, sessionId);
		timing_s.stop();
		String desc = null;
		if (rstatus.code == 0) {
            desc = rstatus.message;
        }
		guidLookupStat = new TimingRecord(context, 33, "120", timing_s.getStartTime(), rstatus.code, timing_s.getElapsed(), 1, StringUtil.truncateForLog(desc));
		reportFailure(context, rstatus.code, desc);
    }
    
    private int doLogin() {
    	int loginStat = 0;
		// Each failed check reports through reportResult at once and skips the login steps.
		if (StringUtil.isBlank(SessionStore.getAppKey(context))) {
			loginStat = -10801004;
			reportResult(context, loginStat, null, null,null);
		} else if (!EnvChecker.hasPermissions(context)) {
			loginStat = -10801013;
			reportResult(context, loginStat, null, null,null);
        }else if (!EnvChecker.hasInternetPermission(context)) {
        	loginStat = -10801014;
        	reportResult(context, loginStat, null, null,null);
        }else if (!EnvChecker.isWifiConnected(context) && !EnvChecker.isMobileConnected(context)) {
        	loginStat = -10801016;
        	reportResult(context, loginStat, null, null,null);
        }
        else{
			// A saved SMS record comes first and is cleared before use, so it is used only once.
			SmsRecord smsRecord = SessionStore.getSmsRecord(context);
			if(smsRecord != null){
				SessionStore.clearSmsRecord(context);
            // statusCode is changed only when it is not 15, so a flow already tagged 15 keeps that
            // tag for updateStat.
            if(LoginState.statusCode != 15)
                LoginState.statusCode = 33;
            performLogin(smsRecord.getNumber(), smsRecord.getContent());
				
			}else{
			 // 生成并保存uuid
	        String uuid = SessionStore.getUuid(context);
	        Logger.debug("MobileLoginTask","uuid="+uuid);
	        // A uuid is made only when none is stored. It is saved only after the SMS has been
	        // sent, so a failed send leaves no uuid and the next run generates a new one.
	        if (StringUtil.isBlank(uuid)) {
	            // 第一次登录之前先获取并保存UUID, 生成短信内容并发送
	        	Stopwatch timing_s = Stopwatch.create().start();
	        	uuid = UuidGenerator.generate(context);
	        	timing_s.stop();
	        	if(LoginState.statusCode != 15)
	        	    LoginState.statusCode = 30;
	    	    guidFetchStat = TimingRecord.create(context, 30, "110", timing_s.getStartTime(), 0, timing_s.getElapsed(), uuid);
	            String smsContent = LoginApi.buildSmsContent(context, uuid,true);
	            timing_s = Stopwatch.create().start();
	            loginStat = LoginApi.sendSms(context,smsContent);
	            timing_s.stop();
	            smsSendStat = new TimingRecord(context, 30, "120", timing_s.getStartTime(), loginStat, timing_s.getElapsed());
	            // A failed send is reported and returned before the uuid is saved or polling
	            // starts.
	            if(loginStat != 0){
	            	reportResult(context, loginStat, null, null,null);
	            	return loginStat;
	            }
	            // 保存Guid
	            SessionStore.saveUuid(context, uuid);
	            SessionStore.saveValue(context, 6, uuid);
	            Logger.info("MobileLoginTask", "发送短信成功, 短信内容: " + smsContent);
	        }
	       
	        // 判断是否回调
	        boolean needCallback =  SessionStore.isEarlyCallback(context);
	        if(needCallback){
	        	reportResult(context, loginStat, uuid, null,null);
	        }
	        Stopwatch timing_s = Stopwatch.create().start();
	        long t_s = System.currentTimeMillis();
	        Logger.debug("MobileLoginTask", "准备登录");
	       	int qCount = 1;
	       	long maxTime = PollConfig.getMaxTime(context);
	       	long t_delta = PollConfig.getInterval(context);
	      	// sl gets the time each queryLogin call takes, one entry per query.
	      	List<Long> sl =  new ArrayList<Long>(0);
	       	long simt_s =  System.currentTimeMillis();
	       	long simt_e = System.currentTimeMillis();
	      	try {
					Thread.sleep(PollConfig.getInitialDelay(context));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
	      	String messages = "";
	      	String desc = "";
	       	while(true){
	       		simt_s = System.currentTimeMillis();
	   	        ResultStatus rstatus = LoginApi.queryLogin(context, uuid, "", "",false);
	   	        simt_e = System.currentTimeMillis();
	   	        sl.add(simt_e - simt_s);
	   	        // Each message is followed by a comma, so two queries give "m1,m2,".
	   	        messages += rstatus.message +",";
	   	        loginStat = rstatus.code;
	   	        desc = rstatus.detail;
	           // Polling continues only while the code is in pendingCodes. Success or any other
	           // code ends it at once, and so does an interrupt.
	           if (loginStat== 0 || !AppConfig.pendingCodes.contains(rstatus.code)) {
	               break;
	           } else {
	               long curtime = System.currentTimeMillis();
	               // The timeout counts from t_s, which is taken before the initial delay. When it
	               // is hit, loginStat keeps the last pending code and only desc is set to the
	               // timeout text.
	               if (curtime - t_s > maxTime) {
	                SessionStore.setPendingState(context, SessionStore.getPendingState(context));
	                desc = "超时";
	                   break;
	               }
	               qCount++;
	               try {
	   					Thread.sleep(t_delta);
	   				} catch (InterruptedException e) {
	   					// A cancelled task stops polling and keeps its interrupt.
	   					Thread.currentThread().interrupt();
	   					break;
	   				}
	           }
	       }
	       timing_s.stop();
	       // Step "150" holds the query count, the time of each query and the joined messages.
	       loginPollStat =  new TimingRecord(context, 30, "150", timing_s.getStartTime(), loginStat, timing_s.getElapsed(), qCount, sl,  StringUtil.truncateForLog(messages));
	       if(!needCallback){
	    	   reportResult(context, loginStat, uuid, null,desc);
	       }
        }
        }
        return loginStat;
     }

    protected Integer runInBackground(String... params) {
        int loginStat = 0;
        // locked records whether this task holds the lock. When tryLock fails, reportResult does
        // not release a lock that another task holds.
        if (!(locked = RequestLock.tryLock())) {
            loginStat = -10801019;
            reportResult(context, loginStat, null, null,null);
            return loginStat;
        }
        loginStat = doLogin();
        // The ExpLoginState update depends on whether doLogin returned 0.
        if(loginStat != 0){
        	ExpLoginState.enableWeekLogin();
        }else{
        	ExpLoginState.setExpEnabled(true);
        }
        return loginStat;
    }

    protected void handleResult(Integer loginStat) {
        // The dialog is closed and the lock released here too, after the report methods may
        // already have done so.
        super.onPostExecute(loginStat);
        
        if (showDialog) {
            LoginState.dismissProgress();
        }
        if (locked) RequestLock.unlock();
        Logger.debug("MobileLoginTask", "mobilelogin onPostExecute code " + loginStat);
        //打点入库
        finishStat(callStat);
        finishStat(guidLookupStat);
        finishStat(this.loginStat);
        finishStat(guidFetchStat);
        finishStat(smsSendStat);
        finishStat(loginPollStat);
        finishStat(autoLoginStat);
        finishStat(extraStat1);
        finishStat(extraStat2);
        finishStat(unusedStat);
        finishStat(reservedStat);
        // All records are saved and then sent together by one flush.
        StatsReporter.flush(context, null);
    }

    private void finishStat(TimingRecord record) {
        // Null records are skipped, and each record is retagged by updateStat before it is saved.
        if(record != null){
        	updateStat(record);
            StatsReporter.save(context, record); // 登录日记
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The arguments are cast to String[] for runInBackground, which ignores them.
        return runInBackground((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer)result);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            LoginState.showProgress(context, "检查通讯网络情况");
        }
    }

}
