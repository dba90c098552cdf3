/*
 * Gets the device's mobile number in the background. runInBackground takes RequestLock and then
 * calls fetchMobileNum. That method checks the SIM, app key, permissions and network, gets a guid
 * from GuidStore or by request, sends an SMS that carries the guid, and then polls verifyClient
 * until the server returns the number. TimingRecord fields for the guid, SMS and verify steps are
 * set during the run. handleResult, on the UI thread, saves and flushes those records, releases
 * the lock and gives the DeviceCallBack the code and mobileNo.
 */
package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.DeviceCallBack;

import java.util.Date;

import org.json.JSONObject;

public class GetMobileNumTask extends BaseTask {

    private String mobileNo;
    
    private boolean showDialog = true;
    private DeviceCallBack callBack;
    private Context context;
    private String extParam;
    private TimingRecord finalStat = null;
    private TimingRecord guidStat = null;
    private TimingRecord smsStat = null;
    private TimingRecord verifyStat = null;
    private boolean locked;
    
    public GetMobileNumTask(Context context, boolean showDialog,
            DeviceCallBack callBack, String extParam) {
        this.context = context;
        this.showDialog = showDialog;
        this.callBack = callBack;
        this.extParam = extParam;
    }

    /**
     * The content is the prefix, the guid, "-2-", the device id, "-" and the SDK version. For
     * example, guid "g1" on the normal hosts gives "WOAMg1-2-<deviceId>-<sdkVersion>".
     */
    private String buildSmsContent(Context context, String guid) {
        StringBuffer buffer = new StringBuffer("");
        // The hosts are arrays, so equals compares references here: the test prefix is used only
        // when hosts is the same array object as testHosts.
        if (AppConfig.hosts.equals(AppConfig.testHosts)) {
            // 测试环境
            buffer.append("TESTWOAM");
        } else {
            buffer.append("WOAM");
        }
        buffer.append(guid).append("-2").append("-")
                .append(DeviceInfo.getDeviceId(context))
                .append("-")
                .append(DeviceInfo.getSdkVersion());
        return buffer.toString();
    }

