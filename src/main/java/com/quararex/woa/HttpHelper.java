/*
 * Sends one HTTP request to host + path and wraps success, code and UTF-8 body in an HttpResult.
 * LoginApi builds the parameter string with encode, and getErrorCode picks the failure code from
 * current connectivity.
 */
package com.quararex.woa;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP: RequestMode.DEFAULT sends host + path + "?" + params as GET, POST sends params as an
 * x-www-form-urlencoded body. Only status 200 counts as success; the body is read as UTF-8.
 */
class HttpHelper {

    static HttpResult request(Context context, String host, String path, String params, RequestMode mode) {
        HttpURLConnection conn = null;
        try {
            boolean post = mode == RequestMode.POST;
            // For GET the params ride in the query string, so even empty params add a bare "?".
            conn = (HttpURLConnection) new URL(host + path + (post ? "" : "?" + params)).openConnection();
            conn.setConnectTimeout(10000);
            // A request waits up to 10 s to connect and 15 s per read; beyond that it throws an
            // IOException, which the catch below turns into a failure.
            conn.setReadTimeout(15000);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // A non-200 reply is read from the error stream, which may be null; read then yields a
            // null body.
            String body = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            // Example: status 404 gives HttpResult(false, getErrorCode(context), error text),
            // while status 200 gives HttpResult(true, 0, body).
            return new HttpResult(status == HttpURLConnection.HTTP_OK, status == HttpURLConnection.HTTP_OK ? 0 : getErrorCode(context), body);
        } catch (IOException e) {
            Logger.error("HttpHelper", "请求失败: " + host + path, e);
            // Connection failures and timeouts land here, and the body carries the exception text
            // instead of a reply.
            return new HttpResult(false, getErrorCode(context), e.toString());
        } finally {
            if (conn != null) {
                // Runs on every path, including exceptions, so the connection is always released.
                conn.disconnect();
            }
        }
    }

    /** The failure code: no network at all, or a failed request. */
    static int getErrorCode(Context context) {
        // Any connected Wi-Fi or mobile network gives -10801008, and none gives -10801016. Both
        // codes are listed in AppConfig.retryCodes.
        return EnvChecker.isWifiConnected(context) || EnvChecker.isMobileConnected(context) ? -10801008 : -10801016;
    }

    static String encode(String value) {
        try {
            // null becomes an empty string, so callers can append the result without checks.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch does not occur in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Bytes are collected first and decoded once, so a multi-byte character split across two
        // 1024-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
