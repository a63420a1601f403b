/*
 * Ties an EGL window surface to an Android Surface through an EGLCore, which performs the
 * make-current, swap and timestamp calls on it. releaseEglSurface drops only the EGL side.
 * recreate then builds a new EGL surface on the same Surface with another core. release drops
 * both, releasing the Surface itself only when ownership was handed over.
 */
package com.taldarex.captu;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.support.annotation.NonNull;
import android.view.Surface;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

/**
 * An EGL window surface on an Android {@link Surface}, e.g. a video encoder's input.
 */
final class WindowSurface {
    /**
     * Not final, because recreate swaps in another core.
     */
    @NonNull
    private EGLCore eglCore;
    /**
     * Null after releaseEglSurface or release. recreate requires it to be null.
     */
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface whether {@link #release()} also releases the Surface
     */
    WindowSurface(@NonNull EGLCore eglCore, @NonNull Surface surface, boolean releaseSurface) {
        Check.notNull(eglCore, "eglCore");
        Check.notNull(surface, "surface");
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Shows the drawn frame, e.g. hands it to the encoder.
     */
    boolean swapBuffers() {
        // A failed swap is logged with the EGL error and returned rather than thrown, leaving the
        // decision to the caller.
        final boolean swapped = eglCore.swapBuffers(eglSurface);
        if (!swapped) {
            Timber.w("eglSwapBuffers failed: 0x%s", Integer.toHexString(EGL14.eglGetError()));
        }
        return swapped;
    }

    void setPresentationTime(long nanos) {
        eglCore.setPresentationTime(eglSurface, nanos);
    }

    /**
     * Releases the EGL surface but keeps the Surface, so {@link #recreate(EGLCore)} can make a
     * new one.
     */
    void releaseEglSurface() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
    }

    /**
     * Makes a new EGL surface on the kept Surface with another EGLCore.
     */
    void recreate(@NonNull EGLCore newEglCore) {
        Check.notNull(newEglCore, "newEglCore");
        // release() nulls the Surface, so recreate after a full release fails this state check.
        Check.stateIsTrue(surface != null, "Surface has been released");
        Check.stateIsTrue(eglSurface == null, "EGL surface still exists");
        eglCore = newEglCore;
        eglSurface = newEglCore.createWindowSurface(surface);
    }

    void release() {
        releaseEglSurface();
        // The Surface is nulled whether or not it was released, so a second release() does
        // nothing.
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
