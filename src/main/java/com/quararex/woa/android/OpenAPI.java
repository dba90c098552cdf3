/*
 * Maps SDK and server status codes to Chinese messages; LoginApi uses it when a reply carries no
 * message.
 */
package com.quararex.woa.android;

/**
 * 状态码说明
 */
public class OpenAPI {

    /**
     * A code not listed yields the unknown-error text with the number appended, so -1 gives
     * 未知错误(-1).
     */
    public static String getStatusText(int code) {
        switch (code) {
        case 0: return "成功";
        case -10801002: return "获取GUID失败";
        case -10801003: return "GUID不存在或已失效";
        case -10801004: return "未设置应用标识";
        case -10801005: return "登录失败";
        case -10801006: return "短信发送失败";
        case -10801008: return "网络请求失败";
        case -10801012: return "获取超时";
        case -10801013: return "缺少必要的权限";
        case -10801014: return "缺少网络访问权限";
        // This code covers both network failures and SMS radio errors, which SmsSendHelper reports
        // with it.
        case -10801016: return "网络不可用或短信发送失败";
        case -10801019: return "已有请求正在处理";
        case -10801020: return "用户已取消";
        case -10801021: return "等待服务器确认";
        case -10801025: return "手机号绑定已过期";
        case -10801031: return "需要输入验证码";
        case -10801303: return "未插入SIM卡";
        case -10801309: return "无法读取SIM卡";
        case -10801603: return "不允许发送短信";
        case -10256103: return "GUID已失效";
        default: return "未知错误(" + code + ")";
        }
    }
}
