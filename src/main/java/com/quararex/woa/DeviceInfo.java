package com.quararex.woa;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

class DeviceInfo {

    /** The IMEI, or the Android id when it cannot be read. */
    static String getDeviceId(Context context) {
        String id = null;
        try {
            id = SimInfo.telephony(context).getDeviceId();
        } catch (SecurityException e) {
        }
        if (StringUtil.isBlank(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** The SIM's own number; may be null. */
    static String getPhoneNumber(Context context) {
        try {
            return SimInfo.telephony(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
