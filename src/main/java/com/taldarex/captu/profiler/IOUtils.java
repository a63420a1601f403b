/*
 * Static helpers that turn a close failure into a warning log, so it never reaches the caller.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for the profiler.
 */
final class IOUtils {
    /**
     * Throwing here means not even reflection can create an instance.
     */
    private IOUtils() {
        throw new AssertionError("No instances");
    }

    /**
     * Closes the closeable, ignoring null and any IOException from close.
     */
    static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is caught; a runtime exception from close still propagates.
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.warn("Ignoring exception on close: " + e);
        }
    }
}
