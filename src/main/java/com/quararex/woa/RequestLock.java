package com.quararex.woa;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A plain flag, not an owned lock: it is taken on a worker thread and released on the UI thread.
 */
class RequestLock {
    private static final AtomicBoolean busy = new AtomicBoolean(false);

    static boolean tryLock() {
        return busy.compareAndSet(false, true);
    }

    static void unlock() {
        busy.set(false);
    }
}
