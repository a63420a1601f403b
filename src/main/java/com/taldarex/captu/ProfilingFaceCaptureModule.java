/*
 * Forwards every FaceCaptureModule call to a wrapped module and, alongside, submits a profile of
 * the active camera to a Profiler. The constructor registers a private listener on the wrapped
 * module. Each preview start reads the module's current CaptureCamera and copies its facing, size,
 * field of view, rotations and raw settings into a profiler Camera. It submits that Camera only
 * when it differs from the one submitted last. lastProfiledCamera is the only state that changes
 * after construction. close() unregisters the listener before closing the wrapped module.
 */
package com.taldarex.captu;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldarex.captu.profiler.Camera;
import com.taldarex.captu.profiler.Profile;
import com.taldarex.captu.profiler.Profiler;

import java.io.File;

import net.sf.qualitycheck.Check;

/**
 * Wraps a face capture module and reports the device and camera to the profiler service each time
 * the wrapped module has created a capture system for a camera not yet reported. Every module
 * call is passed on unchanged.
 */
final class ProfilingFaceCaptureModule implements FaceCaptureModule {
    /**
     * Holds the application context taken in the constructor, not the caller's context, so a
     * wrapper that outlives an Activity does not keep it.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final FaceCaptureModule module;
    @NonNull
    private final Profiler profiler;
    /**
     * Null until the first submission, and Camera.equals(null) is false for a standard equals, so
     * the first preview start always submits. After that, only a camera that Camera.equals sees as
     * different is submitted again.
     */
    @Nullable
    private Camera lastProfiledCamera;

    /**
     * The wrapped module creates its capture system before listeners hear onPreviewStarted, so the
     * camera it runs on is known then.
     */
    private final CameraStateChangeListener profilingListener = new CameraStateChangeListener() {
        // Only a preview start carries a camera worth profiling; opening, failure and closing do
        // nothing here.
        @Override
        public void onOpened() {
        }

        @Override
        public void onPreviewStarted() {
            profileCamera();
        }

        @Override
        public void onFailure(CaptureCameraException cameraException) {
        }

        @Override
        public void onClosed() {
        }
    };

    /**
     * Both arguments are checked before anything is stored or registered, so a null fails without
     * side effects. Once the listener is registered, preview starts are profiled. A preview
     * already running when the wrapper is built is reported only at its next preview start.
     */
    ProfilingFaceCaptureModule(@NonNull Context context, @NonNull FaceCaptureModule module) {
        Check.notNull(context, "context");
        Check.notNull(module, "module");
        this.context = context.getApplicationContext();
        this.module = module;
        this.profiler = Profiler.create(this.context);
        module.addCameraStateChangeListener(profilingListener);
    }

    /**
     * Reads the camera from the wrapped module at call time, so the settings are those in force
     * when the preview started. It returns early when the module has no camera yet.
     */
    private void profileCamera() {
        final CaptureCamera captureCamera = module.getCamera();
        if (captureCamera == null) {
            return;
        }
        // The constant is compared first, so a null facing does not throw. It falls to BACK like
        // any other value that is not FRONT.
        final Camera camera = Camera.with(CaptureCamera.Facing.FRONT.equals(captureCamera.getFacing())
                ? Camera.Facing.FRONT : Camera.Facing.BACK)
                .width(captureCamera.getWidth())
                .height(captureCamera.getHeight())
                .fov(captureCamera.getFov())
                .rotationToScreen(captureCamera.getRotationToScreen())
                .sensorOrientation(captureCamera.getSensorOrientation())
                .rawSettings(captureCamera.getRawSettings())
                .build();
        // Example: a second preview start on the same front camera with an unchanged size and
        // settings builds an equal Camera and stops here, so nothing is resubmitted.
        if (camera.equals(lastProfiledCamera)) {
            return;
        }
        // Recorded before submitting, so if submit throws, the same camera is still treated as
        // reported and is not retried on the next preview start.
        lastProfiledCamera = camera;
        // The profiler sends in the background; the device comes from the profiler itself.
        profiler.submit(Profile.with(context).camera(camera).build());
    }

    /**
     * Unregistering first means no preview-start callback reaches profileCamera while the wrapped
     * module shuts down or afterwards.
     */
    @Override
    public void close() {
        module.removeCameraStateChangeListener(profilingListener);
        module.close();
    }

