package com.quararex.woa;

import com.quararex.woa.android.OpenAPI;

/**
 * Outcome of a remembered-login: result is the login reply, null on failure.
 */
class GuidLoginNotifier extends LoginSuccessNotifier {
    GuidLoginNotifier(MobileLoginTask task, int code, String result) {
        super(task, code, OpenAPI.getStatusText(code), result);
    }
}
