/*
 * Contract for a preview view that is bound to a capture system and draws it through a renderer of
 * matching type. Taps are reported in both view and camera coordinates, so a listener can use the
 * camera point, for example to set focus.
 */
package com.taldarex.captu;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A view that shows the camera preview of a capture system through its renderer.
 *
 * @param <S> CaptureSystem type
 * @param <R> CaptureRenderer type
 */
public interface CaptureView<S extends CaptureSystem, R extends CaptureRenderer<S>> {

    /**
     * The renderer's type is bound to S, so it renders the same system type that setCaptureSystem
     * accepts.
     */
    R getCaptureRenderer();

    void setCaptureSystem(@Nullable S system);

    /**
     * The listener is handed the preview texture once the view has one.
     */
    void setSurfaceTextureListener(@Nullable SurfaceTextureListener listener);

    void resume();

    void pause();

    void setTapListener(@Nullable TapListener listener);

    interface TapListener {
        /**
         * @param rawPoint   the touch in view coordinates
         * @param focusPoint the same point in camera coordinates
         */
        void onSingleTapDown(PointF rawPoint, @NonNull PointF focusPoint);
    }
}
