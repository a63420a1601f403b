/*
 * Face-specific capture module contract: on top of the generic module it pairs add and remove
 * methods for the capture-predicate, target-pose and status-message listener kinds, and reads the
 * latest capture failure and the detected and target face rectangles.
 */
package com.taldarex.captu;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface FaceCaptureModule
        extends CaptureModule<FaceModel, FaceCaptureSystem, FaceCaptureRenderer, FaceCaptureView> {
    void addCapturePredicatesChangeListener(
            @NonNull FaceCaptureSystem.CapturePredicatesChangeListener listener);

    void removeCapturePredicatesChangeListener(
            @NonNull FaceCaptureSystem.CapturePredicatesChangeListener listener);

    void addTargetPoseChangeListener(@NonNull FaceCaptureSystem.TargetPoseChangeListener listener);

    void removeTargetPoseChangeListener(
            @NonNull FaceCaptureSystem.TargetPoseChangeListener listener);

    void addStatusMessageChangeListener(
            @NonNull FaceCaptureSystem.StatusMessageChangeListener listener);

    void removeStatusMessageChangeListener(
            @NonNull FaceCaptureSystem.StatusMessageChangeListener listener);

    /**
     * May return null, per its annotation.
     */
    @Nullable
    FaceCaptureSystem.CaptureFailure getCaptureFailure();

    @NonNull
    Rect getDetectedFaceRect();

    @NonNull
    Rect getTargetFaceRect();
}
