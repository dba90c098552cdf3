package com.quararex.woa;

/**
 * Outcome of one HTTP request: on failure code is a status code and body the error text.
 */
class HttpResult {
    private final boolean success;
    private final int code;
    private final String body;

    HttpResult(boolean success, int code, String body) {
        this.success = success;
        this.code = code;
        this.body = body;
    }

    boolean isSuccess() {
        return success;
    }

    int getCode() {
        return code;
    }

    String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "HttpResult[success=" + success + ", code=" + code + ", body=" + body + "]";
    }
}
