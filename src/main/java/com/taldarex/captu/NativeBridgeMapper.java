/*
 * Stateless static converters used at the boundary to the native bridge types. Each enum mapping
 * is one-to-one except where noted and throws IllegalArgumentException for any other constant,
 * while the model mapping wraps the bridge instead of copying it, so the native object stays
 * shared.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

import net.sf.qualitycheck.Check;

/**
 * Converts between the public captu types and the types the native bridges use.
 */
final class NativeBridgeMapper {
    private NativeBridgeMapper() {
        throw new AssertionError("No instances");
    }

    /**
     * The adapter keeps the bridge itself, so closing the returned model closes this bridge.
     */
    @NonNull
    static FaceModel from(@NonNull FaceModelBridge bridge) {
        Check.notNull(bridge, "bridge");
        return new FaceModelAdapter(bridge);
    }

    @NonNull
    static FaceModelRendererBridge.TouchState from(@NonNull ModelRenderer.TouchState state) {
        // Switching on a null state throws NullPointerException before any case is tried.
        switch (state) {
            case STARTED:
                return FaceModelRendererBridge.TouchState.STARTED;
            case IN_PROGRESS:
                return FaceModelRendererBridge.TouchState.IN_PROGRESS;
            case ENDED:
                return FaceModelRendererBridge.TouchState.ENDED;
            case CANCELLED:
                return FaceModelRendererBridge.TouchState.CANCELLED;
            default:
                throw new IllegalArgumentException("Unexpected touch state=" + state);
        }
    }

    /**
     * Both flags give TEXTURED_LIT, a single flag gives its own mode.
     */
    @NonNull
    static FaceModelRendererBridge.DrawMode from(@NonNull Set<FaceModelRenderer.DrawFlag> flags) {
        // Both flags give TEXTURED_LIT, only TEXTURED gives TEXTURED and only LIT gives LIT; other
        // flags in the set are ignored, e.g. {LIT} gives LIT.
        final boolean textured = flags.contains(FaceModelRenderer.DrawFlag.TEXTURED);
        final boolean lit = flags.contains(FaceModelRenderer.DrawFlag.LIT);
        if (textured && lit) {
            return FaceModelRendererBridge.DrawMode.TEXTURED_LIT;
        } else if (textured) {
            return FaceModelRendererBridge.DrawMode.TEXTURED;
        } else if (lit) {
            return FaceModelRendererBridge.DrawMode.LIT;
        }
        // An empty set, or one with neither flag, has no draw mode.
        throw new IllegalArgumentException("No draw mode for flags=" + flags);
    }

    /**
     * @return null for a null reason or NONE
     */
    @Nullable
    static FaceCaptureSystem.CaptureFailure from(
            @Nullable FaceCaptureSystemBridge.CaptureFailureReason reason) {
        // A null reason is handled here because a switch on null would throw.
        if (reason == null) {
            return null;
        }
        switch (reason) {
            case NONE:
                // NONE means there was no failure, so no CaptureFailure is built.
                return null;
            case IMAGE_QUALITY:
                return FaceCaptureSystem.CaptureFailure.forReason(
                        FaceCaptureSystem.CaptureFailure.Reason.IMAGE_QUALITY);
            case TOO_FAST:
                return FaceCaptureSystem.CaptureFailure.forReason(
                        FaceCaptureSystem.CaptureFailure.Reason.TOO_FAST);
            case LOST_TRACK:
                return FaceCaptureSystem.CaptureFailure.forReason(
                        FaceCaptureSystem.CaptureFailure.Reason.LOST_TRACK);
            case CAMERA_TOO_FAR:
                return FaceCaptureSystem.CaptureFailure.forReason(
                        FaceCaptureSystem.CaptureFailure.Reason.CAMERA_TOO_FAR);
            case CAMERA_TOO_CLOSE:
                return FaceCaptureSystem.CaptureFailure.forReason(
                        FaceCaptureSystem.CaptureFailure.Reason.CAMERA_TOO_CLOSE);
            default:
                throw new IllegalArgumentException("Unexpected failure reason=" + reason);
        }
    }

    @NonNull
    static FaceCaptureSystemBridge.Camera from(@NonNull CaptureCamera camera) {
        Check.notNull(camera, "camera");
        // Comparing from the FRONT constant means a null facing does not throw and, like every
        // other value, maps to BACK.
        final FaceCaptureSystemBridge.Camera.Facing facing =
                CaptureCamera.Facing.FRONT.equals(camera.getFacing())
                        ? FaceCaptureSystemBridge.Camera.Facing.FRONT
                        : FaceCaptureSystemBridge.Camera.Facing.BACK;
        // Width, height, field of view and rotation are passed through unchanged.
        return FaceCaptureSystemBridge.Camera.create(camera.getWidth(), camera.getHeight(),
                camera.getFov(), camera.getRotationToScreen(), facing);
    }

    @NonNull
    static CaptureSystem.State from(@NonNull FaceCaptureSystemBridge.State state) {
        // A plain one-to-one copy of the five capture states.
        switch (state) {
            case NOT_READY_TO_CAPTURE:
                return CaptureSystem.State.NOT_READY_TO_CAPTURE;
            case READY_TO_CAPTURE:
                return CaptureSystem.State.READY_TO_CAPTURE;
            case CAPTURING:
                return CaptureSystem.State.CAPTURING;
            case CAPTURE_COMPLETE:
                return CaptureSystem.State.CAPTURE_COMPLETE;
            case CAPTURE_FAILED:
                return CaptureSystem.State.CAPTURE_FAILED;
            default:
                throw new IllegalArgumentException("Unexpected state=" + state);
        }
    }

    /**
     * @return null for NONE, which means there is nothing to tell the user
     */
    @Nullable
    static FaceCaptureSystem.StatusMessage from(
            @NonNull FaceCaptureSystemBridge.StatusMessage message) {
        // Unlike the failure mapping above, a null message is not handled and the switch throws
        // NullPointerException.
        switch (message) {
            case NONE:
                return null;
            case AIM_AT_FACE:
                return FaceCaptureSystem.StatusMessage.AIM_AT_FACE;
            case ROTATE_LEFT:
                return FaceCaptureSystem.StatusMessage.ROTATE_LEFT;
            case ROTATE_RIGHT:
                return FaceCaptureSystem.StatusMessage.ROTATE_RIGHT;
            case TRACKING_FAILED:
                return FaceCaptureSystem.StatusMessage.TRACKING_FAILED;
            default:
                throw new IllegalArgumentException("Unexpected status message=" + message);
        }
    }

    /**
     * The {@link FaceModel} handed to apps. It owns the native model, which close() releases.
     */
    static final class FaceModelAdapter implements FaceModel {
        /**
         * Owned by this adapter; close() releases it.
         */
        @NonNull
        private final FaceModelBridge bridge;

        FaceModelAdapter(@NonNull FaceModelBridge bridge) {
            this.bridge = bridge;
        }

        @NonNull
        FaceModelBridge getBridge() {
            return bridge;
        }

        @Override
        public boolean isQualityOK() {
            // Forwards straight to the native model; nothing is cached on the Java side.
            return bridge.isQualityOK();
        }

        @Override
        public void close() {
            bridge.close();
        }

        @NonNull
        @Override
        public String toString() {
            // Includes the bridge's own toString.
            return "FaceModelAdapter{" + bridge + '}';
        }
    }
}
