/*
 * Confirm button of the captcha dialog: it reads the typed captcha and runs the login again as a
 * captcha login on a worker thread.
 */
package com.quararex.woa;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Sends the typed captcha with the captcha session the dialog carries.
 */
final class CaptchaConfirmListener implements DialogInterface.OnClickListener {
    private final CaptchaDialog outer;
    private final LinearLayout layout;

    CaptchaConfirmListener(CaptchaDialog outer, LinearLayout layout) {
        this.outer = outer;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // View id 20 must be the captcha field placed in this layout. Trimming drops stray spaces
        // before the text is sent.
        final String captcha = ((EditText) layout.findViewById(20)).getText().toString().trim();
        // onMain is true, so the callback runs on the main thread. If the server demands another
        // captcha, a new dialog opens instead of a callback.
        LoginHelper.runLogin(outer.context, outer.callback, outer.force, true,
                () -> LoginApi.captchaLogin(outer.context, outer.captchaSession, captcha, outer.force));
    }
}
