/*
 * Holds an immutable description of one camera setup: facing, frame width and height, field of
 * view, rotation to the screen, sensor orientation and an optional raw settings string. A Camera
 * can only be made through Camera.with(facing), which returns a Builder. The Builder's chained
 * setters fill in the remaining fields, and build copies them into a new Camera. equals and
 * hashCode cover every field, so two cameras built from the same values are interchangeable as map
 * keys.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Camera {
    @NonNull
    private final Facing facing;
    private final int width;
    private final int height;
    private final float fov;
    private final int rotationToScreen;
    private final int sensorOrientation;
    /**
     * The only nullable field; it stays null unless rawSettings is given a non-null string on the
     * Builder.
     */
    @Nullable
    private final String rawSettings;

    private Camera(@NonNull Facing facing,
                   int width,
                   int height,
                   float fov,
                   int rotationToScreen,
                   int sensorOrientation,
                   @Nullable String rawSettings) {
        this.facing = facing;
        this.width = width;
        this.height = height;
        this.fov = fov;
        this.rotationToScreen = rotationToScreen;
        this.sensorOrientation = sensorOrientation;
        this.rawSettings = rawSettings;
    }

    /**
     * Facing is fixed here; the Builder has no setter to change it later.
     */
    public static Builder with(@NonNull Facing cameraFacing) {
        return new Builder(cameraFacing);
    }

    @NonNull
    public Facing getFacing() {
        return facing;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getFov() {
        return fov;
    }

    public int getRotationToScreen() {
        return rotationToScreen;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    @Nullable
    public String getRawSettings() {
        return rawSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Camera)) {
            return false;
        }
        Camera camera = (Camera) o;
        if (width != camera.width) {
            return false;
        }
        if (height != camera.height) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and tells 0.0f from -0.0f, unlike ==.
        if (Float.compare(camera.fov, fov) != 0) {
            return false;
        }
        if (rotationToScreen != camera.rotationToScreen) {
            return false;
        }
        if (sensorOrientation != camera.sensorOrientation) {
            return false;
        }
        if (facing != camera.facing) {
            return false;
        }
        // Null-safe: two cameras without raw settings are equal on this field.
        return rawSettings != null ? rawSettings.equals(camera.rawSettings) : camera.rawSettings == null;
    }

    @Override
    public int hashCode() {
        int result = facing.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        // -0.0f != +0.0f is false, so both zeros hash as 0; any other fov, NaN included, hashes by
        // its bit pattern, which stays consistent with equals.
        result = 31 * result + (fov != +0.0f ? Float.floatToIntBits(fov) : 0);
        result = 31 * result + rotationToScreen;
        result = 31 * result + sensorOrientation;
        result = 31 * result + (rawSettings != null ? rawSettings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Camera{" +
                "facing=" + facing +
                ", width=" + width +
                ", height=" + height +
                ", fov=" + fov +
                ", rotationToScreen=" + rotationToScreen +
                ", sensorOrientation=" + sensorOrientation +
                ", rawSettings='" + rawSettings + '\'' +
                '}';
    }

    /**
     * Each constant carries a lowercase description; for example, FRONT gives "front", and
     * toString prints it as Facing{description='front'}.
     */
    public static enum Facing {
        FRONT("front"),
        BACK("back");

        private final String description;

        Facing(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return "Facing{" +
                    "description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Fields never set keep Java's defaults, 0 for numbers and null for rawSettings, so build
     * works after any subset of setters.
     */
    public static class Builder {
        @NonNull
        private final Facing facing;
        private int width;
        private int height;
        private float fov;
        private int rotationToScreen;
        private int sensorOrientation;
        @Nullable
        private String rawSettings;

        /**
         * Package-private, so code outside this package must start from Camera.with.
         */
        Builder(@NonNull Facing facing) {
            this.facing = facing;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder fov(float fov) {
            this.fov = fov;
            return this;
        }

        public Builder rotationToScreen(int rotationToScreen) {
            this.rotationToScreen = rotationToScreen;
            return this;
        }

        public Builder sensorOrientation(int sensorOrientation) {
            this.sensorOrientation = sensorOrientation;
            return this;
        }

        public Builder rawSettings(String rawSettings) {
            this.rawSettings = rawSettings;
            return this;
        }

        /**
         * Each call creates a new Camera from the current values, so one Builder can produce
         * several cameras that differ only in fields changed between calls.
         */
        public Camera build() {
            return new Camera(facing, width, height, fov, rotationToScreen, sensorOrientation, rawSettings);
        }
    }
}
