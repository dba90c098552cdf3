/*
 * Forwards callback events, with their keys and values, straight to StatTracker.track. The
 * constants name the callback category, the auto-login event and the code key.
 */
package com.quararex.woa;

/**
 * 回调事件, recorded like StatTracker's.
 */
class EventLog {
    static final String CATEGORY_CALLBACK = "woaCallback";
    static final String EVENT_AUTO_LOGIN = "autoLogin";
    static final String KEY_CODE = "code";

    static void record(String category, String event, boolean important, String[] keys, Object[] values) {
        StatTracker.track(category, event, important, keys, values);
    }
}
