/*
 * Answers permission and network questions. Permissions come from checkCallingOrSelfPermission
 * against the given context; connectivity comes from the ConnectivityManager's network info for
 * one network type.
 */
package com.quararex.woa;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class EnvChecker {

    static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 读取手机状态及发送短信的权限 */
    static boolean hasPermissions(Context context) {
        // Both permissions are required. && skips the SMS check once phone state is denied.
        return granted(context, Manifest.permission.READ_PHONE_STATE)
                && granted(context, Manifest.permission.SEND_SMS);
    }

    static boolean hasInternetPermission(Context context) {
        return granted(context, Manifest.permission.INTERNET);
    }

    static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Both isWifiConnected and isMobileConnected funnel through here with their
     * ConnectivityManager type constant.
     */
    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(type);
        // getNetworkInfo returns null when the device has no network of that type, and that counts
        // as not connected.
        return info != null && info.isConnected();
    }
}
