package com.quararex.woa;

import android.content.Context;

/**
 * Keeps timing records in SessionStore until they are uploaded.
 */
class StatsReporter {

    static void save(Context context, TimingRecord record) {
        keep(context, record.toString());
    }

    /** Saves last (if any), then uploads every saved record on a worker thread; they are kept again if that fails. */
    static void flush(final Context context, TimingRecord last) {
        if (last != null) {
            save(context, last);
        }
        final String data = take(context);
        if (data != null) {
            new Thread() {
                @Override
                public void run() {
                    if (LoginApi.uploadStats(context, data).code != 0) {
                        keep(context, data);
                    }
                }
            }.start();
        }
    }

    private static synchronized void keep(Context context, String lines) {
        String saved = SessionStore.get(context, 13);
        SessionStore.saveValue(context, 13, saved == null ? lines : saved + "\n" + lines);
    }

    private static synchronized String take(Context context) {
        String saved = SessionStore.get(context, 13);
        SessionStore.saveValue(context, 13, null);
        return saved;
    }
}
