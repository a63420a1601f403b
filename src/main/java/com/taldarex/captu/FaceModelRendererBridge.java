/*
 * Owns a native face-model renderer and forwards screen size, the model to draw, draw calls, touch
 * input, draw mode, model scale and maximum rotation to it. Every instance native is synchronized,
 * so a draw and a touch or setting change on the same bridge never run at once. Enums are sent as
 * their explicit int values, and close() destroys the native renderer at most once, with finalize
 * as a fallback.
 */
package com.taldarex.captu;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.qualitycheck.Check;

final class FaceModelRendererBridge extends BaseBridge {
    static {
        CaptuCore.loadLibrary();
        nativeClassInit();
    }

    private final CloseGuard guard;
    private final AtomicBoolean nativeDestroyed = new AtomicBoolean();

    private FaceModelRendererBridge() {
        super(nativeInit());
        this.guard = CloseGuard.get();
        this.guard.open("close");
    }

    @NonNull
    public static FaceModelRendererBridge create() {
        return new FaceModelRendererBridge();
    }

    private static native void nativeClassInit();

    public void close() {
        guard.close();
        if (nativeDestroyed.compareAndSet(false, true)) {
            nativeDestroy();
        }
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

    public void setScreenSize(int width, int height) {
        nativeSetScreenSize(width, height);
    }

    /**
     * Accepts any Bridge and passes the object itself to native code, not a raw handle.
     */
    public void setFaceModel(@NonNull Bridge faceModel) {
        Check.notNull(faceModel, "faceModel");
        nativeSetFaceModel(faceModel);
    }

    public void draw() {
        nativeDraw();
    }

    public void touch(@NonNull PointF pointF, @NonNull TouchState touchState) {
        Check.notNull(pointF, "pointF");
        Check.notNull(touchState, "state");

        // Only the x and y floats and the state's int code cross into native code; the PointF
        // itself is not stored.
        nativeTouch(pointF.x, pointF.y, touchState.getValue());
    }

    public void setDrawMode(@NonNull DrawMode mode) {
        nativeSetDrawMode(mode.getValue());
    }

    public void setModelScale(float scale) {
        nativeSetModelScale(scale);
    }

    public void setMaxModelRotation(float maxRotation) {
        nativeSetMaxModelRotation(maxRotation);
    }

    private static synchronized native long nativeInit();

    private synchronized native void nativeDestroy();

    private synchronized native void nativeSetScreenSize(int width, int height);

    private synchronized native void nativeSetFaceModel(Bridge model);

    private synchronized native void nativeDraw();

    private synchronized native void nativeTouch(float x, float y, int state);

    private synchronized native void nativeSetDrawMode(int value);

    private synchronized native void nativeSetModelScale(float scale);

    private synchronized native void nativeSetMaxModelRotation(float maxRotation);

    /**
     * Codes 0 to 3 are passed to nativeTouch through getValue rather than ordinal(), so reordering
     * the constants would not change what native code receives.
     */
    public enum TouchState {
        STARTED(0),
        IN_PROGRESS(1),
        ENDED(2),
        CANCELLED(3);

        private final int value;

        private TouchState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These codes are separate from FaceModelRenderer.DrawFlag bits (TEXTURED 1, LIT 2), so LIT
     * here sends 0 and TEXTURED_LIT sends 2, not 3.
     */
    public enum DrawMode {
        LIT(0),
        TEXTURED(1),
        TEXTURED_LIT(2);

        private final int value;

        private DrawMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
