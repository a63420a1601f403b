/*
 * Java owner of a native face model handle that it receives rather than creates. It exposes a
 * quality query and a close() that runs at most once, and finalize calls close() as a fallback
 * after warnIfOpen.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

final class FaceModelBridge extends BaseBridge {
    static {
        CaptuCore.loadLibrary();
        nativeClassInit();
    }

    private final CloseGuard guard;
    private final AtomicBoolean nativeDestroyed = new AtomicBoolean();

    /**
     * The handle comes from FaceModelBuilderBridge. From here on this bridge owns it, and close()
     * destroys it.
     */
    FaceModelBridge(long handle) {
        super(handle);
        this.guard = CloseGuard.get();
        this.guard.open("close");
    }

    private static native void nativeClassInit();

    private synchronized native void nativeDestroy();

    private synchronized native boolean nativeIsQualityOK();

    public boolean isQualityOK() {
        return nativeIsQualityOK();
    }

    public void close() {
        guard.close();
        if (nativeDestroyed.compareAndSet(false, true)) {
            nativeDestroy();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "FaceModel{Native handle: " + getHandle() + '}';
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (guard != null) {
                guard.warnIfOpen();
            }
            close();
        } finally {
            super.finalize();
        }
    }
}
