/*
 * Cancel button of the phone-number dialog: it reports -10801020 with its status text, the
 * dialog's service name and no result to the callback.
 */
package com.quararex.woa;

import android.content.DialogInterface;

import com.quararex.woa.android.OpenAPI;

final class PhoneCancelListener implements DialogInterface.OnClickListener {
    private final PhoneInputDialog outer;

    PhoneCancelListener(PhoneInputDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.callback.callBack(-10801020, OpenAPI.getStatusText(-10801020), outer.serviceName, null);
    }
}
