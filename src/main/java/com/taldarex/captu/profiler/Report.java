/*
 * Immutable pairing of a device description with a profile. Profiler creates one for each
 * submission and for each saved profile it resends. Equality and the hash combine both parts.
 */
package com.taldarex.captu.profiler;

import android.content.Context;
import android.support.annotation.NonNull;

final class Report {
    @NonNull
    private final Device device;
    @NonNull
    private final Profile profile;

    private Report(@NonNull Device device, @NonNull Profile profile) {
        this.device = device;
        this.profile = profile;
    }

    /**
     * Reuses the given Device; Profiler passes the one it creates once in its builder.
     */
    public static Report create(@NonNull Device device, @NonNull Profile profile) {
        return new Report(device, profile);
    }

    /**
     * Creates a new Device from the context on every call, unlike the overload above.
     */
    public static Report create(@NonNull Context context, @NonNull Profile profile) {
        return new Report(Device.create(context), profile);
    }

    @NonNull
    public Device getDevice() {
        return device;
    }

    @NonNull
    public Profile getProfile() {
        return profile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof  Report)) { return false; }

        Report other = (Report) o;
        if (!device.equals(other.device)) { return false; }
        if (!profile.equals(other.profile)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme, so reports with equal device and profile hash alike.
        int result = device.hashCode();
        result = 31 * result + profile.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Report{" +
                "device=" + device +
                ", profile=" + profile +
                '}';
    }
}
