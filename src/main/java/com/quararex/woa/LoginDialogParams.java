package com.quararex.woa;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

/**
 * PhoneInputDialog's confirm button: asks the server to text a code to the number (country code
 * first when the spinner is shown), keeps the number and opens VerifyCodeDialog; a failure goes to
 * the callback.
 */
final class LoginDialogParams implements DialogInterface.OnClickListener {
    private final PhoneInputDialog outer;
    private final TableLayout table;

    LoginDialogParams(PhoneInputDialog outer, TableLayout table) {
        this.outer = outer;
        this.table = table;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Spinner countryCode = (Spinner) table.findViewById(102);
        String phone = ((EditText) table.findViewById(101)).getText().toString().trim();
        final String mobile = countryCode == null ? phone : countryCode.getSelectedItem() + phone;
        new Thread(() -> {
            final ResultStatus status = LoginApi.sendVerifyCode(outer.context, mobile);
            if (status.code == 0) {
                SessionStore.saveMobile(outer.context, mobile);
                LoginState.mainHandler.post(new VerifyCodeDialog(outer.context, outer.callback, outer.serviceName));
            } else {
                LoginState.mainHandler.post(() -> outer.callback.callBack(status.code, status.message, outer.serviceName, null));
            }
        }).start();
    }
}
