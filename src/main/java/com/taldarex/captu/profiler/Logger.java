/*
 * Static helpers that send info, warning and error messages to the Android log under one shared
 * tag; the class cannot be instantiated.
 */
package com.taldarex.captu.profiler;

import android.util.Log;

final class Logger {
    private static final String LOG_TAG = "CaptuProfiler";

    static void info(String message) {
        Log.i(LOG_TAG, message);
    }

    static void warn(String message) {
        Log.w(LOG_TAG, message);
    }

    static void error(String message, Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }

    private Logger() {
        throw new AssertionError("No instances");
    }
}
