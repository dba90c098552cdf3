/*
 * Passes debug, info, warn and error messages to android.util.Log under the caller's tag. Only
 * error takes a throwable.
 */
package com.quararex.woa;

import android.util.Log;

class Logger {
    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
