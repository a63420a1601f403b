package com.taldarex.captu;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

public final class SimpleFaceCaptureView extends GLSurfaceView implements FaceCaptureView, SurfaceTextureListener, RecordableView {

    private static final class Renderer implements FaceCaptureRenderer, GLSurfaceView.Renderer,
            SurfaceTexture.OnFrameAvailableListener, CaptureSystem.FrameChangeListener, RecordableView {

        @NonNull
        private final TextureListenerHandler textureListenerHandler;
        @NonNull
        private final ResourcesProvider resourcesProvider;
        @NonNull
        private volatile Set<CaptureRenderer.DrawFlag> drawFlags;

        /**
         * Holds at most 4 pending capture-system changes. offer() returns false when the queue is
         * full, so a fifth change made before the GL thread drains the queue is dropped silently.
         */
        private final BlockingQueue<Runnable> bridgeReadyQueue = new ArrayBlockingQueue<>(4);
        private final Object bridgeLock = new Object();
        private final Object surfaceLock = new Object();
        private int textureId = -1;
        private int screenWidth = -1;
        private int screenHeight = -1;
        private boolean screenSizeUpdated = false;
        private boolean updateSurface = false;
        private boolean uiResourcesLoaded = false;

        @Nullable
        private FaceCaptureSystem faceCaptureSystem;
        @Nullable
        private FaceCaptureRendererBridge bridge;

        @Nullable
        private SurfaceTexture surfaceTexture;
        @Nullable
        private Texture2dProgram texture2dProgram;

        @NonNull
        private final VideoRecorder recorder;

        /**
         * Only one recording at a time.
         */
        private volatile FileMovingVideoRecorder videoRecorder;

        public Renderer(@NonNull TextureListenerHandler textureListenerHandler,
                        @NonNull ResourcesProvider resourcesProvider,
                        @NonNull Set<CaptureRenderer.DrawFlag> drawFlags, @NonNull VideoRecorder recorder) {

            Check.notNull(textureListenerHandler, "textureListenerHandler");
            Check.notNull(resourcesProvider, "uiResourcesProvider");
            Check.notNull(drawFlags, "drawFlags");

            this.textureListenerHandler = textureListenerHandler;
            this.resourcesProvider = resourcesProvider;
            this.drawFlags = drawFlags;
            this.recorder = recorder;
        }

        // Called from any thread
        @Override
        public void setCaptureSystem(@Nullable final FaceCaptureSystem system) {

            if (system != null && !(system instanceof DefaultFaceCaptureSystem)) {
                throw new IllegalArgumentException("can only accept DefaultFaceCaptureSystem");
            }

            // The change is applied later on the GL thread, inside onDrawFrame. That happens only
            // once a bridge exists, and it happens in the order the changes were offered.
            bridgeReadyQueue.offer(new Runnable() {
                @Override
                public void run() {
                    faceCaptureSystem = system;

                    if (faceCaptureSystem != null) {
                        faceCaptureSystem.setFrameChangeListener(Renderer.this);
                    }

                    if (bridge == null) {
                        // this should never happen
                        return;
                    }

                    if (faceCaptureSystem == null) {
                        bridge.setCaptureSystem(null);
                        return;
                    }

                    // A closed system is still stored, so afterFrameChanged ignores its frames,
                    // but it is never attached to the bridge.
                    if (faceCaptureSystem.isClosed()) {
                        Timber.w("renderer cannot use %s, the system has been destroyed ", faceCaptureSystem);
                        return;
                    }

                    bridge.setCaptureSystem(((DefaultFaceCaptureSystem) faceCaptureSystem).getBridge());
                }
            });
        }

        // Called from any thread
        @Override
        public void beforeFrameChanged(long absoluteTime, @NonNull TimeUnit unit) {
        }

        // Called from any thread
        @Override
        public void afterFrameChanged(long absoluteTime, @NonNull TimeUnit unit) {
            // Frames are ignored while no system is set or after it has been closed. The field is
            // read once, as close() on the GL thread may clear it meanwhile.
            final FaceCaptureSystem system = faceCaptureSystem;
            if (system == null || system.isClosed()) {
                return;
            }

            // Bridge time is relative to the system start, in the caller's unit. For example,
            // absoluteTime 5000 ms with a start of 3000 ms gives 2000 ms.
            final long relativeTime = absoluteTime - system.getStartTime(unit);

            synchronized (bridgeLock) {
                if (bridge != null) {
                    bridge.update(relativeTime, unit);
                }
            }
        }

        // Called from any thread
        @NonNull
        @Override
        public Set<CaptureRenderer.DrawFlag> getDrawFlags() {
            return drawFlags;
        }

        // Called from any thread
        @Override
        public void setDrawFlags(@NonNull Set<CaptureRenderer.DrawFlag> drawFlags) {
            Check.notNull(drawFlags, "flags");
            this.drawFlags = drawFlags;
        }

        // Called from any thread
        @NonNull
        @Override
        public Rect getTargetFaceRect() {
            // Returns an empty Rect, never null, before onSurfaceCreated or after close.
            synchronized (bridgeLock) {
                return bridge != null ? bridge.getTargetFaceRect() : new Rect();
            }
        }

        // Called from any thread
        @NonNull
        @Override
        public PointF getScreenToCameraLocation(@NonNull PointF location, boolean normalized) {
            synchronized (bridgeLock) {
                return bridge != null ? bridge.getScreenToCameraLocation(location, normalized) : new PointF();
            }
        }

        @NonNull
        @Override
        public Future<File> recordVideo(@NonNull final File file) {
            // Cancels and replaces any previous recording. The session itself starts on the GL
            // thread in onDrawFrame, once a capture system is set.
            final FileMovingVideoRecorder previous = videoRecorder;
            if (previous != null) {
                previous.cancel(true);
            }
            videoRecorder = FileMovingVideoRecorder.create(recorder, file);
            return videoRecorder;
        }

        /**
         * Called once when the surface is created, or when the surface is recreated (when the
         * lockscreen comes back, etc). We'll set the GL clear color and create our texture program, etc.
         * Called on GL Thread
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Timber.d("onSurfaceCreated(%s, %s)", gl, config);

            // set the background clear color to black
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            // Create the OES texture program we'll use to show the camera preview stream
            texture2dProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
            textureId = texture2dProgram.createTextureObject();

            // create our SurfaceTexture from the external OES texture
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);

            // Built under bridgeLock because other threads read the bridge in afterFrameChanged
            // and the getters. A bridge left from a surface recreated without close() is closed,
            // and the new one loads its UI resources again.
            synchronized (bridgeLock) {
                if (bridge != null) {
                    bridge.setCaptureSystem(null);
                    bridge.close();
                }
                // Prepare the CaptureRenderer
                bridge = FaceCaptureRendererBridge.create();
                // Set the OES texture to render to
                bridge.setTextureId(textureId);
                uiResourcesLoaded = false;
            }

            // A recording already running survives surface recreation. It is handed the new
            // current EGL context so it can keep sharing the texture.
            if (videoRecorder != null && videoRecorder.hasStarted()) {
                videoRecorder.updateSharedContext(EGL14.eglGetCurrentContext());
            }

            // signal textureListenerHandler with our new surface texture
            textureListenerHandler.sendMessage(textureListenerHandler.obtainMessage(
                    TextureListenerHandler.MSG_SET_SURFACE_TEXTURE, surfaceTexture));

            // Frames signalled for the old texture are discarded. The next updateTexImage waits
            // for a fresh onFrameAvailable.
            synchronized (surfaceLock) {
                updateSurface = false;
            }
        }

        /**
         * Called when the surface changed size (probably because of rotation).
         * Called on GL Thread
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Timber.d("onSurfaceChanged(%s, %d, %d)", gl, width, height);

            // Save width and height, we'll let the CaptureRenderer know when we render
            this.screenWidth = width;
            this.screenHeight = height;
            // Consumed in onDrawFrame, so the size reaches the bridge only once a bridge exists.
            this.screenSizeUpdated = true;
        }

        /**
         * Called each time a new frame is to be rendered.
         * Called on GL Thread
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            // A finished or cancelled recording is dropped, so a later recordVideo can start a new
            // one.
            if (videoRecorder != null && videoRecorder.isDone()) {
                videoRecorder = null;
            }

            // Starts lazily on the GL thread, because it needs the current EGL context and the
            // camera size. The Builder rejects a width or height that is not positive.
            if (videoRecorder != null && faceCaptureSystem != null && !videoRecorder.hasStarted()) {
                final CaptureCamera camera = faceCaptureSystem.getCaptureCamera();
                final VideoRecorder.Configuration configuration = VideoRecorder.Configuration
                        .with(camera.getWidth(), camera.getHeight())
                        .eglContext(EGL14.eglGetCurrentContext())
                        .build();
                videoRecorder.start(configuration);
            }

            synchronized (surfaceLock) {
                // updateTexImage runs on the GL thread that owns the texture. At most one latch
                // happens per draw, however many frames arrived.
                if (updateSurface && surfaceTexture != null) {
                    // update the camera preview texture
                    surfaceTexture.updateTexImage();
                    if (videoRecorder != null && !videoRecorder.isDone()) {
                        // Handed to the recorder after the latch, so it sees the same image the
                        // bridge will draw.
                        videoRecorder.frameAvailable(VideoRecorder.TextureFrame.create(surfaceTexture, textureId));
                    }
                    updateSurface = false;
                }
            }

            synchronized (bridgeLock) {
                if (bridge != null) {
                    if (screenSizeUpdated) {
                        bridge.setScreenSize(screenWidth, screenHeight);
                        screenSizeUpdated = false;
                    }
                    // At most one queued system change runs per frame. Later changes run on the
                    // following frames.
                    final Runnable callback = bridgeReadyQueue.poll();
                    if (callback != null) {
                        callback.run();
                    }
                }
            }

            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            // Update the CaptureRenderer with our SurfaceTexture and render
            synchronized (bridgeLock) {
                // Nothing is drawn until a capture system is set, whatever the flags are. The
                // screen stays cleared to black.
                if (bridge != null && faceCaptureSystem != null) {
                    if (drawFlags.contains(CaptureRenderer.DrawFlag.CAMERA)) {
                        bridge.drawCamera();
                    }

                    if (drawFlags.contains(CaptureRenderer.DrawFlag.UI)) {
                        // UI resources load once per bridge. A failure is logged and retried on
                        // the next frame, and drawUi still runs.
                        if (!uiResourcesLoaded) {
                            try {
                                bridge.loadUiResources(resourcesProvider.getResourcesDir());
                                uiResourcesLoaded = true;
                            } catch (Exception e) {
                                Timber.e(e, "Exception loading ui resources from %s", resourcesProvider);
                            }
                        }
                        bridge.drawUi();
                    }

                    if (drawFlags.contains(CaptureRenderer.DrawFlag.DEBUG)) {
                        bridge.drawDebug();
                    }
                }
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            // May be called on any thread. It only raises a flag that onDrawFrame consumes.
            synchronized (surfaceLock) {
                // updateSurface if there is a new frame available.
                updateSurface = true;
            }
        }

        /**
         * Runs on the GL thread through pause(), because GL objects must be released while their
         * context is current. Pending system changes are discarded, so a system must be set again
         * after resume.
         */
        public void close() {
            if (faceCaptureSystem != null) {
                faceCaptureSystem = null;
            }

            synchronized (bridgeLock) {
                if (bridge != null) {
                    // make sure bridge is disconnected before destroy
                    bridge.setCaptureSystem(null);
                    bridge.close();
                    bridge = null;
                    bridgeReadyQueue.clear();
                    // Reset so the next bridge loads its UI resources again.
                    uiResourcesLoaded = false;
                }
            }

            if (videoRecorder != null) {
                videoRecorder.cancel(true);
                videoRecorder = null;
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }

            if (texture2dProgram != null) {
                texture2dProgram.release();
                texture2dProgram = null;
            }

            screenHeight = -1;
            screenWidth = -1;
            updateSurface = false;
            screenSizeUpdated = false;
        }
    }

