/*
 * Reads SIM facts through the system TelephonyManager that telephony looks up; getImsi turns a
 * denied permission into null, while hasSim catches nothing.
 */
package com.quararex.woa;

import android.content.Context;
import android.telephony.TelephonyManager;

class SimInfo {

    static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** null when the IMSI cannot be read (no SIM, or no permission). */
    static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    static boolean hasSim(Context context) {
        // Any state except SIM_STATE_ABSENT counts, so a locked or not-ready SIM still gives true.
        return telephony(context).getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
}
