/*
 * Wraps login requests in screen or context objects and posts them to LoginState.mainHandler. Each
 * method therefore returns at once, and the login work runs later on that handler's thread. When
 * their inputs fail the check, the phone and custom-field variants post nothing, and this class
 * then never calls the callback.
 */
package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.callback.PwdLoginCallBack;

public class LoginDispatcher {

	static boolean pendingLogin = false;
	static boolean posting = false;
	
    /**
	 * 在主线程上发起登陆请求，这个调用是非阻塞的.
	 * 
	 * @param pwdLoginCallBack
	 *            登陆回调
	 * @param context
	 *            调用本接口时的Android上下文
	 */
	public static void postLogin(PwdLoginCallBack pwdLoginCallBack,
			Context context, boolean skipSecurity,
			boolean runOnMainThread, String serviceName) {
        // The posted Runnable holds every argument, including skipSecurity and runOnMainThread,
        // and passes them to LoginScreen as given.
        LoginState.mainHandler.post(new LoginScreen(context,runOnMainThread,pwdLoginCallBack,
                skipSecurity,serviceName));
    }

	/**
	 * 在主线程上发起用户名登陆请求，这个调用是非阻塞的
	 * 
	 * @param pwdLoginCallBack
	 *            登陆回调
	 * @param context
	 *            调用本接口时的Android上下文
	 */
	public static void postNameLogin(String serviceName,String userName,String password,
    		Context context,PwdLoginCallBack pwdLoginCallBack,
    		boolean  forceDirectLogin) {
        // The user name and password travel as a two-element value array matched by position to
        // LoginApi.NAME_FIELDS. This is the same name/value array form that postArrayLogin passes
        // to RegisterScreen.
        LoginState.mainHandler.post(
    			new RegisterScreen(context,LoginApi.NAME_FIELDS,new String[]{userName,password},serviceName,pwdLoginCallBack,forceDirectLogin));
	}
	
	/**
	 * 手机号或验证码不为空时，在主线程上发起登陆请求，这个调用是非阻塞的.
	 * 
	 * @param pwdLoginCallBack
	 *            登陆回调
	 * @param phoneNumber
	 *            手机号
	 * @param verifyCode
	 *            验证码
	 * @param context
	 *            调用本接口时的Android上下文
	 */
    public static void postCheckedLogin(String serviceName,String phoneNumber,String verifyCode,
    		String extraInfo,Context context,PwdLoginCallBack pwdLoginCallBack,
    		boolean  forceDirectLogin) {
        // Posts when either value is non-blank, so a phone with no code, or a code with no phone,
        // still proceeds. extraInfo is never passed on. If both are blank, nothing is posted and
        // pwdLoginCallBack is not called.
        if (!StringUtil.isBlank(verifyCode)
                || !StringUtil.isBlank(phoneNumber)) {
            LoginState.mainHandler.post(new VerifyFormContext(
                    context,phoneNumber,verifyCode,serviceName,pwdLoginCallBack,
                    forceDirectLogin));
        }
    }
    
    /**
	 * 自定义信息不为空时，在主线程上发起登陆请求，这个调用是非阻塞的.
	 * 
	 * @param pwdLoginCallBack
	 *            登陆回调
	 * @param context
	 *            调用本接口时的Android上下文
	 */
    public static void postArrayLogin(String serviceName,String[] custName,String[] custValue,
    		Context context,PwdLoginCallBack pwdLoginCallBack,boolean forceDirectLogin) {
    	// Only custName is checked. custValue may be null and is passed to RegisterScreen without
    	// a check.
    	if(custName!=null){
    		LoginState.mainHandler.post(new RegisterScreen(context, custName, custValue, serviceName, pwdLoginCallBack, forceDirectLogin));
    	}
    }
    
}
