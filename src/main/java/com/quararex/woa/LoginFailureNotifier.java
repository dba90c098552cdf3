/*
 * A LoginSuccessNotifier for failures: it passes on code and message, and the result is always
 * null.
 */
package com.quararex.woa;

class LoginFailureNotifier extends LoginSuccessNotifier {
    LoginFailureNotifier(MobileLoginTask task, int code, String msg) {
        super(task, code, msg, null);
    }
}
