package com.quararex.woa;

import android.content.Context;

/**
 * 体验登录配置, kept in SessionStore: type 1 strong, 0 weak, -1 (default) off.
 */
class ExpConfig {
    static int getExpType(Context context) {
        return (int) SessionStore.getLong(context, 7, -1);
    }

    static long getStrongLoginInterval(Context context) {
        return SessionStore.getLong(context, 8, 24 * 3600 * 1000L);
    }
}
