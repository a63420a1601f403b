/*
 * Stand-in for the Focus camera library's FocusCamera and a simulated camera device (neither is
 * available to the build or under Robolectric). An open camera supports the preview sizes
 * 640x480, 1280x960 and 1920x1440. After startPreview it generates NV21 preview frames at 15 fps
 * on a thread of its own and hands each one to the PreviewFrameListener on the listener's
 * handler, until close(). Each frame shows a lit face-like ellipse with eyes and a mouth on a
 * darker background, upright once the image is turned by the sensor orientation, and the frame
 * number in the top left corner of the sensor image. Each frame is also queued to the preview
 * SurfaceTexture through a Surface on it (no image is drawn there), which tells the texture's
 * frame listener that a frame arrived, as a device does. A frame is skipped while the listener
 * has not yet taken the previous one, as a camera does when it runs out of buffers. Exposure,
 * white balance and focus requests are remembered and reported by getRawSettings().
 */
package com.taldarex.android.focus;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FocusCamera {

    public enum Facing {
        FRONT,
        BACK
    }

    public interface OpenCallback {
        void onFailure();

        /**
         * The camera was closed by the device, not by {@link #close(CloseCallback)}.
         */
        void onCameraClosed();

        void onCameraOpened(FocusCamera camera);
    }

    public interface CaptureReadyCallback {
        void onSetupFailed();

        void onReadyForCapture();
    }

    public interface CloseCallback {
        void onCameraClosed();
    }

    public interface PreviewFrameListener {
        void onPreviewFrame(@NonNull PreviewFrame previewFrame);
    }

    /**
     * One preview image. For NV21 the strides are those of the Y plane and of the interleaved VU
     * plane, both equal to the width.
     */
    public static final class PreviewFrame {
        @NonNull
        private final byte[] data;
        private final int width;
        private final int height;
        @NonNull
        private final int[] strides;
        private final int format;

        PreviewFrame(@NonNull byte[] data, int width, int height, @NonNull int[] strides,
                     int format) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.strides = strides;
            this.format = format;
        }

        @NonNull
        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @NonNull
        public int[] getStrides() {
            return strides.clone();
        }

        /**
         * @return an {@link ImageFormat} constant
         */
        public int getFormat() {
            return format;
        }
    }

    private static final List<Size> SUPPORTED_PREVIEW_SIZES = Arrays.asList(
            new Size(640, 480), new Size(1280, 960), new Size(1920, 1440));
    private static final int PREVIEW_FPS = 15;
    private static final int FRONT_SENSOR_ORIENTATION = 270;
    private static final int BACK_SENSOR_ORIENTATION = 90;
    private static final float FRONT_HORIZONTAL_VIEW_ANGLE = 60f;
    private static final float BACK_HORIZONTAL_VIEW_ANGLE = 66f;

    /**
     * 3x5 pixel digits, one row per entry, the leftmost pixel in bit 2.
     */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}
    };

    @NonNull
    private final Focus focus;
    @NonNull
    private final Facing facing;
    @NonNull
    private final Size previewSize;
    @NonNull
    private final Handler cameraHandler;

    // Guarded by this
    private boolean closed;
    private boolean autoExposureLock;
    private boolean autoWhiteBalanceLock;
    private float focusX = Float.NaN;
    private float focusY = Float.NaN;
    @Nullable
    private ListenerRegistration registration;
    @Nullable
    private ScheduledExecutorService previewExecutor;
    @Nullable
    private Surface previewSurface;

    // Preview thread only
    private byte[] baseImage;
    private long frameNumber;

    FocusCamera(@NonNull Focus focus, @NonNull Facing facing, @NonNull Size previewSize,
                @NonNull Handler cameraHandler) {
        this.focus = focus;
        this.facing = facing;
        this.previewSize = previewSize;
        this.cameraHandler = cameraHandler;
    }

    /**
     * @return the supported size nearest in area to the wanted one, the larger one on a tie
     */
    @NonNull
    static Size nearestPreviewSize(@NonNull Size desired) {
        final long desiredArea = (long) desired.getWidth() * desired.getHeight();
        Size best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Size size : SUPPORTED_PREVIEW_SIZES) {
            final long distance = Math.abs((long) size.getWidth() * size.getHeight() - desiredArea);
            if (distance <= bestDistance) {
                best = size;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Picks the supported preview size nearest to the wanted one. The preview of this camera uses
     * the size picked for the size given to {@link Focus#open}.
     *
     * @param context the caller's context; the simulated device needs nothing from it
     */
    @NonNull
    public Size pickPreviewSize(@NonNull Size desired, @NonNull Context context) {
        return nearestPreviewSize(desired);
    }

    @NonNull
    public Facing getFacing() {
        return facing;
    }

    /**
     * @return the clockwise rotation, in degrees, that turns the sensor image upright on a screen
     *         in its natural orientation
     */
    public int getSensorOrientation() {
        return facing == Facing.FRONT ? FRONT_SENSOR_ORIENTATION : BACK_SENSOR_ORIENTATION;
    }

    /**
     * @return the horizontal field of view of the sensor image, in degrees
     */
    public float getHorizontalViewAngle() {
        return facing == Facing.FRONT ? FRONT_HORIZONTAL_VIEW_ANGLE : BACK_HORIZONTAL_VIEW_ANGLE;
    }

    /**
     * @return the current settings as "key=value" pairs joined by ';'
     */
    @NonNull
    public synchronized String getRawSettings() {
        return String.format(Locale.US,
                "preview-size=%s;preview-format=nv21;preview-frame-rate=%d;"
                        + "horizontal-view-angle=%.1f;sensor-orientation=%d;"
                        + "auto-exposure-lock=%b;auto-whitebalance-lock=%b;focus-point=%s",
                previewSize, PREVIEW_FPS, getHorizontalViewAngle(), getSensorOrientation(),
                autoExposureLock, autoWhiteBalanceLock,
                Float.isNaN(focusX) ? "auto" : String.format(Locale.US, "%.3f,%.3f", focusX, focusY));
    }

    /**
     * Sets the listener for preview frames, called on the given handler (on the camera's handler
     * if null). Null stops the delivery.
     */
    public synchronized void setPreviewFrameListener(@Nullable PreviewFrameListener listener,
                                                     @Nullable Handler handler) {
        registration = listener == null ? null
                : new ListenerRegistration(listener, handler != null ? handler : cameraHandler);
    }

    public synchronized void setAutoExposureLock(boolean lock) {
        autoExposureLock = lock;
    }

    public synchronized void setAutoWhiteBalanceLock(boolean lock) {
        autoWhiteBalanceLock = lock;
    }

    /**
     * Focuses and meters on the given point of the camera image.
     */
    public synchronized void triggerFocusAndMeterAtPoint(float x, float y) {
        focusX = x;
        focusY = y;
    }

    /**
     * Starts the preview. The callback is called on the camera's handler: onReadyForCapture, or
     * onSetupFailed if the camera is closed, already previewing or has no texture.
     */
    public synchronized void startPreview(@Nullable SurfaceTexture surfaceTexture,
                                          @NonNull final CaptureReadyCallback callback) {
        if (closed || previewExecutor != null || surfaceTexture == null) {
            cameraHandler.post(callback::onSetupFailed);
            return;
        }
        previewSurface = new Surface(surfaceTexture);
        previewExecutor = Executors.newSingleThreadScheduledExecutor(
                runnable -> new Thread(runnable, "Focus-Preview-" + facing));
        previewExecutor.scheduleAtFixedRate(this::produceFrame, 0, 1000000000L / PREVIEW_FPS,
                TimeUnit.NANOSECONDS);
        cameraHandler.post(callback::onReadyForCapture);
    }

    /**
     * Stops the preview and releases the camera. The callback, if any, is called on the camera's
     * handler.
     */
    public void close(@Nullable final CloseCallback callback) {
        synchronized (this) {
            if (!closed) {
                closed = true;
                registration = null;
                if (previewExecutor != null) {
                    previewExecutor.shutdownNow();
                    previewExecutor = null;
                }
                if (previewSurface != null) {
                    previewSurface.release();
                    previewSurface = null;
                }
                focus.onCameraClosed(facing);
            }
        }
        if (callback != null) {
            cameraHandler.post(callback::onCameraClosed);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "FocusCamera{" + facing + ", " + previewSize + '}';
    }

    private void produceFrame() {
        final long number = frameNumber++;
        final ListenerRegistration current;
        synchronized (this) {
            current = registration;
            queuePreviewFrame();
        }
        if (current == null || !current.inFlight.compareAndSet(false, true)) {
            return;
        }

        final PreviewFrame frame = new PreviewFrame(renderFrame(number), previewSize.getWidth(),
                previewSize.getHeight(), new int[]{previewSize.getWidth(), previewSize.getWidth()},
                ImageFormat.NV21);
        final boolean posted = current.handler.post(() -> {
            try {
                boolean deliver;
                synchronized (FocusCamera.this) {
                    deliver = registration == current;
                }
                if (deliver) {
                    current.listener.onPreviewFrame(frame);
                }
            } finally {
                current.inFlight.set(false);
            }
        });
        if (!posted) {
            current.inFlight.set(false);
        }
    }

    /**
     * Queues a frame to the preview texture. A frame for a texture that has been released is
     * dropped.
     */
    private void queuePreviewFrame() {
        if (previewSurface == null) {
            return;
        }
        try {
            previewSurface.unlockCanvasAndPost(previewSurface.lockCanvas(null));
        } catch (IllegalStateException | Surface.OutOfResourcesException e) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    @NonNull
    private byte[] renderFrame(long number) {
        if (baseImage == null) {
            baseImage = renderScene(previewSize.getWidth(), previewSize.getHeight(),
                    facing == Facing.FRONT ? 1 : -1);
        }
        final byte[] data = baseImage.clone();
        drawNumber(data, previewSize.getWidth(), previewSize.getHeight(), number);
        return data;
    }

    /**
     * Draws the scene in NV21. The top of the head points along +x (headUp 1) or -x (headUp -1)
     * of the sensor image, which the sensor orientation turns upward on screen.
     */
    @NonNull
    private static byte[] renderScene(int width, int height, int headUp) {
        final byte[] data = new byte[width * height * 3 / 2];
        final float cx = width / 2f;
        final float cy = height / 2f;
        final float unit = Math.min(width, height);
        // Face axes: length along x, breadth along y.
        final float faceLength = 0.75f * unit;
        final float faceBreadth = 0.56f * unit;
        final float eyeX = cx + headUp * 0.14f * faceLength;
        final float eyeOffsetY = 0.2f * faceBreadth;
        final float eyeRadius = 0.055f * faceBreadth;
        final float mouthX = cx - headUp * 0.24f * faceLength;
        final float mouthHalfWidth = 0.18f * faceBreadth;
        final float mouthHalfHeight = 0.025f * faceLength;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final float dx = (x - cx) / (faceLength / 2f);
                final float dy = (y - cy) / (faceBreadth / 2f);
                final float r2 = dx * dx + dy * dy;
                int luma;
                if (r2 < 1f) {
                    // Lit from the front and slightly from one side.
                    final float shade = (float) Math.sqrt(1f - r2);
                    luma = (int) (95 + 125 * shade + 20 * dy * shade);
                    if (isInEllipse(x, y, eyeX, cy - eyeOffsetY, eyeRadius, eyeRadius)
                            || isInEllipse(x, y, eyeX, cy + eyeOffsetY, eyeRadius, eyeRadius)) {
                        luma = 35;
                    } else if (isInEllipse(x, y, mouthX, cy, mouthHalfHeight, mouthHalfWidth)) {
                        luma = 60;
                    }
                } else {
                    luma = 45 + 40 * y / height;
                }
                data[y * width + x] = (byte) Math.max(0, Math.min(255, luma));
            }
        }

        // Interleaved V and U for each 2x2 block: skin tone on the face, grey elsewhere.
        final int chromaOffset = width * height;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                final float dx = (x - cx) / (faceLength / 2f);
                final float dy = (y - cy) / (faceBreadth / 2f);
                final boolean skin = dx * dx + dy * dy < 1f;
                final int index = chromaOffset + (y / 2) * width + x;
                data[index] = (byte) (skin ? 152 : 128);
                data[index + 1] = (byte) (skin ? 112 : 128);
            }
        }
        return data;
    }

    private static boolean isInEllipse(int x, int y, float cx, float cy, float rx, float ry) {
        final float dx = (x - cx) / rx;
        final float dy = (y - cy) / ry;
        return dx * dx + dy * dy < 1f;
    }

    /**
     * Writes the number in white digits on a black box into the Y plane.
     */
    private static void drawNumber(@NonNull byte[] data, int width, int height, long number) {
        final String text = Long.toString(number);
        final int scale = Math.max(2, height / 120);
        final int margin = 2 * scale;
        final int boxWidth = 2 * margin + text.length() * 4 * scale - scale;
        final int boxHeight = 5 * scale + 2 * margin;
        for (int y = 0; y < boxHeight && y < height; y++) {
            for (int x = 0; x < boxWidth && x < width; x++) {
                data[y * width + x] = 16;
            }
        }
        for (int i = 0; i < text.length(); i++) {
            final int[] rows = DIGITS[text.charAt(i) - '0'];
            final int left = margin + i * 4 * scale;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((rows[row] & (4 >> col)) == 0) {
                        continue;
                    }
                    for (int sy = 0; sy < scale; sy++) {
                        for (int sx = 0; sx < scale; sx++) {
                            final int x = left + col * scale + sx;
                            final int y = margin + row * scale + sy;
                            if (x < width && y < height) {
                                data[y * width + x] = (byte) 235;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A listener with its handler. A new registration starts with nothing in flight, so a frame
     * lost with an old handler's looper does not stall the new listener.
     */
    private static final class ListenerRegistration {
        @NonNull
        final PreviewFrameListener listener;
        @NonNull
        final Handler handler;
        final AtomicBoolean inFlight = new AtomicBoolean();

        ListenerRegistration(@NonNull PreviewFrameListener listener, @NonNull Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }
}
