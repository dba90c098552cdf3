package com.quararex.woa;

import android.Manifest;
import android.content.Context;

class SmsChecker {

    /** SEND_SMS granted and a SIM in the phone. */
    static boolean canSendSms(Context context) {
        return EnvChecker.granted(context, Manifest.permission.SEND_SMS) && SimInfo.hasSim(context);
    }
}
