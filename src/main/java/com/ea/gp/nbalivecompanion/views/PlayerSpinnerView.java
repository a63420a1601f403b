/*
 * Draws its image squashed to a quarter of its height and pushed to the bottom of the view, then
 * turns it about the view's center, so the rotation is seen on a flattened ellipse. onSizeChanged
 * rebuilds the matrix for the new height. startRotation runs a RotateImageViewTask that receives
 * this view and a velocity. incrementRotationAngle folds each angle into the matrix and reapplies
 * it.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ea.gp.nbalivecompanion.tasks.RotateImageViewTask;

import java.lang.ref.WeakReference;

public class PlayerSpinnerView extends AppCompatImageView {
    private Matrix transformMatrix;
    /**
     * Held weakly, so this view does not keep the task reachable; stopRotation can cancel it only
     * while it is still reachable.
     */
    private WeakReference<RotateImageViewTask> rotateTaskRef;

    private static final float VERTICAL_SCALE = 0.25f;
    private static final float DEFAULT_ROTATION_VELOCITY = 360f;

    public PlayerSpinnerView(Context context) {
        super(context);
    }

    public PlayerSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilt on every size change, which also discards any rotation accumulated so far.
        this.init();
    }

    private void init() {
        this.transformMatrix = new Matrix();

        // Scale first, then translate. For a height of 400, the image is squashed to 100 px and
        // moved down by 400 - 100 = 300, so it fills the bottom quarter.
        transformMatrix.postScale(1f, VERTICAL_SCALE);

        final float height = getHeight();
        final float translationY = height - height * VERTICAL_SCALE;
        final float translationX = 0f;

        transformMatrix.postTranslate(translationX, translationY);

        // The MATRIX scale type is what makes setImageMatrix govern how the image is drawn.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void incrementRotationAngle(final float angle) {
        // Until the first size change there is no matrix, so angles passed before then are
        // dropped.
        if (transformMatrix == null) {
            return;
        }

        // rotate about the view's center
        final int width = getWidth();
        final int height = getHeight();

        final float pivotX = width / 2f;
        final float pivotY = height / 2f;

        // preRotate puts the rotation before the existing squash and shift, so the image turns in
        // its own plane about the unsquashed center and is flattened afterwards.
        transformMatrix.preRotate(angle, pivotX, pivotY);
        
        setImageMatrix(transformMatrix);
    }

    public void startRotation() {
        // Any earlier task is cancelled first, so only one task drives the angle at a time.
        this.stopRotation();

        final RotateImageViewTask task = new RotateImageViewTask(this, DEFAULT_ROTATION_VELOCITY);
        this.rotateTaskRef = new WeakReference<RotateImageViewTask>(task);

        task.execute();
    }

    public void stopRotation() {
        if (rotateTaskRef != null) {
            final RotateImageViewTask task = rotateTaskRef.get();

            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }

    public float getScaledHeight() {
        return VERTICAL_SCALE * getHeight();
    }
}
