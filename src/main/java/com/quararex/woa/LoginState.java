/*
 * Holds static login state that is shared across the process: a small state machine, the
 * statusCode that tasks use to tag timing records, the lastLoginTime baseline and an init flag. It
 * also has helpers that post progress-dialog work to the main thread.
 */
package com.quararex.woa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class LoginState {

    /**
     * +---> 10 |
     * 0----+   v
     *      +-> 100
     */
    private static int state = 0;    
    public static int statusCode = 0;
    public static String lastMessage = null;
    /**
     * The Handler is bound to the main looper, so showProgress and dismissProgress can be called
     * from background threads.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    static ProgressDialog progressDialog;
    private static boolean initialized = false;
    public static Date startDate = null;
    public static Date lastLoginTime = new Date();

    /**
     * From state 0, any value is accepted. From 10, only 100 is accepted. Any other state is
     * final. For example, 0→10→100 works, but a later setState(0) from 10 or from 100 is ignored.
     */
    public static void setState(int s){
        switch (state) {
        case 0:
            state = s;
            break;
        case 10:
            if(s == 100){
                state = s;
            }
            break;
        }
    }
    public static int getState(){
        return state;
    }

    public static boolean hasLocalGuid(Context context) {
        return SessionStore.getLocalGuid(context) != null;
    }

    /**
     * This is a linear scan of AppConfig.retryCodes, and it returns false when the list is empty.
     */
    public static boolean isRetryableCode(int loginStat) {
        boolean check = false;
        for (int code: AppConfig.retryCodes) {
            if (loginStat == code) {
                check = true;
                break;
            }
        }
        return check;
    }

    public static void resetLoginTime() {
    	// This resets the start time that the tasks measure their final "0" records from.
    	lastLoginTime = new Date();
    	StatClock.reset();
    }

    public static void showProgress(final Context context,final String msg) {
        LoginState.mainHandler.post(new ShowProgressTask(context,msg));
    }

    public static void dismissProgress() {
        LoginState.mainHandler.post(new DismissProgressTask());
    }
    
    public static boolean isSessionExpired(int code){
        if(code == -10801603){
            return true;
        }
        return false;
    }

    public static boolean hasUserNumber(Context context){
        return !StringUtil.isBlank(SessionStore.getUserNumber(context));
    }

    public static boolean hasCachedAccount(Context context){
        return ExpLoginState.getCachedSession(context) != null;
    }

    /**
     * The error code depends on whether the stored binding has expired.
     */
    public static int getErrorCode(Context context){
        return SessionStore.isBindExpired(context) ? -10801025 : -10801005;
    }
    
    public static void markInited(){
    	LoginState.initialized = true;
    }
    public static boolean isInited(){
    	return LoginState.initialized;
    }
}
