/*
 * Polling delay, interval and maximum time in milliseconds, taken from system properties with
 * defaults 3000, 2000 and 60000. Long.getLong falls back to the default when a property is missing
 * or not a number.
 */
package com.quararex.woa;

import android.content.Context;

/**
 * 轮询时间(毫秒), 可由系统属性改写.
 */
class PollConfig {
    static long getInitialDelay(Context context) {
        return Long.getLong("woa.poll.delay", 3000);
    }

    static long getInterval(Context context) {
        return Long.getLong("woa.poll.interval", 2000);
    }

    static long getMaxTime(Context context) {
        return Long.getLong("woa.poll.maxTime", 60000);
    }
}
