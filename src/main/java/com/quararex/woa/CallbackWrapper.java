/*
 * Wraps a mobile-login callback so each result is first recorded through StatTracker and then
 * handed on unchanged. Wrapping an existing wrapper reuses its inner delegate, so nesting never
 * records one result twice.
 */
package com.quararex.woa;

import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

/**
 * 包装回调，回调前记录埋点信息；已包装的回调不会重复包装
 *
 */
public class CallbackWrapper implements CustomMobileLoginCallBack {

    private CustomMobileLoginCallBack delegate;
    
    public CallbackWrapper(CustomMobileLoginCallBack callback) {
        // Unwrapping here keeps the chain one level deep, however many times a callback is
        // wrapped.
        if (callback instanceof CallbackWrapper) {
            delegate = ((CallbackWrapper)callback).delegate;
        } else {
            delegate = callback;
        }
    }

    @Override
    public void callBack(int resultState, String loginResultJson, String serviceName,
            String flowId) {
        // The key and value arrays are parallel: resultState pairs with KEY_RESULT, the JSON with
        // "message", serviceName with "uuid" and flowId with "sessionId".
        StatTracker.track(StatTracker.CATEGORY, StatTracker.EVENT_MOBILE_LOGIN, false,
                new String[]{StatTracker.KEY_RESULT, "message", "uuid", "sessionId"},
                new Object[] {resultState, loginResultJson, serviceName, flowId});
        delegate.callBack(resultState, loginResultJson, serviceName, flowId);
    }

}
