package com.taldarex.captu.profiler;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A {@link Profile} represents the capabilities and characteristics of an Android device.
 */
public final class Profile {
    /**
     * Immutable. All four fields are non-null once built, so equals and hashCode skip null checks.
     */
    @NonNull
    private final String captureClientVersion;
    @NonNull
    private final DeviceState deviceState;
    @NonNull
    private final Camera camera;
    @NonNull
    private final AssetBundle assetBundle;

    private Profile(@NonNull String captureClientVersion, @NonNull DeviceState deviceState,
                    @NonNull Camera camera, @NonNull AssetBundle assetBundle) {
        this.captureClientVersion = captureClientVersion;
        this.deviceState = deviceState;
        this.camera = camera;
        this.assetBundle = assetBundle;
    }

    /**
     * Begins building a new {@link Profile} with the current {@link DeviceState}.
     *
     * @return a {@link Builder} for creating the {@link Profile}
     */
    public static Builder with(@NonNull Context context) {
        // The returned builder already holds a DeviceState, so calling deviceState() on it again
        // throws IllegalStateException.
        return (new Builder()).deviceState(DeviceState.create(context));
    }

    /**
     * The version of the Capture client that is being used to profile the device.
     *
     * @return the version of the Capture client is being run
     */
    @NonNull
    public String getCaptureClientVersion() {
        return captureClientVersion;
    }

    /**
     * A snapshot of the state of the device being profiled.
     *
     * @return the state of the device at the time that the {@link Profile} was created
     */
    @NonNull
    public DeviceState getDeviceState() {
        return deviceState;
    }

    /**
     * Information about the camera device currently being used by Capture.
     *
     * @return information about the camera used by Capture
     */
    @NonNull
    public Camera getCamera() {
        return camera;
    }

    /**
     * The {@link AssetBundle} containing the assets needed to check camera compatibility for the
     * current device.
     *
     * @return the {@link AssetBundle} being used to check Capture compatibility
     */
    @NonNull
    public AssetBundle getAssetBundle() {
        return assetBundle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof  Profile)) { return false; }

        Profile other = (Profile) o;
        if (!captureClientVersion.equals(other.captureClientVersion)) { return false; }
        if (!deviceState.equals(other.deviceState)) { return false; }
        if (!camera.equals(other.camera)) { return false; }
        if (!assetBundle.equals(other.assetBundle)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        int result = captureClientVersion.hashCode();
        result = 31 * result + deviceState.hashCode();
        result = 31 * result + camera.hashCode();
        result = 31 * result + assetBundle.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "captureClientVersion='" + captureClientVersion + '\'' +
                ", deviceState=" + deviceState +
                ", camera=" + camera +
                ", assetBundle=" + assetBundle +
                '}';
    }

    /**
     * Builds {@link Profile} objects.
     */
    public static final class Builder {
        /**
         * Each setter accepts one non-null value; a second call after that throws. Passing null
         * leaves the field unset, so it can still be set later.
         */
        private String captureClientVersion;
        private DeviceState deviceState;
        private Camera camera;
        private AssetBundle assetBundle;

        @NonNull
        public Builder captureClientVersion(@NonNull String captureClientVersion) {
            if (this.captureClientVersion != null) {
                throw new IllegalStateException("captureClientVersion is already set: " + this.captureClientVersion);
            }

            this.captureClientVersion = captureClientVersion;
            return this;
        }

        @NonNull
        public Builder deviceState(@NonNull DeviceState deviceState) {
            if (this.deviceState != null) {
                throw new IllegalStateException("deviceState is already set: " + this.deviceState);
            }

            this.deviceState = deviceState;
            return this;
        }

        @NonNull
        public Builder camera(@NonNull Camera camera) {
            if (this.camera != null) {
                throw new IllegalStateException("camera is already set: " + this.camera);
            }

            this.camera = camera;
            return this;
        }

        @NonNull
        public Builder assetBundle(@NonNull AssetBundle assetBundle) {
            if (this.assetBundle != null) {
                throw new IllegalStateException("assetBundle is already set: " + this.assetBundle);
            }

            this.assetBundle = assetBundle;
            return this;
        }

        @NonNull
        public Profile build() {
            // A missing version defaults to the fixed string "4.5.1".
            if (this.captureClientVersion == null) {
                this.captureClientVersion = "4.5.1";
            }

            // deviceState and camera have no defaults, so build fails if either is unset.
            if (this.deviceState == null) {
                throw new IllegalStateException("deviceState must be set to build");
            }

            if (this.camera == null) {
                throw new IllegalStateException("camera must be set to build");
            }

            // A missing bundle becomes an empty one rather than failing the build.
            if (this.assetBundle == null) {
                this.assetBundle = AssetBundle.empty();
            }

            // The defaults are written into the builder itself. A second build() therefore sees
            // them as already set and returns an equal Profile.
            return new Profile(captureClientVersion, deviceState, camera, assetBundle);
        }
    }
}
