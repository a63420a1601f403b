/*
 * Wraps a native face-capture engine in a Java object that owns one native handle. create() checks
 * the resources directory and a Camera description, and the native side receives the directory
 * path plus the camera's size, field of view, screen rotation and a front-facing flag. Every other
 * public method forwards to a synchronized native method, so calls on one bridge are serialized on
 * its monitor. Frames go in through setFrameData. State, status messages, pose indices, head
 * rotation, preconditions, failure reason and face rectangles come back as the nested value types
 * and enums. close() releases the native side at most once, and finalize calls it as a fallback.
 */
package com.taldarex.captu;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.qualitycheck.Check;

final class FaceCaptureSystemBridge extends BaseBridge {
    static {
        CaptuCore.loadLibrary();
        // Load any classes required by the native system
        nativeClassInit();
    }

    private final CloseGuard guard;
    /**
     * Flipped by the first close(), so nativeDestroy runs at most once even when close() is called
     * again, from several threads, or by finalize after an explicit close.
     */
    private final AtomicBoolean nativeDestroyed = new AtomicBoolean();

    /**
     * nativeInit is evaluated before the BaseBridge constructor runs, so the native engine exists
     * before the Java object holds its handle. isFacingFront is true only for FRONT; BACK and a
     * null facing both give false.
     */
    private FaceCaptureSystemBridge(@NonNull File resourcesDir, @NonNull Camera camera) {
        super(nativeInit(resourcesDir.getAbsolutePath(), camera.width, camera.height,
                camera.fov, camera.rotationToScreen, camera.facing == Camera.Facing.FRONT));
        this.guard = CloseGuard.get();
        this.guard.open("close");
    }

    @NonNull
    public static FaceCaptureSystemBridge create(@NonNull File resourcesDir, @NonNull Camera camera) {
        Check.notNull(resourcesDir, "resourcesDir");
        Check.notNull(camera, "camera");
        return new FaceCaptureSystemBridge(resourcesDir, camera);
    }

    /**
     * guard.close() runs on every call, but native teardown runs only for the caller that moves
     * nativeDestroyed from false to true.
     */
    public void close() {
        guard.close();
        if (nativeDestroyed.compareAndSet(false, true)) {
            nativeDestroy();
        }
    }

    public void requestCapture() {
        nativeRequestCapture();
    }

    public void update() {
        nativeUpdate();
    }

    /**
     * Only the two array references are checked here; width, height and the strides go to native
     * code as given.
     */
    public void setFrameData(@NonNull byte[] frameData, int width, int height,
            @NonNull int[] planeStrides) {
        Check.notNull(frameData, "frame");
        Check.notNull(planeStrides, "strides");
        nativeSetFrameData(frameData, width, height, planeStrides);
    }

    public void finaliseCapture() {
        nativeFinaliseCapture();
    }

    public void exportCapture(@NonNull File outputDir) {
        Check.notNull(outputDir, "exportDir");
        nativeExportCapture(outputDir.getAbsolutePath());
    }

    @NonNull
    public State getState() {
        return nativeGetState();
    }

    /**
     * Returns true if a new status message is available
     *
     * @return true if new message
     */
    public boolean hasNewStatusMessage() {
        return nativeHasStatusMessage();
    }

    /**
     * Returns the most recent status message.
     */
    @NonNull
    public StatusMessage getStatusMessage() {
        return nativeGetStatusMessage();
    }

    public int getCurrentTargetPoseIndex() {
        return nativeGetCurrentTargetPoseIndex();
    }

    public int getClosestTargetPoseIndex() {
        return nativeGetClosestTargetPoseIndex();
    }

    public float getCurrentHeadRotation() {
        return nativeGetCurrentHeadRotation();
    }

    @NonNull
    public PreconditionsStatus getPreconditionsStatus() {
        return nativeGetPreconditionsStatus();
    }

    @NonNull
    public CaptureFailureReason getCaptureFailureReason() {
        return nativeGetCaptureFailureReason();
    }

    @NonNull
    public Rect getTargetFaceRect() {
        return nativeGetTargetFaceRect();
    }

    @NonNull
    public Rect getDetectedFaceRect() {
        return nativeGetDetectedFaceRect();
    }

