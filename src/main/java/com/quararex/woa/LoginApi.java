package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.OpenAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录服务器接口. Each call goes to AppConfig.hosts[hostIndex] + basePath + path with appKey and the
 * listed parameters (URL-encoded) and gets JSON with an int "resultCode" (0 = success) and an optional
 * "message". It comes back as ResultStatus(resultCode, reply body, message or status text); an HTTP or
 * parse failure as ResultStatus(HttpHelper.getErrorCode).
 */
public class LoginApi {
    static final String[] NAME_FIELDS = {"userName", "password"};

    static int sendSms(Context context, String content) {
        return SmsSender.sendSmsAndWait(context, AppConfig.smsPort, content);
    }

    /** ["TEST"]"WOAM" + id + ("-1" login, "-2" number only) + "-" + deviceId + "-" + sdkVersion, as GetMobileNumTask's. */
    static String buildSmsContent(Context context, String uuid, boolean login) {
        return (AppConfig.hosts == AppConfig.testHosts ? "TESTWOAM" : "WOAM") + uuid + (login ? "-1-" : "-2-")
                + DeviceInfo.getDeviceId(context) + "-" + DeviceInfo.getSdkVersion();
    }

    // GET /autologin/getGuid.shtm deviceId, scene -> {resultCode, guid, key (DES key, 8+ ASCII chars)}
    static ResultStatus getGuid(Context context, String scene) {
        return call(context, "/autologin/getGuid.shtm", RequestMode.DEFAULT, "deviceId", DeviceInfo.getDeviceId(context), "scene", scene);
    }

    // (GetMobileNumTask) GET /autologin/verifyClient.shtm guid, needVerifyCode=2, [extParamIn], no appKey -> {resultCode (-10256103 guid invalid), phoneNo (DesSdkUtil)}

    // GET /autologin/login.shtm guid (the SMS's uuid), [sessionId] -> {resultCode, sessionId, message}
    static ResultStatus login(Context context, String guid, String sessionId, boolean remember) {
        ResultStatus status = call(context, "/autologin/login.shtm", RequestMode.DEFAULT, "guid", guid, "sessionId", sessionId);
        return remember ? remember(context, guid, status) : status;
    }

    // GET /autologin/guidLogin.shtm guid, sessionId (a remembered login) -> {resultCode, sessionId, message}
    static ResultStatus guidLogin(Context context, String guid, String sessionId) {
        return remember(context, guid, call(context, "/autologin/guidLogin.shtm", RequestMode.DEFAULT, "guid", guid, "sessionId", sessionId));
    }

    // GET /mobilelogin/queryLogin.shtm uuid, phone, verifyCode, force (0/1) -> {resultCode (-10801021 while the SMS has not arrived), sessionId, message}
    static ResultStatus queryLogin(Context context, String uuid, String phone, String verifyCode, boolean force) {
        return call(context, "/mobilelogin/queryLogin.shtm", RequestMode.DEFAULT, "uuid", uuid, "phone", phone,
                "verifyCode", verifyCode, "force", force ? "1" : "0");
    }

    // GET /mobilelogin/sendCode.shtm phone -> {resultCode, message}; the server texts a verification code to phone
    static ResultStatus sendVerifyCode(Context context, String phone) {
        return call(context, "/mobilelogin/sendCode.shtm", RequestMode.DEFAULT, "phone", phone);
    }

    // POST /login/customLogin.shtm serviceName, force, each name=value (name login: userName, password) -> {resultCode, sessionId, message}, or -10801031 with captchaUrl, captchaSession
    static ResultStatus customLogin(Context context, String[] names, String[] values, String serviceName, boolean force) {
        String[] pairs = new String[names.length * 2 + 4];
        pairs[0] = "serviceName";
        pairs[1] = serviceName;
        pairs[2] = "force";
        pairs[3] = force ? "1" : "0";
        for (int i = 0; i < names.length; i++) {
            pairs[i * 2 + 4] = names[i];
            pairs[i * 2 + 5] = values != null && i < values.length ? values[i] : "";
        }
        return call(context, "/login/customLogin.shtm", RequestMode.POST, pairs);
    }

    // POST /login/captchaLogin.shtm captchaSession, captcha, force -> as customLogin
    static ResultStatus captchaLogin(Context context, String captchaSession, String captcha, boolean force) {
        return call(context, "/login/captchaLogin.shtm", RequestMode.POST, "captchaSession", captchaSession,
                "captcha", captcha, "force", force ? "1" : "0");
    }

    // POST /stat/upload.shtm data (TimingRecord lines "type|step|start|code|elapsed|count|times|detail") -> {resultCode}
    static ResultStatus uploadStats(Context context, String data) {
        return call(context, "/stat/upload.shtm", RequestMode.POST, "data", data);
    }

    /** Keeps (guid, sessionId) of a successful login for MobileLoginTask's next run. */
    private static ResultStatus remember(Context context, String guid, ResultStatus status) {
        if (status.code == 0) {
            try {
                SessionStore.saveRecord(context, 11, SmsRecord.ofType1(guid,
                        new JSONObject(status.message).getString("sessionId"), System.currentTimeMillis()));
            } catch (JSONException e) {
                Logger.error("LoginApi", "登录结果缺少sessionId", e);
            }
        }
        return status;
    }

    /** pairs are name, value, name, value...; a null value is left out. */
    private static ResultStatus call(Context context, String path, RequestMode mode, String... pairs) {
        StringBuffer params = new StringBuffer("appKey=").append(HttpHelper.encode(SessionStore.getAppKey(context)));
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.append('&').append(pairs[i]).append('=').append(HttpHelper.encode(pairs[i + 1]));
            }
        }
        HttpResult result = HttpHelper.request(context, AppConfig.hosts[AppConfig.hostIndex],
                AppConfig.basePath + path, params.toString(), mode);
        if (!result.isSuccess()) {
            return new ResultStatus(result.getCode());
        }
        try {
            JSONObject json = new JSONObject(result.getBody());
            int code = json.getInt("resultCode");
            return new ResultStatus(code, result.getBody(), json.optString("message", OpenAPI.getStatusText(code)));
        } catch (JSONException e) {
            Logger.error("LoginApi", "返回数据解析失败: " + result, e);
            return new ResultStatus(HttpHelper.getErrorCode(context));
        }
    }
}
