package com.taldarex.captu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.taldarex.captu.face.R;

import java.lang.ref.WeakReference;
import java.util.Set;

import net.sf.qualitycheck.Check;

/**
 * A GLTextureView that renders a {@link FaceModel} and lets the user rotate it by touch and scale it by pinch zooming.
 */
public class FaceModelView extends GLTextureView {
    /**
     * The renderer must exist before the attribute setters below run, because each setter forwards
     * its value to it.
     */
    @NonNull
    private final DefaultFaceModelRenderer renderer;

    @NonNull
    private final ScaleGestureDetector scaleGestureDetector;
    @NonNull
    private final ScaleListener scaleListener;
    @NonNull
    private final GestureDetector panGestureDetector;
    @NonNull
    private final PanListener panListener;

    private Set<FaceModelRenderer.DrawFlag> drawFlags;
    private float modelScale;
    private float maxModelRotation;
    private boolean touchPanEnabled;
    private boolean touchScaleEnabled;

    public FaceModelView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        renderer = new DefaultFaceModelRenderer(this, new Handler());

        setEGLContextClientVersion(2);
        setDesiredFps(60);
        setRenderer(renderer);

        // This is the default rendering mode. It has to be set here because getDrawFlags promises
        // non-null and onResume reapplies it.
        drawFlags = FaceModelRenderer.DrawFlag.TEXTURED_LIT;