    @Override
    @Deprecated
    public void attach(@NonNull FaceCaptureView view) {
        module.attach(view);
    }

    @Override
    public void setCameraFacing(@NonNull CaptureCamera.Facing facing) {
        module.setCameraFacing(facing);
    }

    @NonNull
    @Override
    public CaptureCamera.Facing getCameraFacing() {
        return module.getCameraFacing();
    }

    @Override
    @Deprecated
    public void pause() {
        module.pause();
    }

    @Override
    @Deprecated
    public void resume() {
        module.resume();
    }

    @Override
    public boolean startCapture() {
        return module.startCapture();
    }

    @Override
    public void attachView(@NonNull FaceCaptureView view) {
        module.attachView(view);
    }

    @Nullable
    @Override
    public FaceCaptureView detachView() {
        return module.detachView();
    }

    @Nullable
    @Override
    public CaptureCamera getCamera() {
        return module.getCamera();
    }

    @Nullable
    @Override
    @Deprecated
    public FaceCaptureSystem getCaptureSystem() {
        return module.getCaptureSystem();
    }

    @Nullable
    @Override
    public FaceCaptureSystem releaseCaptureSystem() {
        return module.releaseCaptureSystem();
    }

    @Override
    public void resetCapture() {
        module.resetCapture();
    }

    @Override
    public void finaliseCapture(@Nullable CaptureSystem.FinalisationCallback callback) {
        module.finaliseCapture(callback);
    }

    @Override
    public void exportCapture(@NonNull File outputDir, @Nullable CaptureSystem.ExportCallback callback) {
        module.exportCapture(outputDir, callback);
    }

    /**
     * The caller's listeners go onto the wrapped module next to the private profiling listener and
     * hear the same events unfiltered. A caller cannot remove the profiling listener because it is
     * never exposed.
     */
    @Override
    public void addCameraStateChangeListener(@NonNull CameraStateChangeListener listener) {
        module.addCameraStateChangeListener(listener);
    }

    @Override
    public void removeCameraStateChangeListener(@NonNull CameraStateChangeListener listener) {
        module.removeCameraStateChangeListener(listener);
    }

    /**
     * Capture system, predicate, pose and status listeners likewise live only on the wrapped
     * module, so their event order is the wrapped module's own.
     */
    @Override
    public void addCaptureSystemStateChangeListener(@NonNull CaptureSystem.StateChangeListener listener) {
        module.addCaptureSystemStateChangeListener(listener);
    }

    @Override
    public void removeCaptureSystemStateChangeListener(@NonNull CaptureSystem.StateChangeListener listener) {
        module.removeCaptureSystemStateChangeListener(listener);
    }

    @Override
    public void addCapturePredicatesChangeListener(
            @NonNull FaceCaptureSystem.CapturePredicatesChangeListener listener) {
        module.addCapturePredicatesChangeListener(listener);
    }

    @Override
    public void removeCapturePredicatesChangeListener(
            @NonNull FaceCaptureSystem.CapturePredicatesChangeListener listener) {
        module.removeCapturePredicatesChangeListener(listener);
    }

    @Override
    public void addTargetPoseChangeListener(
            @NonNull FaceCaptureSystem.TargetPoseChangeListener listener) {
        module.addTargetPoseChangeListener(listener);
    }

    @Override
    public void removeTargetPoseChangeListener(
            @NonNull FaceCaptureSystem.TargetPoseChangeListener listener) {
        module.removeTargetPoseChangeListener(listener);
    }

    @Override
    public void addStatusMessageChangeListener(
            @NonNull FaceCaptureSystem.StatusMessageChangeListener listener) {
        module.addStatusMessageChangeListener(listener);
    }

    @Override
    public void removeStatusMessageChangeListener(
            @NonNull FaceCaptureSystem.StatusMessageChangeListener listener) {
        module.removeStatusMessageChangeListener(listener);
    }

    @Nullable
    @Override
    public FaceCaptureSystem.CaptureFailure getCaptureFailure() {
        return module.getCaptureFailure();
    }

    @NonNull
    @Override
    public Rect getDetectedFaceRect() {
        return module.getDetectedFaceRect();
    }

    @NonNull
    @Override
    public Rect getTargetFaceRect() {
        return module.getTargetFaceRect();
    }
}
