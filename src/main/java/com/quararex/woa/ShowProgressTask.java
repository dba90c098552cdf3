package com.quararex.woa;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows LoginState's progress dialog, or changes its message when it is already showing. Needs an
 * Activity context; a failure to show is only logged.
 */
class ShowProgressTask implements Runnable {
    private final Context context;
    private final String msg;

    ShowProgressTask(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (LoginState.progressDialog != null) {
            LoginState.progressDialog.setMessage(msg);
            return;
        }
        try {
            LoginState.progressDialog = ProgressDialog.show(context, null, msg, true, false);
        } catch (Exception e) {
            Logger.error("ShowProgressTask", "显示进度框失败", e);
        }
    }
}
