/*
 * Static GL helpers. checkExtensions inspects the context current on the calling thread, and
 * asOffscreen wraps a Callable so that it creates its own EGL context and 1x1 surface, runs the
 * callable and tears everything down, all in the thread that calls it.
 */
package com.taldarex.captu;

import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;

import net.sf.qualitycheck.Check;

/**
 * GL helpers for work outside any view.
 */
final class GLUtils {
    private GLUtils() {
        throw new AssertionError("No instances");
    }

    /**
     * Checks that the current GL context offers every given extension.
     *
     * @throws CaptuException naming the first missing extension
     */
    static void checkExtensions(@NonNull String[] required) {
        Check.notNull(required, "required");
        if (required.length == 0) {
            return;
        }
        // Needs a current GL context on the calling thread; without one the string can be null,
        // and then the first required extension is reported missing.
        final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        for (String extension : required) {
            // Padding both sides with spaces matches whole names only, e.g. GL_OES_foo is not
            // found inside GL_OES_foo_bar.
            if (extensions == null || !(" " + extensions + " ").contains(" " + extension + " ")) {
                throw new CaptuException("Required GL extension " + extension + " is not available");
            }
        }
    }

    /**
     * Wraps a callable so that it runs with its own OpenGL ES 2 context current on a 1x1 offscreen
     * surface. The context is created for each call and released afterwards.
     */
    @NonNull
    static <T> Callable<T> asOffscreen(@NonNull final Callable<T> callable) {
        Check.notNull(callable, "callable");
        return new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Nothing is created until call(), so every call gets a fresh context.
                final EGLCore eglCore = new EGLCore(null, 0);
                EGLSurface surface = null;
                try {
                    surface = eglCore.createOffscreenSurface(1, 1);
                    eglCore.makeCurrent(surface);
                    return callable.call();
                } finally {
                    // Unbinds before releasing the surface and the core; surface stays null if
                    // creating it threw, and then only the core is released.
                    eglCore.makeNothingCurrent();
                    if (surface != null) {
                        eglCore.releaseSurface(surface);
                    }
                    eglCore.release();
                }
            }
        };
    }
}
