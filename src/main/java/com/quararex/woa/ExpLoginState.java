/*
 * Keeps static flags shared by the whole process that decide what getExpLoginInfo returns for the
 * experience-server login, based on ExpConfig's exp type. Callers change state through
 * setExpEnabled, enableWeekLogin, setStrongLogin and enableStrongForced, and getExpLoginInfo reads
 * that state later. The two SmsRecord getters pass straight through to SessionStore.
 */
package com.quararex.woa;

import android.content.Context;

/**
 * 体验服务器登录状态控制
 * 
 *
 */
public class ExpLoginState {
    private static boolean expEnabled = false;
    private static boolean strongActive = false;
    private static boolean weekEnabled = false;
    private static boolean strongForced = false;
    private static String strongUuid = null;
    private static String strongPhone = null;
    /**
     * -1 means no strong login has started, and isStrongRequired ignores any value that is not
     * positive.
     */
    private static long strongStartTime = -1;

    public static int getExpType(Context context) {
        return ExpConfig.getExpType(context);
    }
    
    
    public static void enableWeekLogin() {
        weekEnabled = true;
    }

    public static void setExpEnabled(boolean enabled) {
        expEnabled = enabled;
    }

    /**
     * Disabling resets only the start time and keeps the stored uuid and phone, so a later forced
     * strong check can still return them.
     */
    public static void setStrongLogin(boolean enabled, String uuid, String phone) {
        strongActive = enabled;
        if (enabled) {
            strongUuid = uuid;
            strongPhone = phone;
            strongStartTime = System.currentTimeMillis();
            Logger.debug("ExpLoginService", "doingStrong");
        } else {
            strongStartTime = -1;
        }
    }
    
    public static boolean isExpEnabled() {
        return expEnabled;
    }
    
    /**
     * Type 1 yields {uuid, phone} only when strong login is required and both are set. Type 0
     * yields {null, null} once enableWeekLogin has been called. Every other case logs the state
     * and returns null.
     */
    public static String[] getExpLoginInfo(Context context) {
        int type = getExpType(context);
        if (type == 1) {
            if (isStrongRequired(context)) {
                if (strongUuid != null && strongPhone != null) {
                    Logger.debug("ExpLoginService", "return Strong");
                    return new String[] {strongUuid, strongPhone};
                }
            }
        } else if (type == 0) {
            if (isWeekAllowed()) {
                Logger.debug("ExpLoginService", "return Week");
                return new String[] {null, null};
            }
        }
        
        Logger.debug("ExpLoginService", "return null expType=" + type + 
                " strongUuid=" + strongUuid + " strongPhone" + strongPhone + " isStrong(ctx)=" + isStrongRequired(context));
        return null;
    }
    
    public static SmsRecord getExpLoginConfig(Context context) {
        return SessionStore.getExpRecord(context);
    }

    /**
     * The (guid, session) record kept by the last remembered login, or null.
     */
    public static SmsRecord getCachedSession(Context context) {
        return SessionStore.getSmsRecord(context);
    }
    
    public static boolean isStrongActive() {
        return strongActive;
    }
    
    public static void enableStrongForced() {
        strongForced = true;
    }
    
    /**
     * Forced mode always wins. Otherwise a started login must be older than the configured
     * interval: with an interval of 60000 ms and a start 70000 ms ago, this is true.
     */
    private static boolean isStrongRequired(Context context) {
        return strongForced || 
            (strongStartTime > 0 && ExpConfig.getStrongLoginInterval(context) < (System.currentTimeMillis() - strongStartTime));
    }
    
    private static boolean isWeekAllowed() {
        return weekEnabled;
    }
}
