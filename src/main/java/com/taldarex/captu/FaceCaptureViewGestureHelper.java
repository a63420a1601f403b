/*
 * Turns single-finger touch-downs into tap callbacks that carry both the screen point and the
 * renderer's matching camera point. Events are fed in through onTouchEvent, and GestureDetector
 * calls onDown. handleSingleTapDown then maps the point and notifies the listener if it is still
 * reachable.
 */
package com.taldarex.captu;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

final class FaceCaptureViewGestureHelper {
    @NonNull
    private final GestureDetector gestureDetector;
    private final FaceCaptureRenderer renderer;
    /**
     * Held weakly, so registering a listener does not keep it alive; once it is collected, taps
     * are still mapped but not delivered.
     */
    private WeakReference<CaptureView.TapListener> tapListenerRef;

    public FaceCaptureViewGestureHelper(Context context, FaceCaptureRenderer renderer) {
        this.gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(@NonNull MotionEvent e) {
                        // A multi-pointer down returns false, so it is reported as unhandled. A
                        // single pointer is handled and reported as consumed.
                        if (e.getPointerCount() > 1) {
                            return false;
                        } else {
                            handleSingleTapDown(e.getX(), e.getY());
                            return true;
                        }
                    }
                });
        this.renderer = renderer;
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setTapListener(CaptureView.TapListener listener) {
        this.tapListenerRef = new WeakReference<CaptureView.TapListener>(listener);
    }

    private void handleSingleTapDown(float x, float y) {
        PointF cameraPt;
        PointF screenPt = new PointF(x, y);
        cameraPt = renderer.getScreenToCameraLocation(screenPt, true);

        CaptureView.TapListener listener = null;
        if (tapListenerRef != null) {
            listener = tapListenerRef.get();
        }
        if (listener != null) {
            listener.onSingleTapDown(screenPt, cameraPt);
        }
    }
}
