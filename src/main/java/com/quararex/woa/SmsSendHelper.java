package com.quararex.woa;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import java.util.Timer;

/**
 * Sends one SMS and records the sent report: -1 while waiting, -10801016 for a radio error (the
 * SmsManager.RESULT_ERROR_* codes, all positive), else 0. If no report has come after 3 s,
 * SmsSentTask broadcasts one, which counts as sent.
 */
class SmsSendHelper {
    volatile boolean sending;
    final Context context;
    private volatile int resultCode = -1;
    private final Timer timer = new Timer(true);

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // the radio's report and SmsSentTask's can both be queued; the first one counts
            if (sending) {
                sending = false;
                timer.cancel();
                context.unregisterReceiver(this);
                resultCode = getResultCode() > 0 ? -10801016 : 0;
            }
        }
    };

    SmsSendHelper(Context context) {
        this.context = context;
    }

    void send(String port, String content) {
        context.registerReceiver(receiver, new IntentFilter("SENT_SMS_ACTION"));
        sending = true;
        PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"),
                PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(port, null, content, sent, null);
        timer.schedule(new SmsSentTask(this), 3000);
    }

    int getResultCode() {
        return resultCode;
    }
}
