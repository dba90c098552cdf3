/*
 * Starts a login with custom name/value fields on a worker thread through LoginHelper.runLogin;
 * the callback runs on the main thread.
 */
package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.callback.PwdLoginCallBack;

/**
 * Logs in with custom name/value fields; LoginDispatcher.postNameLogin sends userName and password this way.
 */
final class RegisterScreen implements Runnable {
    private final Context context;
    /**
     * Names pair with values by index. A null or shorter custValue sends an empty value for the
     * remaining names.
     */
    private final String[] custName;
    private final String[] custValue;
    private final String serviceName;
    private final PwdLoginCallBack callback;
    /**
     * Sent to customLogin as the force flag and carried into any captcha dialog the server
     * demands.
     */
    private final boolean force;

    RegisterScreen(Context context, String[] custName, String[] custValue, String serviceName,
            PwdLoginCallBack callback, boolean force) {
        this.context = context;
        this.custName = custName;
        this.custValue = custValue;
        this.serviceName = serviceName;
        this.callback = callback;
        this.force = force;
    }

    @Override
    public void run() {
        LoginHelper.runLogin(context, callback, force, true,
                () -> LoginApi.customLogin(context, custName, custValue, serviceName, force));
    }
}