    @Nullable
    private SurfaceTextureListener surfaceTextureListener;

    private final SimpleFaceCaptureView.Renderer renderer;
    private final FaceCaptureViewGestureHelper gestureHelper;
    private final TextureListenerHandler textureListenerHandler;

    public SimpleFaceCaptureView(final @NonNull Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Assets are cached in their own folder under the app cache directory.
        final File cacheDir = new File(context.getCacheDir(), "captu-assets");
        final ResourcesProvider resourcesProvider = new CachingResourcesProvider(context, cacheDir,
                AssetConfigurations.forCaptureRenderer());

        textureListenerHandler = new TextureListenerHandler(this);

        // Only the camera is drawn until setDrawFlags changes this.
        renderer = new SimpleFaceCaptureView.Renderer(textureListenerHandler, resourcesProvider,
                EnumSet.of(CaptureRenderer.DrawFlag.CAMERA), VideoRecorders.create(context));

        gestureHelper = new FaceCaptureViewGestureHelper(context, renderer);

        // Configure OpenGL view
        setEGLContextClientVersion(2);
        // The client version must be set before setRenderer, which starts the GL thread. Version 2
        // matches the GLES20 calls.
        setRenderer(renderer);
    }

    // Called from any thread
    @Override
    public FaceCaptureRenderer getCaptureRenderer() {
        return renderer;
    }

