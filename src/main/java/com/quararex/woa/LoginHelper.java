package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.callback.PwdLoginCallBack;

import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginHelper {

    static String[] getCountryCodes(Context context) {
        return new String[] {"+86", "+852", "+853", "+886", "+1", "+44", "+81", "+82"};
    }

    /**
     * Runs a login call on a worker thread. A captcha demand (-10801031) posts a CaptchaDialog that
     * carries the force flag on; any other outcome goes to cb as (code, message, reply body on success or
     * null), on the main thread when onMain is set.
     */
    static void runLogin(final Context context, final PwdLoginCallBack cb, final boolean force, final boolean onMain,
            final Supplier<ResultStatus> call) {
        new Thread(() -> {
            final ResultStatus status = call.get();
            if (status.code == -10801031) {
                try {
                    JSONObject json = new JSONObject(status.message);
                    LoginState.mainHandler.post(new CaptchaDialog(context, json.getString("captchaUrl"), null,
                            json.getString("captchaSession"), cb, force));
                    return;
                } catch (JSONException e) {
                    Logger.error("LoginHelper", "验证码信息缺失", e);
                }
            }
            Runnable report = () -> cb.callBack(status.code, status.detail, status.code == 0 ? status.message : null);
            if (onMain) {
                LoginState.mainHandler.post(report);
            } else {
                report.run();
            }
        }).start();
    }
}
