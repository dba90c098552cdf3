package com.quararex.woa;

/**
 * The time the current login job's statistics started.
 */
class StatClock {
    static long startTime = System.currentTimeMillis();

    static void reset() {
        startTime = System.currentTimeMillis();
    }
}
