/*
 * Classifies the device's current connection from the active NetworkInfo: whether it is available,
 * whether it is Wi-Fi or mobile, and whether mobile is fast or slow, reported as 3G or 2G. Every
 * public check calls readActiveNetworkInfo again, so results reflect the moment of the call, and is3G
 * and is2G query the connection more than once. The overloads without arguments use the
 * application context from ReaderApplication.mApp.
 */
package com.renvanex.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renvanex.reader.ReaderApplication;

public abstract class NetUtils {
    public static boolean isAvailable(Context context) {
        NetworkInfo info = readActiveNetworkInfo(context);
        // No active network counts as unavailable.
        return info != null ? info.isAvailable() : false;
    }

    public static boolean isAvailable() {
        return isAvailable(ReaderApplication.mApp);
    }

    public static boolean isWifi() {
        return isWifi(ReaderApplication.mApp);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = readActiveNetworkInfo(context);
        // Wi-Fi requires an active, available connection whose type is TYPE_WIFI.
        return info != null && info.isAvailable() && ConnectivityManager.TYPE_WIFI == info.getType();
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = readActiveNetworkInfo(context);
        boolean isMobile = false;
        if (info != null && info.isAvailable()) {
            isMobile = (info.getType() == ConnectivityManager.TYPE_MOBILE) ? true : false;
            ELog.d("是否是Mobile:" + isMobile);
        }
        return isMobile;
    }

    public static boolean is3G(Context context) {
        // Because the split is only fast versus not fast, LTE and every other fast mobile subtype
        // also count as 3G here.
        boolean is3G = isMobile(context) && isFast(context);
        ELog.d("是否是3G:" + is3G);
        return is3G;
    }

    public static boolean is2G(Context context) {
        // Not fast includes unknown and unlisted subtypes, so on a mobile connection these report
        // as 2G.
        boolean is2G = isMobile(context) && !isFast(context);
        ELog.d("是否是2G:" + is2G);
        return is2G;
    }

    private static NetworkInfo readActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; every caller checks for that.
        return cm.getActiveNetworkInfo();
    }

    private static boolean isFast(Context context) {
        boolean isFast = true;
        NetworkInfo info = readActiveNetworkInfo(context);
        if (info != null && info.isAvailable()) {
            int connectType = info.getType();
            TelephonyManager telmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony subtype is read before the connection type is checked, so it is
            // queried even on Wi-Fi, where it is ignored.
            int networkType = telmanager.getNetworkType();
            switch (connectType) {
            case ConnectivityManager.TYPE_WIFI:
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // The EVDO revisions, the HSPA family, UMTS, EHRPD and LTE are fast. 1xRTT, CDMA,
                // EDGE, GPRS, IDEN, unknown and any subtype not listed are slow.
                switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    isFast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    isFast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    isFast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    isFast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    isFast = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    isFast = false;
                    break;
                default:
                    isFast = false;
                    break;
                }
                break;
            default:
                // Connection types other than Wi-Fi and mobile are treated as slow.
                isFast = false;
            }
        } else {
            // A connection that is missing or not available is reported as not fast.
            isFast = false;
        }
        return isFast;
    }

}
