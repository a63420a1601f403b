/*
 * Contract of a face capture system layered on the generic capture system for FaceModel. It
 * reports face rectangles, which of six capture predicates currently hold, a status message,
 * target pose indices, head rotation and any capture failure, and it takes one listener of each
 * change kind through setters. Predicates double as Predicate objects whose apply simply asks the
 * system through meets. CaptureFailure is a small value object identified only by its reason.
 */
package com.taldarex.captu;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;
import java.util.Set;

import net.sf.qualitycheck.Check;

public interface FaceCaptureSystem extends CaptureSystem<FaceModel> {
    @NonNull
    Rect getTargetFaceRect();

    @NonNull
    Rect getDetectedFaceRect();

    Set<CapturePredicate> getMetCapturePredicates();

    Set<CapturePredicate> getUnmetCapturePredicates();

    Set<CapturePredicate> getCapturePredicates();

    boolean meets(CapturePredicate predicate);

    @Nullable
    StatusMessage getStatusMessage();

    /**
     * Each setter takes a single listener; the delegates in FaceCaptureListenerDispatchers
     * implement these same interfaces, letting one set listener fan out to many.
     */
    void setStatusMessageChangeListener(StatusMessageChangeListener listener);

    void setCapturePredicatesChangeListener(CapturePredicatesChangeListener listener);

    void setTargetPoseChangeListener(TargetPoseChangeListener listener);

    int getCurrentTargetPoseIndex();

    int getClosestTargetPoseIndex();

    float getCurrentHeadRotation();

    @Nullable
    CaptureFailure getCaptureFailure();

    enum CapturePredicate implements Predicate<FaceCaptureSystem> {
        FACE_DETECTED("face detected"),
        FACE_CORRECT_SIZE("face correct size"),
        FACIAL_FEATURES_DETECTED("facial features detected"),
        FRAMERATE_OK("frame rate OK"),
        IMAGE_QUALITY_OK("image quality OK"),
        HIGHLIGHTS_OK("highlights OK");

        /**
         * Holds all six constants, FACE_DETECTED through HIGHLIGHTS_OK, in declaration order.
         */
        public static final EnumSet<CapturePredicate> ALL =
                EnumSet.allOf(CapturePredicate.class);
        private final String description;

        CapturePredicate(String description) {
            this.description = description;
        }

        @Override
        public boolean apply(@NonNull FaceCaptureSystem input) {
            return input.meets(this);
        }

        @Override
        @NonNull
        public String toString() {
            return "FaceCapturePredicate{" +
                    "description='" + description + '\'' +
                    '}';
        }
    }

    interface StatusMessageChangeListener {
        /**
         * statusMessage may be null, matching the nullable getStatusMessage.
         */
        void onStatusMessageChanged(@Nullable StatusMessage statusMessage);
    }

    interface CapturePredicatesChangeListener {
        void onCapturePredicatesChanged(
                Set<CapturePredicate> metPredicates,
                Set<CapturePredicate> unmetPredicates,
                Set<CapturePredicate> allPredicates);
    }

    interface TargetPoseChangeListener {
        void onCurrentTargetPoseChanged(int index);

        void onClosestTargetPoseChanged(int index);

        void onCurrentHeadRotationChanged(float degrees);
    }

    enum StatusMessage {
        AIM_AT_FACE("aim at face"),
        ROTATE_LEFT("rotate left"),
        ROTATE_RIGHT("rotate right"),
        TRACKING_FAILED("tracking failed");

        private final String value;

        StatusMessage(String value) {
            this.value = value;
        }

        @Override
        @NonNull
        public String toString() {
            // For example, ROTATE_LEFT gives StatusMessage{value='rotate left'}.
            return "StatusMessage{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Immutable value object; instances come only from forReason, which rejects a null reason.
     */
    final class CaptureFailure {
        private final Reason reason;

        private CaptureFailure(Reason reason) {
            this.reason = reason;
        }

        @NonNull
        public static CaptureFailure forReason(@NonNull Reason reason) {
            Check.notNull(reason, "reason");
            return new CaptureFailure(reason);
        }

        public Reason getReason() {
            return reason;
        }

        /**
         * Equality and hash depend on the reason alone, so two failures for LOST_TRACK are equal
         * and hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CaptureFailure)) {
                return false;
            }

            CaptureFailure captureFailure = (CaptureFailure) o;

            // Reasons are enum constants, so the != identity check matches equals for them.
            if (reason != captureFailure.reason) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return reason != null ? reason.hashCode() : 0;
        }

        @Override
        @NonNull
        public String toString() {
            return "CaptureFailure{" +
                    "reason=" + reason +
                    '}';
        }

        public enum Reason {
            IMAGE_QUALITY("image quality"),
            TOO_FAST("too fast"),
            LOST_TRACK("lost track"),
            CAMERA_TOO_FAR("camera too far"),
            CAMERA_TOO_CLOSE("camera too close");

            private final String value;

            Reason(String value) {
                this.value = value;
            }

            @Override
            @NonNull
            public String toString() {
                // Prints the value rather than the constant name; for example, TOO_FAST gives
                // Reason{value='too fast'}.
                return "Reason{" +
                        "value='" + value + '\'' +
                        '}';
            }
        }
    }
}
