/*
 * Lets a caller set or clear the model, turn it by passing touches through their states, and limit
 * scale and rotation. Listeners hear the renderer's State changes.
 */
package com.taldarex.captu;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Renders a model and lets the user turn it by touch.
 *
 * @param <M> Model type
 */
public interface ModelRenderer<M extends Model> {

    void setModel(@Nullable M model);

    /**
     * Passes a touch in view coordinates, which turns the model.
     */
    void touch(@NonNull PointF point, @NonNull TouchState state);

    void setModelScale(float scale);

    /**
     * @param degrees the largest rotation on any axis a touch can apply
     */
    void setMaxModelRotation(float degrees);

    void addStateChangeListener(@NonNull StateChangeListener listener);

    void removeStateChangeListener(@NonNull StateChangeListener listener);

    /**
     * Reported to each StateChangeListener when the renderer's state changes.
     */
    enum State {
        STARTED,
        STOPPED,
        MODEL_SHOWN
    }

    enum TouchState {
        STARTED,
        IN_PROGRESS,
        ENDED,
        CANCELLED
    }

    enum PinchState {
        STARTED,
        IN_PROGRESS,
        ENDED
    }

    interface StateChangeListener {
        void onStateChanged(@NonNull State state);
    }
}
