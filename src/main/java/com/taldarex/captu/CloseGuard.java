/*
 * Leak detector for native resources. open stores a Throwable that captures the current stack,
 * close clears it, and warnIfOpen logs that stack through Timber if it is still set. The field is
 * volatile because warnIfOpen may run on a different thread from open and close.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

/**
 * Reports objects holding native resources that were never closed. The owner calls open() once
 * the resource exists, close() from its close method, and warnIfOpen() from finalize.
 */
final class CloseGuard {
    private volatile Throwable allocationSite;

    private CloseGuard() {
    }

    @NonNull
    static CloseGuard get() {
        return new CloseGuard();
    }

    /**
     * Remembers where the resource was opened.
     *
     * @param closer name of the method that releases the resource
     */
    void open(@NonNull String closer) {
        Check.notNull(closer, "closer");
        // Creating the Throwable records the stack at this point, so the warning later shows where
        // the resource was opened.
        allocationSite = new Throwable("Explicit termination method '" + closer + "' not called");
    }

    void close() {
        allocationSite = null;
    }

    /**
     * Logs the opening stack if close() was never called.
     */
    void warnIfOpen() {
        // Read once into a local, so a concurrent close cannot clear it between the null check and
        // the log call.
        Throwable site = allocationSite;
        if (site != null) {
            Timber.w(site, "A resource was acquired at the attached stack trace but never released");
        }
    }
}