        // Parse styleables
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.captu_FaceModelView);
        // Attribute defaults are scale 1, maximum rotation 180, touch rotate and pinch scale both
        // enabled, and non-opaque.
        setModelScale(a.getFloat(R.styleable.captu_FaceModelView_captu_modelScale, 1f));
        setMaxModelRotation(a.getFloat(R.styleable.captu_FaceModelView_captu_maxModelRotation, 180f));
        setTouchPanEnabled(a.getBoolean(R.styleable.captu_FaceModelView_captu_touchPanEnabled, true));
        setTouchScaleEnabled(a.getBoolean(R.styleable.captu_FaceModelView_captu_touchScaleEnabled, true));
        setOpaque(a.getBoolean(R.styleable.captu_FaceModelView_captu_opaque, false));
        a.recycle();

        panListener = new PanListener(this);
        // Built after the attributes are parsed so pinching starts from the parsed scale. The
        // listener keeps its own running scale afterwards, and a direct setModelScale call does
        // not change it.
        scaleListener = new ScaleListener(this, modelScale);
        panGestureDetector = new GestureDetector(context, panListener);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapply the current settings to the renderer
        setModelScale(modelScale);
        setMaxModelRotation(maxModelRotation);
        setDrawFlags(drawFlags);
    }

    public void setFaceModel(FaceModel faceModel) {
        renderer.setModel(faceModel);
    }

    /**
     * @return the flags to use when rendering
     */
    @NonNull
    public Set<FaceModelRenderer.DrawFlag> getDrawFlags() {
        return drawFlags;
    }

    public Set<FaceModelRenderer.DrawFlag> setDrawFlags(@NonNull Set<FaceModelRenderer.DrawFlag> drawFlags) {
        Check.notNull(drawFlags, "flags");
        this.drawFlags = drawFlags;
        renderer.setDrawFlags(drawFlags);
        return this.drawFlags;
    }

    /**
     * Toggle through the available rendering modes.
     */
    public Set<FaceModelRenderer.DrawFlag> cycleDrawFlags() {
        // Cycles ONLY_TEXTURED → TEXTURED_LIT → ONLY_LIT → ONLY_TEXTURED by set equality. Any
        // other set moves to ONLY_TEXTURED.
        return setDrawFlags(
                drawFlags.equals(FaceModelRenderer.DrawFlag.ONLY_TEXTURED) ? FaceModelRenderer.DrawFlag.TEXTURED_LIT
                        : drawFlags.equals(FaceModelRenderer.DrawFlag.TEXTURED_LIT) ? FaceModelRenderer.DrawFlag.ONLY_LIT
                        : FaceModelRenderer.DrawFlag.ONLY_TEXTURED);
    }

    /**
     * @return the scale to apply to the model when rendering
     */
    public float getModelScale() {
        return modelScale;
    }

    /**
     * Sets the scale to use when rendering the model
     *
     * @param modelScale the new model scale
     */
    public void setModelScale(float modelScale) {
        this.modelScale = modelScale;
        renderer.setModelScale(modelScale);
    }

    /**
     * @return the maximum rotation on any axis applied to the model when rendering (default = 180)
     */
    public float getMaxModelRotation() {
        return maxModelRotation;
    }

    /**
     * Sets the rotation on any axis to apply to the model when rendering.
     *
     * @param maxModelRotation the maximum rotation on any axis to apply to the model when rendering.
     */
    public void setMaxModelRotation(float maxModelRotation) {
        this.maxModelRotation = maxModelRotation;
        renderer.setMaxModelRotation(this.maxModelRotation);
    }

    /**
     * @return true if the model should be rotated by touching
     */
    public boolean isTouchPanEnabled() {
        return touchPanEnabled;
    }

    /**
     * Sets whether the model should be rotated by touching
     *
     * @param touchPanEnabled true if the model should be rotated by touching
     */
    public void setTouchPanEnabled(boolean touchPanEnabled) {
        this.touchPanEnabled = touchPanEnabled;
    }

    /**
     * @return true if the model should be scaled by pinch zooming
     */
    public boolean isTouchScaleEnabled() {
        return touchScaleEnabled;
    }

    /**
     * Sets whether the model should be scaled by pinch zooming
     *
     * @param touchScaleEnabled true if the model should be scaled by pinch zooming
     */
    public void setTouchScaleEnabled(boolean touchScaleEnabled) {
        this.touchScaleEnabled = touchScaleEnabled;
    }

    /**
     * Registers a listener for state changes of the model renderer.
     *
     * @param stateChangeListener the state change listener
     */
    public void addRendererStateChangeListener(@NonNull ModelRenderer.StateChangeListener stateChangeListener) {
        renderer.addStateChangeListener(stateChangeListener);
    }

    /**
     * Unregisters a previously registered state change listener
     *
     * @param stateChangeListener the state change listener
     */
    public void removeRendererStateChangeListener(@NonNull ModelRenderer.StateChangeListener stateChangeListener) {
        renderer.removeStateChangeListener(stateChangeListener);
    }

    public @NonNull
    FaceModelRenderer getRenderer() {
        return renderer;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When a mode is enabled its detector sees every event. If both are enabled, the pan
        // detector's result replaces the scale detector's as the return value.
        boolean handled = false;
        if (touchScaleEnabled) {
            handled = scaleGestureDetector.onTouchEvent(event);
        }

        if (touchPanEnabled) {
            handled = panGestureDetector.onTouchEvent(event);
        }

        return handled;
    }

    private void handleTouch(@NonNull PointF point, @NonNull ModelRenderer.TouchState state) {
        renderer.touch(point, state);
    }

    private void handleScale(float focusX, float focusY, float scale, @NonNull ModelRenderer.PinchState state) {
        // Only IN_PROGRESS changes the scale. STARTED and ENDED are ignored, and the focus point
        // is not used.
        switch (state) {
            case IN_PROGRESS:
                setModelScale(scale);
                break;
        }
    }

    /**
     * Holds the view weakly so the detector does not keep it alive. The scale is the running
     * product of the detector's factors with no clamping. For example, an initial 1 with factors
     * 1.2 then 0.5 gives 0.6.
     */
    private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @NonNull
        private final WeakReference<FaceModelView> modelViewRef;
        private float scale;

        private ScaleListener(@NonNull FaceModelView modelView, float initialScale) {
            modelViewRef = new WeakReference<>(modelView);
            scale = initialScale;
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector scaleGestureDetector) {
            notifyView(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), getScale(), ModelRenderer.PinchState.STARTED);
            return true;
        }

        @Override
        public boolean onScale(@NonNull ScaleGestureDetector scaleGestureDetector) {
            updateScale(scaleGestureDetector.getScaleFactor());
            notifyView(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), getScale(), ModelRenderer.PinchState.IN_PROGRESS);
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector scaleGestureDetector) {
            notifyView(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), getScale(), ModelRenderer.PinchState.ENDED);
        }

        public float getScale() {
            return scale;
        }

        private void updateScale(float scaleFactor) {
            scale *= scaleFactor;
        }

        private void notifyView(float x, float y, float scale, @NonNull ModelRenderer.PinchState state) {
            final FaceModelView modelView = modelViewRef.get();
            // If the view has been collected, scale events are dropped.
            if (modelView != null) {
                modelView.handleScale(x, y, scale, state);
            }
        }
    }

    /**
     * Forwards single-finger drags as touch STARTED and IN_PROGRESS, holding the view weakly. This
     * listener never sends an end state.
     */
    private static class PanListener extends GestureDetector.SimpleOnGestureListener {
        @NonNull
        private final WeakReference<FaceModelView> modelViewRef;

        public PanListener(@NonNull FaceModelView modelView) {
            modelViewRef = new WeakReference<>(modelView);
        }

        private int pointerId;

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Only track one pointer at a time
            if (e.getPointerCount() > 1) {
                return false;
            }

            pointerId = e.getPointerId(0);
            notifyView(new PointF(e.getX(), e.getY()), ModelRenderer.TouchState.STARTED);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Only track one pointer at a time
            if (e2.getPointerCount() > 1 || e2.getPointerId(0) != pointerId) {
                // Real pointer ids are never negative, so after a reset every scroll is rejected
                // until the next single-finger onDown.
                pointerId = -1;
                return false;
            }

            notifyView(new PointF(e2.getX(), e2.getY()), ModelRenderer.TouchState.IN_PROGRESS);
            return true;
        }

        private void notifyView(@NonNull PointF point, @NonNull ModelRenderer.TouchState state) {
            final FaceModelView modelView = modelViewRef.get();
            if (modelView != null) {
                modelView.handleTouch(point, state);
            }
        }
    }
}