    // Called from any thread
    @Override
    public void setCaptureSystem(@Nullable FaceCaptureSystem system) {
        renderer.setCaptureSystem(system);
    }

    @Override
    public void setSurfaceTextureListener(@Nullable final SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    /**
     * Call this from the owning activity/fragment's onResume()
     */
    @Override
    public void resume() {
        super.onResume();
    }

    /**
     * Call this from the owning activity/fragment's onPause()
     */
    @Override
    public void pause() {
        // close() is queued to run on the GL thread before super.onPause() tears down the context.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.close();
            }
        });
        // Drops a pending texture message, so the listener is never handed a texture that close()
        // releases.
        textureListenerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Called from the textureListenerHandler when a new SurfaceTexture is available
     * from the GL thread.
     *
     * @param st the new SurfaceTexture
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st) {
        // A texture posted while the keyguard is locked is not forwarded to the listener.
        if (isKeyguardLocked(getContext())) {
            Timber.w("Keyguard is locked, abort using %s", st);
        } else if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureAvailable(st);
        }
    }

    private static boolean isKeyguardLocked(@NonNull Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    @Override
    public void setTapListener(CaptureView.TapListener listener) {
        gestureHelper.setTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        return gestureHelper.onTouchEvent(e);
    }

    @NonNull
    @Override
    public Future<File> recordVideo(@NonNull final File file) {
        // A null file is rejected here, before it reaches the renderer.
        Check.notNull(file, "file");
        return renderer.recordVideo(file);
    }
}