    public void reset() {
        nativeReset();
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

    private static native void nativeClassInit();

    /**
     * Being static synchronized, this locks on the class, so two bridges never run nativeInit at
     * once; the instance natives below lock only on their own bridge.
     */
    private static synchronized native long nativeInit(String resourcesDir, int width, int height,
            float fov, int rotationToScreen, boolean isFacingFront);

    private synchronized native void nativeDestroy();

    private synchronized native void nativeRequestCapture();

    private synchronized native void nativeUpdate();

    private synchronized native void nativeSetFrameData(byte[] frameData, int width, int height,
            int[] planeStrides);

    private synchronized native void nativeFinaliseCapture();

    private synchronized native void nativeExportCapture(String outputDir);

    @NonNull
    private synchronized native State nativeGetState();

    private synchronized native boolean nativeHasStatusMessage();

    @NonNull
    private synchronized native StatusMessage nativeGetStatusMessage();

    private synchronized native int nativeGetCurrentTargetPoseIndex();

    private synchronized native int nativeGetClosestTargetPoseIndex();

    @NonNull
    private synchronized native CaptureFailureReason nativeGetCaptureFailureReason();

    private synchronized native float nativeGetCurrentHeadRotation();

    @NonNull
    private synchronized native PreconditionsStatus nativeGetPreconditionsStatus();

    @NonNull
    private synchronized native Rect nativeGetTargetFaceRect();

    @NonNull
    private synchronized native Rect nativeGetDetectedFaceRect();

    private synchronized native void nativeReset();

    /**
     * Immutable snapshot of six checks; the constructor is package-private, so callers outside the
     * package only read the flags.
     */
    public static final class PreconditionsStatus {
        public final boolean faceDetected;
        public final boolean faceCorrectSize;
        public final boolean facialFeaturesDetected;
        public final boolean framerateOK;
        public final boolean imageQualityOK;
        public final boolean highlightsOK;

        PreconditionsStatus(
                boolean faceDetected,
                boolean faceCorrectSize,
                boolean facialFeaturesDetected,
                boolean framerateOK,
                boolean imageQualityOK,
                boolean highlightsOK) {
            this.faceDetected = faceDetected;
            this.faceCorrectSize = faceCorrectSize;
            this.facialFeaturesDetected = facialFeaturesDetected;
            this.framerateOK = framerateOK;
            this.imageQualityOK = imageQualityOK;
            this.highlightsOK = highlightsOK;
        }

        /**
         * Equal only when all six flags match; null and any other type fail the instanceof check.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof PreconditionsStatus)) {
                return false;
            }

            PreconditionsStatus rhs = (PreconditionsStatus) other;

            if (faceDetected != rhs.faceDetected) {
                return false;
            } else if (faceCorrectSize != rhs.faceCorrectSize) {
                return false;
            } else if (facialFeaturesDetected != rhs.facialFeaturesDetected) {
                return false;
            } else if (framerateOK != rhs.framerateOK) {
                return false;
            } else if (imageQualityOK != rhs.imageQualityOK) {
                return false;
            } else if (highlightsOK != rhs.highlightsOK) {
                return false;
            }
            return true;
        }

        /**
         * Folds the six flags in field order as base-31 digits, matching equals. Only faceDetected
         * true gives 31^5 = 28629151, only highlightsOK true gives 1, and all six true give
         * 1+31+961+29791+923521+28629151 = 29583456.
         */
        @Override
        public int hashCode() {
            int ret = 0;
            ret = 31 * ret + (faceDetected ? 1 : 0);
            ret = 31 * ret + (faceCorrectSize ? 1 : 0);
            ret = 31 * ret + (facialFeaturesDetected ? 1 : 0);
            ret = 31 * ret + (framerateOK ? 1 : 0);
            ret = 31 * ret + (imageQualityOK ? 1 : 0);
            ret = 31 * ret + (highlightsOK ? 1 : 0);
            return ret;
        }
    }

    public enum StatusMessage {
        NONE,
        AIM_AT_FACE,
        ROTATE_LEFT,
        ROTATE_RIGHT,
        TRACKING_FAILED
    }

    public enum State {
        NOT_READY_TO_CAPTURE,
        READY_TO_CAPTURE,
        CAPTURING,
        CAPTURE_COMPLETE,
        CAPTURE_FAILED,
    }

    public enum CaptureFailureReason {
        NONE,
        IMAGE_QUALITY,
        TOO_FAST,
        LOST_TRACK,
        CAMERA_TOO_FAR,
        CAMERA_TOO_CLOSE
    }

    /**
     * Immutable camera description read by the bridge constructor; create() stores the values
     * without checking them.
     */
    public static final class Camera {
        public final int width;
        public final int height;
        public final float fov;
        public final int rotationToScreen;
        public final Facing facing;

        public enum Facing {
            FRONT,
            BACK
        }

        private Camera(int width, int height, float fov, int rotationToScreen, Facing facing) {
            this.width = width;
            this.height = height;
            this.fov = fov;
            this.rotationToScreen = rotationToScreen;
            this.facing = facing;
        }

        @NonNull
        public static Camera create(int width, int height, float fov, int rotationToScreen,
                Facing facing) {
            return new Camera(width, height, fov, rotationToScreen, facing);
        }
    }
}
