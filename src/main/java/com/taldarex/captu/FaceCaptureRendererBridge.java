/*
 * Java handle onto a native face capture renderer. The static block loads the native library and
 * runs nativeClassInit once, before any instance exists; each instance then obtains its native
 * handle from nativeInit and passes it to BaseBridge. Public methods check arguments and forward
 * to synchronized native methods, so calls on one bridge are serialized on its monitor. close
 * releases the native side at most once and marks the CloseGuard closed; finalize warns if close
 * was never called and then closes anyway.
 */
package com.taldarex.captu;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.qualitycheck.Check;

final class FaceCaptureRendererBridge extends BaseBridge {
    static {
        CaptuCore.loadLibrary();
        nativeClassInit();
    }

    private final CloseGuard guard;
    /**
     * Set by the first close, so nativeDestroy runs once even if close is called again or from
     * both user code and finalize.
     */
    private final AtomicBoolean nativeDestroyed;

    private FaceCaptureRendererBridge() {
        super(nativeInit());
        guard = CloseGuard.get();
        nativeDestroyed = new AtomicBoolean();
        // Marks the resource as open so the guard can report it if the bridge is collected without
        // close.
        guard.open("close");
    }

    @NonNull
    public static FaceCaptureRendererBridge create() {
        return new FaceCaptureRendererBridge();
    }

    private static native void nativeClassInit();

    private static synchronized native long nativeInit();

    @SuppressWarnings("unused")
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

    public void close() {
        guard.close();
        // compareAndSet lets exactly one caller win across threads, so concurrent close calls
        // cannot destroy the native side twice.
        if (nativeDestroyed.compareAndSet(false, true)) {
            nativeDestroy();
        }
    }

    public void setCaptureSystem(@Nullable FaceCaptureSystemBridge captureSystem) {
        nativeSetCaptureSystem(captureSystem);
    }

    private synchronized native void nativeSetCaptureSystem(FaceCaptureSystemBridge captureSystem);

    public void setScreenSize(int width, int height) {
        nativeSetScreenSize(width, height);
    }

    private synchronized native void nativeSetScreenSize(int width, int height);

    @NonNull
    public PointF getScreenToCameraLocation(@NonNull PointF pointF, boolean mirror) {
        Check.notNull(pointF, "pointF");
        return nativeGetScreenToCameraLocation(pointF.x, pointF.y, mirror);
    }

    @NonNull
    private synchronized native PointF nativeGetScreenToCameraLocation(float x, float y,
                                                                       boolean mirror);

    @NonNull
    public Rect getTargetFaceRect() {
        return nativeGetTargetFaceRect();
    }

    @NonNull
    private synchronized native Rect nativeGetTargetFaceRect();

    public void setTextureId(int textureId) {
        nativeSetTextureId(textureId);
    }

    private synchronized native void nativeSetTextureId(int textureId);

    public void drawCamera() {
        nativeDrawCamera();
    }

    private synchronized native void nativeDrawCamera();

    public void drawDebug() {
        nativeDrawDebug();
    }

    private synchronized native void nativeDrawDebug();

    public void drawUi() {
        nativeDrawUi();
    }

    private synchronized native void nativeDrawUi();

    /**
     * Time is normalised to nanoseconds before crossing into native code; for example, update(16,
     * MILLISECONDS) passes 16000000.
     */
    public void update(long time, @NonNull TimeUnit timeUnit) {
        Check.notNull(timeUnit, "unit");
        nativeUpdate(timeUnit.toNanos(time));
    }

    private synchronized native void nativeUpdate(long nanos);

    /**
     * The absolute path is sent, so the native side does not depend on the process working
     * directory.
     */
    public void loadUiResources(@NonNull File resourcesDir) {
        Check.notNull(resourcesDir, "resourcesDir");
        nativeLoadUiResources(resourcesDir.getAbsolutePath());
    }

    private synchronized native void nativeLoadUiResources(String resourcesPath);

    private synchronized native void nativeDestroy();
}
