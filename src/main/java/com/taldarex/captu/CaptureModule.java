package com.taldarex.captu;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Entry point for applications to a {@link com.taldarex.captu.CaptureSystem CaptureSystem},
 * handling the camera and an optionally attached view.
 *
 * @param <M> Model type. e.g.: {@link Model}
 * @param <S> CaptureSystem type e.g.: {@link CaptureSystem}
 * @param <R> CaptureRenderer type e.g.: {@link com.taldarex.captu.CaptureRenderer}
 * @param <V> CaptureView type e.g.: {@link com.taldarex.captu.CaptureView}
 */
public interface CaptureModule<M extends Model, S extends CaptureSystem<M>, R extends CaptureRenderer<S>, V extends CaptureView<S, R>> {
    /**
     * Releases the resources associated with this module.
     */
    void close();

    /**
     * Attaches the view to be rendered.
     *
     * @param view the view to render
     */
    @Deprecated
    void attach(final V view);

    /**
     * Set a {@link com.taldarex.captu.CaptureCamera.Facing}.
     *
     * @param facing        new camera position
     */
    void setCameraFacing(@NonNull CaptureCamera.Facing facing);

    /**
     * @return the current camera facing.
     */
    @NonNull
    CaptureCamera.Facing getCameraFacing();

    @Deprecated
    void pause();

    @Deprecated
    void resume();

    /**
     * Begins a new capture session.
     */
    boolean startCapture();

    /**
     * This is the counterpart of the deprecated attach. detachView returns the detached view or
     * null.
     */
    void attachView(@NonNull final V view);

    @Nullable
    V detachView();

    @Nullable
    CaptureCamera getCamera();

    /**
     * @return the capture system for this module, or null
     */
    @Nullable
    @Deprecated
    S getCaptureSystem();

    /**
     * Releases the capture system of this module.
     *
     * @return the released capture system, or null
     */
    @Nullable
    S releaseCaptureSystem();

    /**
     * Resets the capture system detection state.
     */
    void resetCapture();

    /**
     * Signals the capture system to enter the finalisation stage.
     */
    void finaliseCapture(@Nullable CaptureSystem.FinalisationCallback callback);

    void exportCapture(@NonNull File outputDir, @Nullable CaptureSystem.ExportCallback callback);

    /**
     * Add a camera state change listener.
     */
    void addCameraStateChangeListener(@NonNull CameraStateChangeListener listener);

    /**
     * Remove a camera state change listener.
     */
    void removeCameraStateChangeListener(@NonNull CameraStateChangeListener listener);

    /**
     * Add a native capture system state change listener.
     */
    void addCaptureSystemStateChangeListener(@NonNull CaptureSystem.StateChangeListener listener);

    /**
     * Remove a native capture system state change listener.
     */
    void removeCaptureSystemStateChangeListener(@NonNull CaptureSystem.StateChangeListener listener);


    /**
     * Interface for receiving camera state change callbacks.
     */
    interface CameraStateChangeListener {
        /**
         * Captu.getCaptureModule passes a main-looper Handler as listenerHandler unless one is
         * given.
         */
        void onOpened();
        void onPreviewStarted();
        void onFailure(CaptureCameraException cameraException);
        void onClosed();
    }

    /**
     * Registered per model type through Captu.Builder. Captu casts the result to the caller's
     * requested module type without a check, so a mismatched registration fails with a
     * ClassCastException at the call site.
     */
    interface Factory<C extends CaptureModule> {
        C create(@NonNull Context context, @NonNull CaptureCamera.Facing cameraFacing,
                 @NonNull Handler listenerHandler);
    }

}
