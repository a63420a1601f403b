/*
 * Stand-in for GLSurfaceView's GL thread under Robolectric, where no window surface or EGL context exists.
 * As on a device, setRenderer starts a GL thread; once the view is attached and laid out (its "surface")
 * and not paused, the thread calls the renderer: onSurfaceCreated for a new context, onSurfaceChanged with
 * the view size, then onDrawFrame continuously (about 60 fps) or on requestRender. Queued events run on
 * the thread first. onPause waits until the thread has paused and drops the context (unless it is to be
 * preserved), so the next resume creates it again; detaching ends the thread and attaching again starts a
 * new one. The renderer gets a GL10 whose calls do nothing and a stand-in EGLConfig (GLES20 calls are
 * Robolectric's); the view's SurfaceHolder reports the view's size as its surface frame.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(GLSurfaceView.class)
public class ShadowHostedGLSurfaceView extends ShadowGLSurfaceView
{
    private static final long FRAME_NANOS = 1000000000L / 60;
    private static final long SURFACE_POLL_MILLIS = 20;
    private static final Set<GLThread> RUNNING = ConcurrentHashMap.newKeySet();

    @RealObject
    private GLSurfaceView realView;

    private final HostedSurfaceHolder holder = new HostedSurfaceHolder();
    private GLSurfaceView.Renderer renderer;
    private GLThread glThread;
    private boolean detached;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer)
    {
        if (glThread != null)
        {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = new GLThread(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glThread.start();
    }

    @Implementation
    protected void setRenderMode(int renderMode)
    {
        if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY)
        {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (glThread)
        {
            glThread.renderMode = renderMode;
            glThread.notifyAll();
        }
    }

    @Implementation
    protected int getRenderMode()
    {
        synchronized (glThread)
        {
            return glThread.renderMode;
        }
    }

    @Implementation
    protected void requestRender()
    {
        synchronized (glThread)
        {
            glThread.renderRequested = true;
            glThread.notifyAll();
        }
    }

    @Implementation
    protected void queueEvent(Runnable r)
    {
        if (r == null)
        {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (glThread)
        {
            glThread.events.add(r);
            glThread.notifyAll();
        }
    }

    @Override
    @Implementation
    protected void onPause()
    {
        // GLSurfaceView's onPause calls its GL thread without a null check, so before setRenderer
        // it throws NullPointerException; here it does nothing.
        if (glThread != null)
        {
            glThread.pauseAndWait();
        }
    }

    @Override
    @Implementation
    protected void onResume()
    {
        // GLSurfaceView's onResume also throws before setRenderer, and it blocks until the GL
        // thread has left its paused state and drawn a frame or exited; this returns at once
        // without waiting.
        if (glThread != null)
        {
            synchronized (glThread)
            {
                glThread.paused = false;
                glThread.notifyAll();
            }
        }
    }

    /**
     * Also answers SurfaceView.getHolder (ShadowSurfaceView's).
     */
    @Override
    @Implementation
    protected SurfaceHolder getHolder()
    {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder()
    {
        return holder;
    }

    /**
     * Robolectric's surface holder, whose surface frame is the view's "surface": the view's size, as on a
     * device when no fixed size is set.
     */
    private final class HostedSurfaceHolder extends FakeSurfaceHolder
    {
        @Override
        public Rect getSurfaceFrame()
        {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    }

    /**
     * Also answers SurfaceView.onAttachedToWindow (ShadowSurfaceView's, which does nothing), so it does not
     * call GLSurfaceView's own code, which only calls that and tracks the detach.
     */
    @Override
    @Implementation
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (detached && renderer != null)
        {
            int renderMode = glThread != null ? glThread.renderMode : GLSurfaceView.RENDERMODE_CONTINUOUSLY;
            glThread = new GLThread(renderMode);
            glThread.start();
        }
        detached = false;
    }

    @Implementation
    protected void onDetachedFromWindow()
    {
        if (glThread != null)
        {
            glThread.exitAndWait();
        }
        detached = true;
        reflector(GLSurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    /**
     * Ends the GL threads a test left running.
     */
    @Resetter
    public static void reset()
    {
        ShadowGLSurfaceView.reset();
        for (GLThread thread : RUNNING)
        {
            thread.exitAndWait();
        }
    }

    /**
     * A GL10 whose calls do nothing and return zero, false or null. The platform's GL10 (GLImpl, reached
     * through the khronos EGL10 classes) needs the native GL library, which the host lacks: Robolectric
     * never instruments javax.microedition.khronos.egl.
     */
    static GL10 noOpGl()
    {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) ->
        {
            switch (method.getName())
            {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "no-op GL10";
                default:
                    return defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * An EGLConfig standing for the chosen configuration (the khronos config wrappers need the native EGL
     * library too).
     */
    static EGLConfig standInConfig()
    {
        return new EGLConfig()
        {
        };
    }

    private static Object defaultValue(Class<?> type)
    {
        // zero of a primitive type: the element of a new one-element array
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector
    {
        @Direct
        void onDetachedFromWindow();
    }

    /**
     * The GL thread; its state is guarded by the thread object's monitor.
     */
    private final class GLThread extends Thread
    {
        final List<Runnable> events = new ArrayList<>();
        int renderMode;
        boolean renderRequested;
        boolean paused;
        private boolean pausedSeen;
        private boolean exitRequested;
        private boolean exited;
        private boolean hasContext;
        private boolean hasSurface;
        private int surfaceWidth;
        private int surfaceHeight;

        GLThread(int renderMode)
        {
            this.renderMode = renderMode;
            setName("GLThread " + getId());
            setDaemon(true);
        }

        @Override
        public void run()
        {
            RUNNING.add(this);
            try
            {
                loop();
            }
            catch (InterruptedException e)
            {
                // ends the thread
            }
            finally
            {
                RUNNING.remove(this);
                synchronized (this)
                {
                    exited = true;
                    notifyAll();
                }
            }
        }

        private void loop() throws InterruptedException
        {
            // The config chooser, context and window surface factories, EGL context client version
            // and GLWrapper set on the view are never used here, whereas GLSurfaceView's thread
            // builds its EGL objects with them and wraps its GL10 in the GLWrapper.
            GL10 gl = noOpGl();
            EGLConfig config = standInConfig();
            long nextFrameNanos = 0;
            while (true)
            {
                Runnable event = null;
                boolean create = false;
                boolean change = false;
                boolean draw = false;
                int width = 0;
                int height = 0;
                synchronized (this)
                {
                    while (true)
                    {
                        if (exitRequested)
                        {
                            return;
                        }
                        if (!events.isEmpty())
                        {
                            event = events.remove(0);
                            break;
                        }
                        // Readiness is polled every SURFACE_POLL_MILLIS and ignores visibility; a
                        // SurfaceView on a device loses its surface, and GLSurfaceView stops
                        // drawing, while the view is not visible, and it learns of creation and
                        // size changes through SurfaceHolder callbacks rather than by polling.
                        boolean surfaceReady = realView.isAttachedToWindow() && realView.getWidth() > 0 && realView.getHeight() > 0;
                        if (paused || !surfaceReady)
                        {
                            hasSurface = false;
                            if (paused && !realView.getPreserveEGLContextOnPause())
                            {
                                hasContext = false;
                            }
                            if (paused && !pausedSeen)
                            {
                                pausedSeen = true;
                                notifyAll();
                            }
                            wait(SURFACE_POLL_MILLIS);
                            continue;
                        }
                        pausedSeen = false;
                        if (!hasContext)
                        {
                            hasContext = true;
                            create = true;
                        }
                        if (!hasSurface || realView.getWidth() != surfaceWidth || realView.getHeight() != surfaceHeight)
                        {
                            hasSurface = true;
                            surfaceWidth = realView.getWidth();
                            surfaceHeight = realView.getHeight();
                            change = true;
                            // a new or resized surface is drawn at once
                            renderRequested = true;
                        }
                        if (create || change)
                        {
                            width = surfaceWidth;
                            height = surfaceHeight;
                            break;
                        }
                        long now = System.nanoTime();
                        if (renderRequested || (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && now >= nextFrameNanos))
                        {
                            renderRequested = false;
                            draw = true;
                            break;
                        }
                        long waitMillis = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
                                ? Math.max(1, (nextFrameNanos - now) / 1000000L) : SURFACE_POLL_MILLIS;
                        wait(Math.min(waitMillis, SURFACE_POLL_MILLIS));
                    }
                }

                if (event != null)
                {
                    event.run();
                }
                if (create)
                {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (change)
                {
                    renderer.onSurfaceChanged(gl, width, height);
                }
                if (draw)
                {
                    nextFrameNanos = System.nanoTime() + FRAME_NANOS;
                    renderer.onDrawFrame(gl);
                }
            }
        }

        synchronized void pauseAndWait()
        {
            paused = true;
            pausedSeen = false;
            notifyAll();
            while (!exited && !pausedSeen && isAlive())
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        synchronized void exitAndWait()
        {
            exitRequested = true;
            notifyAll();
            while (!exited && isAlive() && Thread.currentThread() != this)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
