/*
 * Sets up EGL14 for on-screen and offscreen GL rendering. The constructor gets and initializes the
 * default display, picks one RGBA8888 ES2 config that supports both window and pbuffer surfaces,
 * and creates a context on that config. Surfaces are then created from the config, made current
 * before drawing, and swapped or time-stamped. release tears down the context and display after
 * callers have destroyed their surfaces. Any EGL failure during setup or surface creation is
 * thrown as CaptuException.
 */
package com.taldarex.captu;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An EGL display and one OpenGL ES 2 context (RGBA8888), optionally sharing objects with another
 * context. Surfaces made by it can be made current on the calling thread.
 */
final class EGLCore {
    /**
     * The config must be usable for a MediaCodec input surface.
     */
    static final int FLAG_RECORDABLE = 1;

    /**
     * Attribute name from the EGL_ANDROID_recordable extension, which EGL14 does not define.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Set to null by release; release checks it so that a second call touches no EGL state.
     */
    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    /**
     * @param sharedContext context to share textures and programs with, or null
     * @param flags         0 or {@link #FLAG_RECORDABLE}
     */
    EGLCore(@Nullable EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display.equals(EGL14.EGL_NO_DISPLAY)) {
            throw new CaptuException("Unable to get EGL14 display");
        }
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // neither is used afterwards.
        final int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new CaptuException("Unable to initialize EGL14");
        }

        final int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE, 0, // room for the recordable attribute
                EGL14.EGL_NONE
        };
        // The spare EGL_NONE, 0 pair sits at length-3 and length-2, just before the final
        // terminator. With the flag it becomes the recordable attribute set to 1; without the flag
        // the list simply ends at that first EGL_NONE.
        if ((flags & FLAG_RECORDABLE) != 0) {
            configAttribs[configAttribs.length - 3] = EGL_RECORDABLE_ANDROID;
            configAttribs[configAttribs.length - 2] = 1;
        }
        // Only the first matching config is requested, and it is used for the context and every
        // surface.
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, configs.length,
                numConfigs, 0) || numConfigs[0] < 1 || configs[0] == null) {
            throw new CaptuException("Unable to find an RGBA8888 ES2 EGL config, flags=" + flags);
        }
        config = configs[0];

        final int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // With a shared context, textures and programs created in the other context can also be
        // used in this one.
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // Checked before the null test, so a recorded EGL error code appears in the exception
        // message.
        checkEglError("eglCreateContext");
        if (context == null || context.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new CaptuException("Unable to create an EGL context");
        }
    }

    /**
     * Releases the context and the display. Surfaces must have been released before.
     */
    void release() {
        if (display != null) {
            // Unbinding first lets the context be destroyed immediately instead of lingering while
            // it is still current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            // Frees the EGL state held for the calling thread.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = null;
        context = null;
        config = null;
    }

    /**
     * @param surface a Surface or SurfaceTexture
     */
    @NonNull
    EGLSurface createWindowSurface(@NonNull Object surface) {
        // Android's eglCreateWindowSurface accepts only Surface-like objects, such as a Surface or
        // SurfaceTexture, and throws IllegalArgumentException for anything else.
        final int[] surfaceAttribs = {EGL14.EGL_NONE};
        final EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface,
                surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new CaptuException("Window surface is null");
        }
        return eglSurface;
    }

    @NonNull
    EGLSurface createOffscreenSurface(int width, int height) {
        // Size is in pixels. A pbuffer is possible because the config requested EGL_PBUFFER_BIT.
        final int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE};
        final EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config,
                surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new CaptuException("Offscreen surface is null");
        }
        return eglSurface;
    }

    void releaseSurface(@NonNull EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    void makeCurrent(@NonNull EGLSurface eglSurface) {
        // Binds the surface for both drawing and reading. The error code is read right after the
        // failure, before any other EGL call can replace it.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new CaptuException("eglMakeCurrent failed: 0x"
                    + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    void makeNothingCurrent() {
        // Unbinds the context from this thread without destroying anything, so another thread can
        // then make it current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT);
    }

    boolean swapBuffers(@NonNull EGLSurface eglSurface) {
        // Returns EGL's result rather than throwing, so the caller decides how to handle a failed
        // swap.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Stamps the next frame swapped to a recording surface.
     */
    void setPresentationTime(@NonNull EGLSurface eglSurface, long nanos) {
        // Must be called before swapBuffers for that frame; the value is in nanoseconds.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nanos);
    }

    private static void checkEglError(@NonNull String operation) {
        // eglGetError returns and clears the last error on this thread, so each check sees only
        // errors raised since the previous call.
        final int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new CaptuException(operation + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
