package com.quararex.woa;

/**
 * Hands a MobileLoginTask's outcome to its callback on the main thread.
 */
class LoginSuccessNotifier implements Runnable {
    private final MobileLoginTask task;
    private final int code;
    private final String message;
    private final String result;

    LoginSuccessNotifier(MobileLoginTask task, int code, String statusText, String desc) {
        this.task = task;
        this.code = code;
        this.message = statusText;
        this.result = desc;
    }

    @Override
    public void run() {
        task.callBack.callBack(code, message, result);
    }
}
