/*
 * Contract for a capture pipeline driven through its State values. requestCapture starts a capture
 * from READY_TO_CAPTURE, finaliseCapture acts on CAPTURE_COMPLETE, exportCapture writes the files,
 * and resetCapture drops the capture and starts detecting again. Listeners hear about state
 * changes and get calls just before and after each frame is processed. Instances come from a
 * Factory given the resources provider, the camera and its frame producer. After close no other
 * call is allowed.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Turns camera frames into a capture from which a model of type M can be built.
 *
 * @param <M> Model type
 */
public interface CaptureSystem<M extends Model> {

    /**
     * Starts capturing. Only allowed in {@link State#READY_TO_CAPTURE}.
     */
    void requestCapture();

    /**
     * @deprecated frames reach the system through the camera's frame producer
     */
    @Deprecated
    void setFrameData(@NonNull CaptureCamera.Frame frame);

    /**
     * Finalises a completed capture. Only allowed in {@link State#CAPTURE_COMPLETE}.
     */
    void finaliseCapture(@Nullable FinalisationCallback callback);

    /**
     * Writes the capture files into the given directory.
     */
    void exportCapture(@NonNull File exportDir, @Nullable ExportCallback callback);

    /**
     * Releases the system. No other call is allowed afterwards.
     */
    void close();

    boolean isClosed();

    /**
     * Drops the current capture and starts detecting again.
     */
    void resetCapture();

    /**
     * Nullable, so callers must check for null before comparing it or switching on it.
     */
    @Nullable
    State getState();

    @NonNull
    CaptureCamera getCaptureCamera();

    /**
     * @return the time the system started, on the {@link System#nanoTime()} time base, in the
     *         given unit
     */
    long getStartTime(@NonNull TimeUnit unit);

    void setStateChangeListener(@Nullable StateChangeListener listener);

    void setFrameChangeListener(@Nullable FrameChangeListener listener);

    /**
     * Ordinals are relied on by callers; keep the order.
     */
    enum State {
        NOT_READY_TO_CAPTURE,
        READY_TO_CAPTURE,
        CAPTURING,
        CAPTURE_COMPLETE,
        CAPTURE_FAILED
    }

    interface StateChangeListener {
        void onStateChanged(@NonNull State state);
    }

    /**
     * Told right before and right after the system processes a camera frame. Times are on the
     * {@link System#nanoTime()} time base.
     */
    interface FrameChangeListener {
        /**
         * The time and unit arrive as a pair, for example a System.nanoTime value with
         * NANOSECONDS, so a listener can convert with unit.toMillis.
         */
        void beforeFrameChanged(long absoluteTime, @NonNull TimeUnit unit);

        void afterFrameChanged(long absoluteTime, @NonNull TimeUnit unit);
    }

    interface FinalisationCallback {
        void onFinalised();
    }

    interface ExportCallback {
        void onSuccess(File exportDir);

        /**
         * Export errors are delivered here as a CaptuException.
         */
        void onFailure(CaptuException e);
    }

    /**
     * Builds a capture system for an open camera.
     *
     * @param <S> CaptureSystem type
     */
    interface Factory<S extends CaptureSystem<?>> {
        /**
         * The frame producer is passed in alongside the camera; it is how frames reach the system
         * now that setFrameData is deprecated.
         */
        @NonNull
        S create(@NonNull ResourcesProvider resourcesProvider, @NonNull CaptureCamera camera,
                 @NonNull CaptureCamera.FrameProducer frameProducer);
    }
}
