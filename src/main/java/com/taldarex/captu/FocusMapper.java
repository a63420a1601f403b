/*
 * Adapts the Focus camera library to the capture library's types. Preview frames and the camera
 * are wrapped in small value classes with final fields, and facing values are translated in both
 * directions. The camera description is computed once per call from the camera and the current
 * display rotation, so a later rotation needs a fresh call.
 */
package com.taldarex.captu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.WindowManager;

import com.taldarex.android.focus.FocusCamera;
import com.taldarex.android.focus.Size;

import net.sf.qualitycheck.Check;

/**
 * Converts between the Focus camera library's types and the {@link CaptureCamera} types.
 */
final class FocusMapper {
    private FocusMapper() {
        throw new AssertionError("No instances");
    }

    @NonNull
    static CaptureCamera.Frame from(@NonNull FocusCamera.PreviewFrame previewFrame) {
        Check.notNull(previewFrame, "previewFrame");
        // FocusFrame keeps the arrays it is given and does not copy them.
        return new FocusFrame(previewFrame.getData(), previewFrame.getWidth(),
                previewFrame.getHeight(), previewFrame.getStrides(), previewFrame.getFormat());
    }

    /**
     * Describes the camera as it is now: preview size picked for the preferred size, field of view,
     * orientations against the current display rotation, and raw settings.
     */
    @NonNull
    static CaptureCamera from(@NonNull Context context, @NonNull FocusCamera camera,
                              @NonNull Size preferredSize) {
        Check.notNull(context, "context");
        Check.notNull(camera, "camera");
        // pickPreviewSize chooses the preview size starting from the preferred one, and the chosen
        // width and height are what the description reports.
        final Size size = camera.pickPreviewSize(preferredSize, context);
        final CaptureCamera.Facing facing = from(camera.getFacing());
        final int sensorOrientation = camera.getSensorOrientation();
        // Example: a front sensor at 270 with the display at 90 gives (270+90)%360 = 0. A back
        // sensor at 90 with the display at 90 gives (90-90+360)%360 = 0, and with the display at 0
        // it gives 90. Adding 360 keeps the back-camera result from going negative.
        final int displayDegrees = getDisplayRotationDegrees(context);
        // The front camera's image is mirrored, so the display rotation adds to the sensor's.
        final int rotationToScreen = CaptureCamera.Facing.FRONT.equals(facing)
                ? (sensorOrientation + displayDegrees) % 360
                : (sensorOrientation - displayDegrees + 360) % 360;
        // The field of view is the camera's horizontal view angle, and the raw settings string is
        // passed through unchanged.
        return new FocusCaptureCamera(camera.getHorizontalViewAngle(), size.getWidth(),
                size.getHeight(), facing, rotationToScreen, sensorOrientation,
                camera.getRawSettings());
    }

    @NonNull
    static FocusCamera.Facing from(@NonNull CaptureCamera.Facing facing) {
        // Maps one to one. The default branch throws, so a facing with no case here fails with
        // IllegalArgumentException, and a null facing fails in the switch itself.
        switch (facing) {
            case FRONT:
                return FocusCamera.Facing.FRONT;
            case BACK:
                return FocusCamera.Facing.BACK;
            default:
                throw new IllegalArgumentException("Unexpected facing=" + facing);
        }
    }

    @NonNull
    private static CaptureCamera.Facing from(@NonNull FocusCamera.Facing facing) {
        switch (facing) {
            case FRONT:
                return CaptureCamera.Facing.FRONT;
            case BACK:
                return CaptureCamera.Facing.BACK;
            default:
                throw new IllegalArgumentException("Unexpected facing=" + facing);
        }
    }

    private static int getDisplayRotationDegrees(@NonNull Context context) {
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Any value other than 90, 180 or 270, ROTATION_0 included, maps to 0 degrees.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Getters return the stored arrays themselves, so every caller shares the same data and
     * strides.
     */
    private static final class FocusFrame implements CaptureCamera.Frame {
        private final byte[] data;
        private final int width;
        private final int height;
        private final int[] strides;
        private final int format;

        FocusFrame(byte[] data, int width, int height, int[] strides, int format) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.strides = strides;
            this.format = format;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int[] getStrides() {
            return strides;
        }

        @Override
        public int getFormat() {
            return format;
        }
    }

    /**
     * A snapshot of the camera description; fov in degrees, horizontal.
     */
    private static final class FocusCaptureCamera implements CaptureCamera {
        private final float fov;
        private final int width;
        private final int height;
        @NonNull
        private final Facing facing;
        private final int rotationToScreen;
        private final int sensorOrientation;
        private final String rawSettings;

        FocusCaptureCamera(float fov, int width, int height, @NonNull Facing facing,
                           int rotationToScreen, int sensorOrientation, String rawSettings) {
            this.fov = fov;
            this.width = width;
            this.height = height;
            this.facing = facing;
            this.rotationToScreen = rotationToScreen;
            this.sensorOrientation = sensorOrientation;
            this.rawSettings = rawSettings;
        }

        @Override
        public float getFov() {
            return fov;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public Facing getFacing() {
            return facing;
        }

        @Override
        public int getRotationToScreen() {
            return rotationToScreen;
        }

        @Override
        public int getSensorOrientation() {
            return sensorOrientation;
        }

        @Override
        public String getRawSettings() {
            return rawSettings;
        }

        @Override
        public String toString() {
            // Leaves out sensorOrientation and the raw settings, keeping log lines short.
            return "CaptureCamera{" + facing + ", " + width + "x" + height + ", fov=" + fov
                    + ", rotationToScreen=" + rotationToScreen + '}';
        }
    }
}
