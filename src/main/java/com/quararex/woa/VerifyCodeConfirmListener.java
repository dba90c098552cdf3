package com.quararex.woa;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Logs in with the number kept by LoginDialogParams and the typed code; the reply goes to the callback.
 */
final class VerifyCodeConfirmListener implements DialogInterface.OnClickListener {
    private final VerifyCodeDialog outer;
    private final EditText field;

    VerifyCodeConfirmListener(VerifyCodeDialog outer, EditText field) {
        this.outer = outer;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String code = field.getText().toString().trim();
        new Thread(() -> {
            final ResultStatus status = LoginApi.queryLogin(outer.context, null, SessionStore.getMobile(outer.context), code, false);
            LoginState.mainHandler.post(() -> outer.callback.callBack(status.code, status.message, outer.serviceName, null));
        }).start();
    }
}
