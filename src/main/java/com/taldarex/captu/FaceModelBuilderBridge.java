/*
 * Owns a native face-model builder and turns either a capture directory or a live
 * FaceCaptureSystemBridge into a new FaceModelBridge. Both build methods pass the input to a
 * synchronized native call that returns a raw handle. The handle is then wrapped, so the caller
 * owns the model and must close it. requestCancelCurrentBuild can ask a running build to stop, and
 * close() destroys the builder at most once.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.qualitycheck.Check;

final class FaceModelBuilderBridge extends BaseBridge {
    static {
        CaptuCore.loadLibrary();
        // Load any classes required by the native system
        nativeClassInit();
    }

    private final CloseGuard guard;
    private final AtomicBoolean nativeDestroyed = new AtomicBoolean();

    private FaceModelBuilderBridge() {
        super(nativeInit());
        this.guard = CloseGuard.get();
        this.guard.open("close");
    }

    @NonNull
    public static FaceModelBuilderBridge create() {
        return new FaceModelBuilderBridge();
    }

    public void close() {
        guard.close();
        if (nativeDestroyed.compareAndSet(false, true)) {
            nativeDestroy();
        }
    }

    private static native void nativeClassInit();

    @NonNull
    public FaceModelBridge buildPreviewModel(@NonNull File inputDir) {
        Check.notNull(inputDir, "inputDir");
        // The directory is passed as an absolute path; this method does not check whether it
        // exists.
        long faceModel = nativeBuildPreviewModelFromDir(inputDir.getAbsolutePath());
        return new FaceModelBridge(faceModel);
    }

    @NonNull
    public FaceModelBridge buildPreviewModel(@NonNull FaceCaptureSystemBridge systemBridge) {
        Check.notNull(systemBridge, "bridge");
        long faceModel = nativeBuildPreviewModelFromSystem(systemBridge);
        return new FaceModelBridge(faceModel);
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

    public void requestCancelCurrentBuild() {
        nativeRequestCancelCurrentBuild();
    }

    private static synchronized native long nativeInit();

    private synchronized native void nativeDestroy();

    private synchronized native long nativeBuildPreviewModelFromDir(String inputDir);

    private synchronized native long nativeBuildPreviewModelFromSystem(
            FaceCaptureSystemBridge systemBridge);

    /**
     * Unlike the other natives, this one is not synchronized, so it can run while a build method
     * holds this bridge's monitor. A synchronized version would wait until the build returned.
     */
    private native void nativeRequestCancelCurrentBuild();
}