    /**
     * The checks run in order and the first one that fails sets the code. A missing IMSI gives a
     * different code depending on whether a SIM is present. The guid, SMS and polling steps run
     * only when every check passes.
     */
    private int fetchMobileNum() {
        int loginStat = 0;
        Logger.debug("GetMobileNumTask", "准备获取GUID");
        String imsi = SimInfo.getImsi(context);
        if (StringUtil.isBlank(imsi)) {
            if (SimInfo.hasSim(context)) {
                loginStat = -10801309;
            } else {
                loginStat = -10801303;
            }
        } else if (StringUtil.isBlank(SessionStore.getAppKey(context))) {
            loginStat = -10801004;
        } else if (!EnvChecker.hasPermissions(context)) {
            loginStat = -10801013;
        } else if (!EnvChecker.hasInternetPermission(context)) {
            loginStat = -10801014;
        }else if (!EnvChecker.isWifiConnected(context) && !EnvChecker.isMobileConnected(context)) {
        	loginStat = -10801016;
        }else{
        	String guid = "";
        	UserSession guidSpec = GuidStore.getGuid(context);
        	// A new guid is requested only when none is stored. The request is timed as step
        	// "110". A failed request records -10801003 in guidStat but returns -10801002.
        	if (guidSpec == null) {
        	    long t_guid_s = System.currentTimeMillis();
        		guidSpec = GuidStore.requestGuid(context, "205");
        		int guidErrCode = 0;
        		if (guidSpec == null) {
        			guidErrCode = -10801003;
        		}
        		long t_guid_e = System.currentTimeMillis();
        		guidStat = new TimingRecord(context, LoginState.statusCode, "110", t_guid_s, guidErrCode, t_guid_e - t_guid_s, 0);
        		if (guidSpec == null) {
        			return -10801002;
        		}
        	    Logger.debug("GetMobileNumTask", "获取GUID成功");
        	}
            // 若guid有效，则通过短信获取手机号
            guid = guidSpec.getGuid();
            long t_sms_s = System.currentTimeMillis();
            String smsContent =  buildSmsContent(context, guid);
            loginStat = LoginApi.sendSms(context,smsContent);
            // Any SMS failure except the session-expired code becomes -10801006. Since the code
            // stays nonzero, polling below is skipped either way.
            if(loginStat != 0 && !LoginState.isSessionExpired(loginStat)){
            	loginStat = -10801006;
            }
            Logger.debug("GetMobileNumTask", "发送短信成功, 短信内容: " + smsContent);
            long t_sms_e = System.currentTimeMillis();
            smsStat = new TimingRecord(context, LoginState.statusCode, "120", t_sms_s, loginStat, t_sms_e - t_sms_s, 0);
            if(loginStat == 0){
            	if (showDialog) {
                    LoginState.showProgress(context, "获取手机号码中");
                }
            	// t_v_s is taken before both initial delays, so the maxTime limit counts both
            	// sleeps. The verify record starts later, at t_query_s, after the first sleep.
            	long t_v_s = System.currentTimeMillis();
            	try {
					Thread.sleep(PollConfig.getInitialDelay(context));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
    			Logger.debug("GetMobileNumTask", "通过网络获取手机号码");
    			long t_query_s = System.currentTimeMillis();
            	// count includes the first verifyClient call and goes up by one for each retry, so
            	// three calls give count 3 in the "130" record.
            	int count = 1;
       		 	long t_delta = PollConfig.getInterval(context);
       		 	long maxTime =PollConfig.getMaxTime(context);
            	try {
					Thread.sleep(PollConfig.getInitialDelay(context));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
            	// verifyClient is retried every interval until it returns 0. Any nonzero code, not
            	// only a pending one, keeps the loop going until maxTime passes or the task is interrupted.
            	while((loginStat = verifyClient("")) != 0){
                    long cur = System.currentTimeMillis();
                    if (cur - t_v_s > maxTime) {
                        SessionStore.setPendingState(context, SessionStore.getPendingState(context));
            			loginStat = -10801012;
                        break;
                    }
                    count++;
                    try {
                        Thread.sleep(t_delta);
                    } catch (InterruptedException e) {
                        // A cancelled task stops polling and keeps its interrupt.
                        Thread.currentThread().interrupt();
                        break;
                    }
            	}
            	long t_v_e = System.currentTimeMillis();
            	verifyStat = new TimingRecord(context, LoginState.statusCode, "130", t_query_s, loginStat, t_v_e - t_query_s, count, getLogDetail());
            }
        }
        return loginStat;
    }
    

    /**
     * Asks the server whether the stored guid now has a phone number. An HTTP failure returns the
     * result's code. A response that does not parse returns HttpHelper's error code. Otherwise the
     * response's resultCode is returned as is. The sessionId argument appears only in the debug
     * log.
     */
    private int verifyClient(String sessionId) {
        int loginStat = 0;
        UserSession guidSpec = GuidStore.getGuid(context);
		Logger.debug("GetMobileNumTask", "smsCode " + sessionId + " guidSpec " + guidSpec);
		// With no stored guid, no request is made.
		if(guidSpec == null){
			loginStat=-10801003;
		}else{
            String path = AppConfig.basePath+"/autologin/verifyClient.shtm";
            StringBuffer params = new StringBuffer("guid=");
            params.append(guidSpec.getGuid());
            params.append("&needVerifyCode=2");
            if (extParam != null) {
            	params.append("&extParamIn=").append(extParam);
            }
            // 发送请求
    		String reqUrl = AppConfig.hosts[AppConfig.hostIndex] + path + "?" + params.toString();
    		HttpResult result = HttpHelper.request(context, AppConfig.hosts[AppConfig.hostIndex],
                    path, params.toString(), RequestMode.DEFAULT);
            if (!result.isSuccess()) {
                runInBackground(result.getBody());
                loginStat = result.getCode();
            }else{
        		String msg = result.getBody();
        		Logger.debug("GetMobileNumTask","访问Url: ["+reqUrl+"], 返回: ["+ result +"]");
        		// 解析返回Json
        		try {
        			JSONObject json = new JSONObject(msg);
        			int resultCode = json.optInt("resultCode");
        			// guid失效处理
        			if (resultCode == -10256103 && guidSpec != null) {
        				GuidStore.removeGuid(context, guidSpec.getGuid());
        			}
        			// getString throws when phoneNo is missing, which sends a success response
        			// into the catch block.
        			if(resultCode == 0){
        				String locMobile = json.getString("phoneNo");
        				Logger.debug("GetMobileNumTask", "locMobile " + locMobile);
        				if (StringUtil.isNotBlank(locMobile)) {
                            Logger.debug("GetMobileNumTask", 
                                            "Utility.decrypt(locMobile, guidSpec.key) " + 
                                            DesSdkUtil.decryptWithSession(locMobile, 
                                                    guidSpec, context));
                            // The number arrives encrypted and is decrypted with the guid session
                            // before it is saved.
                            SessionStore.saveMobile(context, DesSdkUtil.decryptWithSession(locMobile, guidSpec, context));
        				    SessionStore.markMobileSaved(context);
        				}
        				// 成功获取手机号
        				mobileNo = SessionStore.getMobile(context);
        			}
        			loginStat =  resultCode;
        		}catch (Exception e) {
        			Logger.error("GetMobileNumTask", "获取手机号码出现异常: ", e);
        			runInBackground(msg);
        			loginStat = HttpHelper.getErrorCode(context);
        		}  
            }
		}
        return loginStat;
    }

    /**
     * The params are not used. If the lock is busy, -10801019 is returned and locked stays false,
     * so handleResult does not release a lock this task never took.
     */
    protected Integer runInBackground(String... params) {
    	int loginStat = 0;
		if (!RequestLock.tryLock()) {
			loginStat = -10801019;
        } else {
            locked = true;
            loginStat = fetchMobileNum();
        }
		return loginStat;
    }
    
    /**
     * Runs on the UI thread. It releases the lock if runInBackground took it, saves every timing
     * record that was set, flushes them, and then calls the caller with the code and number.
     */
    protected void handleResult(Integer loginStat) {
        // Stats are saved here and the caller is notified last, after the stats have been flushed.
        super.onPostExecute(loginStat);
        if (locked) RequestLock.unlock();
        
        if (showDialog) {
            LoginState.dismissProgress();
            ToastUtil.showToast(context, OpenAPI.getStatusText(loginStat));
        }
        Logger.debug("GetMobileNumTask", "loginStat " + loginStat);
      //打点入库
      		long timing = new Date().getTime() - LoginState.lastLoginTime.getTime();
      		finalStat = new TimingRecord(context, LoginState.statusCode, "0", 
					LoginState.lastLoginTime.getTime(), loginStat, timing, 0);
      		if(finalStat != null){
      			StatsReporter.save(context, finalStat);
      		}
      		if(guidStat != null){
      		    StatsReporter.save(context, guidStat);
      		}
      		if(smsStat != null){
      		    StatsReporter.save(context, smsStat);
      		}
      		if(verifyStat != null){
      			StatsReporter.save(context, verifyStat);
      		}
      		// Each record above is only queued by save; flush is what sends them.
      		StatsReporter.flush(context, null);
        callBack.callBack(loginStat, OpenAPI.getStatusText(loginStat), mobileNo);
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
        // The dialog is shown before the background work begins.
        if (showDialog) {
            LoginState.showProgress(context, "检查通讯网络情况");
        }
    }
}
