/*
 * Formats tracking events as single log lines and chooses the log level from the important flag.
 */
package com.quararex.woa;

/**
 * 埋点事件: logged as "event key=value ..." under the category; important events at info level.
 */
class StatTracker {
    static final String CATEGORY = "woa";
    static final String EVENT_MOBILE_LOGIN = "mobileLogin";
    static final String KEY_RESULT = "result";

    /**
     * keys and values pair up by index, so values must be at least as long as keys; event
     * mobileLogin with result=0 logs "mobileLogin result=0".
     */
    static void track(String category, String event, boolean important, String[] keys, Object[] values) {
        StringBuffer buffer = new StringBuffer(event);
        for (int i = 0; i < keys.length; i++) {
            buffer.append(' ').append(keys[i]).append('=').append(values[i]);
        }
        if (important) {
            Logger.info(category, buffer.toString());
        } else {
            Logger.debug(category, buffer.toString());
        }
    }
}
