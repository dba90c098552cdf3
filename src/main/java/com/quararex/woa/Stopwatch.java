/*
 * Measures one span in wall-clock milliseconds: start records the time, and stop fixes elapsed.
 */
package com.quararex.woa;

class Stopwatch {
    private long startTime;
    private long elapsed;

    static Stopwatch create() {
        return new Stopwatch();
    }

    Stopwatch start() {
        startTime = System.currentTimeMillis();
        return this;
    }

    /**
     * elapsed stays 0 until stop is called; a second stop measures again from the same start.
     */
    void stop() {
        elapsed = System.currentTimeMillis() - startTime;
    }

    long getStartTime() {
        return startTime;
    }

    long getElapsed() {
        return elapsed;
    }
}
