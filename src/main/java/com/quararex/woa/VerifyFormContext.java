package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.callback.PwdLoginCallBack;

/**
 * Without a code it asks the server to text one to the phone; with a code it logs in with both.
 */
final class VerifyFormContext implements Runnable {
    private final Context context;
    private final String phone;
    private final String code;
    private final String serviceName;
    private final PwdLoginCallBack callback;
    private final boolean force;

    VerifyFormContext(Context context, String phone, String code, String serviceName, PwdLoginCallBack callback,
            boolean force) {
        this.context = context;
        this.phone = phone;
        this.code = code;
        this.serviceName = serviceName;
        this.callback = callback;
        this.force = force;
    }

    @Override
    public void run() {
        LoginHelper.runLogin(context, callback, force, true, () -> StringUtil.isBlank(code)
                ? LoginApi.sendVerifyCode(context, phone)
                : LoginApi.queryLogin(context, null, phone, code, force));
    }
}
