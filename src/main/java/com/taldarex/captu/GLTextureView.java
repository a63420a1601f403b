/*
 * Runs an OpenGL ES renderer on a thread of its own that draws into this TextureView's
 * SurfaceTexture. The view forwards surface callbacks, attach and detach, and the owner's pause
 * and resume to GLThread, which records them in fields guarded by its lock. Each round of
 * GLThread's loop turns that state into one action (exit, release, create, run an event, resize or
 * draw) and calls the Renderer with the lock released. EglSession builds the EGL14 display,
 * context and window surface each time EGL is created and tears them down again. setRenderer must
 * come before queueEvent, onResume and onPause, and setEGLContextClientVersion must come before
 * setRenderer.
 */
package com.taldarex.captu;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

/**
 * A {@link TextureView} that hosts an OpenGL ES renderer on a GL thread of its own, in the manner
 * of {@link android.opengl.GLSurfaceView} but drawing into the view's SurfaceTexture, so the view
 * can be transparent and take part in view animations.
 * <p/>
 * The GL thread starts with {@link #setRenderer(Renderer)} and draws continuously, at most at the
 * desired frame rate, while the view has a surface and is not paused. The owner forwards its
 * lifecycle through {@link #onResume()} and {@link #onPause()}.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Called on the GL thread with the view's EGL context current.
     */
    public interface Renderer {
        /**
         * The context and surface were created, e.g. on first show or after a pause.
         */
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        /**
         * The context and surface are about to be released, e.g. on pause or when the view
         * loses its surface. GL objects can still be deleted here.
         */
        void onSurfaceDestroyed();
    }

    /**
     * Used until setDesiredFps is called; 60 gives a frame interval of 1000000000 / 60 = 16666666
     * ns.
     */
    private static final int DEFAULT_FPS = 60;

    /**
     * Handed to each GLThread when it is built, including the one built again on reattach.
     */
    private int eglContextClientVersion = 2;
    /**
     * Volatile because the UI thread writes it while the GL thread reads it through
     * getFrameIntervalNanos on every frame it draws.
     */
    private volatile int desiredFps = DEFAULT_FPS;
    private Renderer renderer;
    private GLThread glThread;
    /**
     * Set only after the old thread has exited, so onAttachedToWindow knows it must build a new
     * one; on the first attach it is false and nothing is started there.
     */
    private boolean detached;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Sets the OpenGL ES version of the context. Must be called before
     * {@link #setRenderer(Renderer)}.
     */
    public void setEGLContextClientVersion(int version) {
        Check.stateIsTrue(renderer == null, "setRenderer has already been called");
        eglContextClientVersion = version;
    }

    /**
     * Sets the highest frame rate the GL thread draws at.
     */
    public void setDesiredFps(int fps) {
        // Only positive rates are meant to pass, which keeps the division in getFrameIntervalNanos
        // defined.
        Check.greaterThan(0, fps);
        desiredFps = fps;
    }

    /**
     * Sets the renderer and starts the GL thread. Can be called once only.
     */
    public void setRenderer(@NonNull Renderer renderer) {
        Check.notNull(renderer, "renderer");
        Check.stateIsTrue(this.renderer == null, "setRenderer has already been called");
        this.renderer = renderer;
        // The thread starts unpaused and waits on its lock until onSurfaceTextureAvailable gives
        // it a surface; it draws as soon as one arrives.
        glThread = new GLThread(renderer, eglContextClientVersion);
        glThread.start();
    }

    /**
     * Runs the runnable on the GL thread, with the context current, before the next frame. Events
     * queued while there is no context wait until one has been created.
     */
    public void queueEvent(@NonNull Runnable runnable) {
        Check.notNull(runnable, "runnable");
        checkRenderer();
        // The queue is cleared when the thread exits, so events still pending at detach never run.
        glThread.queueEvent(runnable);
    }

    /**
     * Resumes drawing; the context is created again if the pause released it.
     */
    public void onResume() {
        checkRenderer();
        // Clears paused and returns without waiting; the GL thread creates EGL on its next round
        // if a surface is present.
        glThread.onResume();
    }

    /**
     * Stops drawing and releases the context. Returns once the renderer has been told
     * {@link Renderer#onSurfaceDestroyed()}.
     */
    public void onPause() {
        checkRenderer();
        // Blocks the caller until the GL thread has released EGL or has exited.
        glThread.onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach needs a new GL thread.
        if (detached && renderer != null) {
            // The old thread was joined in onDetachedFromWindow; the new one starts unpaused and
            // with no surface.
            glThread = new GLThread(renderer, eglContextClientVersion);
            glThread.start();
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            // Waits until run() has finished, so no renderer call happens after detach returns,
            // unless the waiting thread is interrupted.
            glThread.requestExitAndWait();
        }
        detached = true;
        super.onDetachedFromWindow();
    }

    // TextureView.SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            glThread.surfaceAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            glThread.surfaceSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (glThread != null) {
            // Blocks until the GL thread has released its context and window surface, or has
            // exited, before the view is told it may release the texture.
            glThread.surfaceDestroyed();
        }
        // The GL thread no longer draws into it, so the view may release it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    private void checkRenderer() {
        Check.stateIsTrue(glThread != null, "setRenderer has not been called");
    }

    private long getFrameIntervalNanos() {
        // Integer division, e.g. 60 fps gives 16666666 ns and 30 fps gives 33333333 ns.
        return 1000000000L / desiredFps;
    }

    /**
     * Owns the EGL objects and calls the renderer. State shared with the UI thread is guarded by
     * lock; renderer calls happen outside it.
     */
    private final class GLThread extends Thread {
        @NonNull
        private final Renderer renderer;
        private final int clientVersion;
        private final Object lock = new Object();
        /**
         * Events run first in, first out, one per loop round, and only while eglActive.
         */
        private final List<Runnable> eventQueue = new ArrayList<>();

        // Guarded by lock
        private boolean shouldExit;
        /**
         * Set in run's finally, so waiters stop waiting even when the thread ended with an
         * exception.
         */
        private boolean exited;
        private boolean paused;
        private SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        /**
         * Set by the surface callbacks and cleared either by a create, which passes the current
         * size anyway, or by a resize round.
         */
        private boolean sizeChanged;
        /**
         * True from the moment the thread starts creating the EGL objects until it has released
         * them again, so waiters know when the surface is no longer used.
         */
        private boolean eglActive;

        // GL thread only
        private EglSession eglSession;
        /**
         * System.nanoTime value from which the next frame may be drawn; a create resets it to the
         * current time.
         */
        private long nextFrameNanos;

        GLThread(@NonNull Renderer renderer, int clientVersion) {
            super("GLTextureView-GLThread");
            this.renderer = renderer;
            this.clientVersion = clientVersion;
        }

        @Override
        public void run() {
            try {
                guardedRun();
            } catch (InterruptedException e) {
                Timber.d("GL thread interrupted");
            } finally {
                synchronized (lock) {
                    // Done in finally so that an exception from the renderer or from EGL still
                    // wakes callers blocked in awaitEglReleased or requestExitAndWait.
                    exited = true;
                    eglActive = false;
                    // Events still pending are dropped rather than run without a context.
                    eventQueue.clear();
                    lock.notifyAll();
                }
            }
        }

        /**
         * Each round chooses a single action under the lock, in the order exit, release, create,
         * event, resize, draw, then does it with the lock released, so renderer work blocks the UI
         * thread only while that thread is waiting on purpose.
         */
        private void guardedRun() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean release = false;
                boolean exit = false;
                boolean create = false;
                boolean resize = false;
                boolean draw = false;
                SurfaceTexture texture = null;
                int frameWidth = 0;
                int frameHeight = 0;

                synchronized (lock) {
                    while (true) {
                        // EGL is wanted only while not paused and while a surface is present.
                        final boolean wantEgl = !paused && surfaceTexture != null;
                        if (shouldExit) {
                            exit = true;
                            // Release only if a create was started, so exiting without a surface
                            // makes no renderer call.
                            release = eglActive;
                            break;
                        }
                        if (eglActive && !wantEgl) {
                            release = true;
                            break;
                        }
                        if (!eglActive && wantEgl) {
                            create = true;
                            // Marked active before the session exists, so a pause or surface loss
                            // arriving in the meantime waits through this create and the release
                            // after it.
                            eglActive = true;
                            texture = surfaceTexture;
                            frameWidth = width;
                            frameHeight = height;
                            // The create passes the current size to onSurfaceChanged, so a pending
                            // size change is already covered.
                            sizeChanged = false;
                            break;
                        }
                        if (eglActive) {
                            if (!eventQueue.isEmpty()) {
                                // Taking one event per round lets exit and release requests queued
                                // meanwhile be seen between events.
                                event = eventQueue.remove(0);
                                break;
                            }
                            if (sizeChanged) {
                                resize = true;
                                frameWidth = width;
                                frameHeight = height;
                                sizeChanged = false;
                                break;
                            }
                            final long waitNanos = nextFrameNanos - System.nanoTime();
                            if (waitNanos <= 0) {
                                draw = true;
                                break;
                            }
                            // The timed wait is split into milliseconds and the remaining
                            // nanoseconds, e.g. 16666666 ns becomes 16 ms plus 666666 ns; a notify
                            // ends it early so the state is checked again.
                            lock.wait(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
                        } else {
                            // With no EGL, only a state change can bring new work, so the wait has
                            // no timeout.
                            lock.wait();
                        }
                    }
                }

                if (release) {
                    // Released before returning, so an exit also tells the renderer and frees EGL.
                    releaseEgl();
                }
                if (exit) {
                    return;
                }
                if (create) {
                    eglSession = new EglSession(clientVersion);
                    eglSession.start(texture);
                    renderer.onSurfaceCreated(eglSession.gl, eglSession.khronosConfig);
                    renderer.onSurfaceChanged(eglSession.gl, frameWidth, frameHeight);
                    // The first frame is due at once.
                    nextFrameNanos = System.nanoTime();
                }
                if (event != null) {
                    event.run();
                }
                if (resize) {
                    renderer.onSurfaceChanged(eglSession.gl, frameWidth, frameHeight);
                }
                if (draw) {
                    // The next deadline is counted from before the draw, so render time falls
                    // within the interval instead of being added to it.
                    nextFrameNanos = System.nanoTime() + getFrameIntervalNanos();
                    renderer.onDrawFrame(eglSession.gl);
                    if (!eglSession.swap()) {
                        // The context or surface was lost. Releasing lets the next round create
                        // them again while the view still has its surface.
                        Timber.w("eglSwapBuffers failed: 0x%s, recreating the context",
                                Integer.toHexString(EGL14.eglGetError()));
                        // Clearing eglActive makes the next round create EGL again as long as
                        // wantEgl still holds.
                        releaseEgl();
                    }
                }
            }
        }

        /**
         * The renderer is told first, while the context is still current, then EGL is torn down;
         * eglActive is cleared and waiters are woken even when there was no session.
         */
        private void releaseEgl() {
            if (eglSession != null) {
                renderer.onSurfaceDestroyed();
                eglSession.finish();
                eglSession = null;
            }
            synchronized (lock) {
                eglActive = false;
                lock.notifyAll();
            }
        }

        void queueEvent(@NonNull Runnable runnable) {
            synchronized (lock) {
                // Queued even when EGL is not active; the loop only takes it once a context
                // exists.
                eventQueue.add(runnable);
                lock.notifyAll();
            }
        }

        void onResume() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

        void onPause() {
            synchronized (lock) {
                paused = true;
                lock.notifyAll();
                // lock.wait inside releases the lock, letting the GL thread enter and perform the
                // release this call waits for.
                awaitEglReleased();
            }
        }

        void surfaceAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            synchronized (lock) {
                surfaceTexture = texture;
                this.width = width;
                this.height = height;
                // Setting the flag makes a surface that arrives while EGL is already active still
                // reach onSurfaceChanged.
                sizeChanged = true;
                lock.notifyAll();
            }
        }

        void surfaceSizeChanged(int width, int height) {
            synchronized (lock) {
                this.width = width;
                this.height = height;
                sizeChanged = true;
                lock.notifyAll();
            }
        }

        void surfaceDestroyed() {
            synchronized (lock) {
                surfaceTexture = null;
                lock.notifyAll();
                // Returns once the window surface is gone, so it is never used after the view
                // takes the texture back.
                awaitEglReleased();
            }
        }

        void requestExitAndWait() {
            synchronized (lock) {
                shouldExit = true;
                lock.notifyAll();
                // Waits on exited, which only run's finally sets.
                while (!exited) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and gives up waiting; the GL thread still
                        // exits on its own.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        // Called with lock held
        private void awaitEglReleased() {
            // Checking exited too ends the wait once the GL thread is gone.
            while (!exited && eglActive) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * The EGL14 display, context and window surface of one GL thread run, plus the GL10 and
     * khronos config views of them that {@link Renderer} receives.
     */
    private static final class EglSession {
        /**
         * Renderable-type bit requested when the client version is 3 or higher.
         */
        private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;

        private final int clientVersion;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface surface;
        GL10 gl;
        javax.microedition.khronos.egl.EGLConfig khronosConfig;

        EglSession(int clientVersion) {
            this.clientVersion = clientVersion;
        }

        void start(@NonNull SurfaceTexture texture) {
            // Each session initializes the default display and terminates it in finish.
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            final int[] version = new int[2];
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                throw new CaptuException("Unable to initialize EGL14");
            }

            // Version 3 or higher picks the ES3 bit, exactly 2 picks the ES2 bit, and anything
            // else, such as 1, picks the ES bit.
            final int renderableType = clientVersion >= 3 ? EGL_OPENGL_ES3_BIT_KHR
                    : clientVersion == 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT;
            final int[] configAttribs = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, 16,
                    EGL14.EGL_RENDERABLE_TYPE, renderableType,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL14.EGL_NONE
            };
            // Only the first matching config is asked for and used.
            final EGLConfig[] configs = new EGLConfig[1];
            final int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                    || numConfigs[0] < 1 || configs[0] == null) {
                throw new CaptuException("No RGBA8888 EGL config with depth for ES "
                        + clientVersion);
            }
            config = configs[0];

            final int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion,
                    EGL14.EGL_NONE};
            // No context is shared, and the context's client version matches the renderable type
            // chosen above.
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                    contextAttribs, 0);
            if (context == null || context.equals(EGL14.EGL_NO_CONTEXT)) {
                throw new CaptuException("eglCreateContext failed: 0x"
                        + Integer.toHexString(EGL14.eglGetError()));
            }

            // The SurfaceTexture serves as the native window, so swapped frames appear in the
            // TextureView.
            surface = EGL14.eglCreateWindowSurface(display, config, texture,
                    new int[]{EGL14.EGL_NONE}, 0);
            if (surface == null || surface.equals(EGL14.EGL_NO_SURFACE)) {
                throw new CaptuException("eglCreateWindowSurface failed: 0x"
                        + Integer.toHexString(EGL14.eglGetError()));
            }
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw new CaptuException("eglMakeCurrent failed: 0x"
                        + Integer.toHexString(EGL14.eglGetError()));
            }

            // The renderer interface speaks the khronos EGL10 API: wrap the current context and
            // find the same config through it.
            final EGL10 egl10 = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
            gl = (GL10) egl10.eglGetCurrentContext().getGL();
            final int[] configId = new int[1];
            EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_CONFIG_ID, configId, 0);
            final javax.microedition.khronos.egl.EGLConfig[] khronosConfigs =
                    new javax.microedition.khronos.egl.EGLConfig[1];
            // Looking up the EGL_CONFIG_ID read above gives the khronos object for exactly the
            // config chosen through EGL14.
            egl10.eglChooseConfig(egl10.eglGetCurrentDisplay(),
                    new int[]{EGL10.EGL_CONFIG_ID, configId[0], EGL10.EGL_NONE},
                    khronosConfigs, 1, new int[1]);
            khronosConfig = khronosConfigs[0];
        }

        boolean swap() {
            // False means the context or surface was lost; guardedRun then releases and creates
            // EGL again.
            return EGL14.eglSwapBuffers(display, surface);
        }

        void finish() {
            // Unbinds first, so neither the surface nor the context is current when they are
            // destroyed and the display is terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            surface = null;
            context = null;
            display = null;
            gl = null;
            khronosConfig = null;
        }
    }
}
