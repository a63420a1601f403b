package com.taldarex.captu.profiler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * A snapshot of the state of the device that the app is running on.
 */
public final class DeviceState {
    /**
     * Immutable snapshot: every field is final and copied once from a Builder. The three boxed
     * fields use null for a value that could not be read. freeMemory and displayRotation have no
     * null state and fall back to 0.
     */
    private final long freeMemory;
    private final int displayRotation;
    @Nullable
    private final Float batteryLevel;
    @Nullable
    private final Long freeDisk;
    @Nullable
    private final Boolean charging;

    private DeviceState(@NonNull Builder builder) {
        this.freeMemory = builder.freeMemory;
        this.displayRotation = builder.displayRotation;
        this.batteryLevel = builder.batteryLevel;
        this.freeDisk = builder.freeDisk;
        this.charging = builder.charging;
    }

    /**
     * Creates a new {@link DeviceState} instance,
     *
     * @param context the application {@link Context}
     * @return a new {@link DeviceState} instance
     */
    public static DeviceState create(@NonNull Context context) {
        // Each query runs once, so the snapshot reflects the moment of this call. Battery and disk
        // failures are caught inside their queries and become null. The display rotation query has
        // no try block, so an exception there propagates out of create.
        return (new Builder())
                .freeMemory(queryFreeMemory())
                .displayRotation(queryDisplayRotation(context))
                .batteryLevel(queryBatteryLevel(context))
                .freeDisk(queryFreeDisk())
                .charging(queryCharging(context))
                .build();
    }

    /**
     * The amount of free memory available to the applocation in bytes.
     *
     * @return the amount of free memory available to the applocation in bytes
     */
    public long getFreeMemory() {
        return freeMemory;
    }

    /**
     * The orientation of the device display at the time the {@link DeviceState} was created, in
     * degrees. This is the orienation of the device, not the requested orientation of the
     * {@link Activity}.
     *
     * @return the orientation of the device display at the time the {@link DeviceState} was created
     */
    public int getDisplayRotation() {
        return displayRotation;
    }

    /**
     * The approximate battery level of the device, where the value is between 0 and 1 inclusive.
     * This will be {@code null} if it is unknown.
     *
     * @return the batter level of the device
     */
    @Nullable
    public Float getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * The approximate free space on the device's disk(s). This will be {@code null} if the
     * space could not be determined.
     *
     * @return the approximate free space on the device's disk(s), in bytes
     */
    @Nullable
    public Long getFreeDisk() {
        return freeDisk;
    }

    /**
     * Whether or not the device is being charged. This will be {@code null} if the charging state is
     * unknown.
     *
     * @return whether or not the device is being charged
     */
    @Nullable
    public Boolean isCharging() {
        return charging;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof DeviceState)) { return false; }

        DeviceState other = (DeviceState) o;
        if (freeMemory != other.freeMemory) { return false; }
        if (displayRotation != other.displayRotation) { return false; }
        // Nullable fields compare null-safely: two nulls are equal, but a null and a value are
        // not. Keep these checks in step with hashCode.
        if (batteryLevel != null ? !batteryLevel.equals(other.batteryLevel) : other.batteryLevel != null) {
            return false;
        }
        if (freeDisk != null ? !freeDisk.equals(other.freeDisk) : other.freeDisk != null) {
            return false;
        }
        if (charging != null ? !charging.equals(other.charging) : other.charging != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit freeMemory into an int by XORing its high and low halves, the same
        // mixing Long.hashCode uses. Null fields below contribute 0.
        int result = (int) (freeMemory ^ (freeMemory >>> 32));
        result = 31 * result + displayRotation;
        result = 31 * result + (batteryLevel != null ? batteryLevel.hashCode() : 0);
        result = 31 * result + (freeDisk != null ? freeDisk.hashCode() : 0);
        result = 31 * result + (charging != null ? charging.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceState{" +
                "freeMemory=" + freeMemory +
                ", displayRotation=" + displayRotation +
                ", batteryLevel=" + batteryLevel +
                ", freeDisk=" + freeDisk +
                ", charging=" + charging +
                '}';
    }

    private static long queryFreeMemory() {
        // maxMemory returns Long.MAX_VALUE when the runtime has no heap limit. In that case the
        // headroom can only be measured by what is free in the current heap.
        if (Runtime.getRuntime().maxMemory() != Long.MAX_VALUE) {
            // Headroom is the heap not yet claimed plus what is free inside the claimed part.
            // Example: max 256 MB, total 64 MB and free 16 MB gives 256 - 64 + 16 = 208 MB.
            return Runtime.getRuntime().maxMemory()
                    - Runtime.getRuntime().totalMemory()
                    + Runtime.getRuntime().freeMemory();
        }

        return Runtime.getRuntime().freeMemory();
    }

    @SuppressWarnings("deprecation")
    private static Float queryBatteryLevel(Context context) {
        Float batteryLevel = null;

        try {
            // Registering with a null receiver only returns the last sticky battery broadcast, so
            // nothing has to be unregistered. A null intent means no broadcast is available, and
            // the level stays null.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level over scale gives a fraction, for example 45 of 100 gives 0.45. Any
                // exception leaves the result null.
                batteryLevel = (float) level / (float) scale;
            }
        } catch (Exception e) {
            // Do nothing
        }

        return batteryLevel;
    }

    @SuppressWarnings("deprecation")
    private static Long queryFreeDisk() {
        long freeDisk = 0L;

        try {
            // A failure reading either volume makes the whole result null rather than a partial
            // value.
            StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Casting before multiplying keeps the product in 64 bits. An int product would
            // overflow past 2 GB.
            long externalBytes = ((long) externalStat.getBlockSize() * (long) externalStat.getAvailableBlocks());

            StatFs internalStat = new StatFs(Environment.getDataDirectory().getPath());
            long internalBytes = ((long) internalStat.getBlockSize() * (long) internalStat.getAvailableBlocks());

            // Only the smaller of the two volumes' free space is reported.
            freeDisk = Math.min(internalBytes, externalBytes);
        } catch (Exception e) {
            return null;
        }

        return freeDisk;
    }

    private static Boolean queryCharging(Context context) {
        Boolean charging = null;

        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery also counts as charging. A missing status (-1) or a discharging
                // status gives false, not null. The result is null only when there is no broadcast
                // or the read throws.
                charging = Boolean.valueOf(status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);
            }
        } catch (Exception e) {
            // Do nothing
        }

        return charging;
    }

    private static int queryDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();

        int rotation = defaultDisplay.getRotation();
        // Surface constants are indices, not degrees, so this maps them to 0, 90, 180 or 270.
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }

        // Any value not matched above is reported as 0.
        return 0;
    }

    /**
     * Builds instances of {@link DeviceState}.
     */
    public static final class Builder {
        /**
         * Neither the setters nor build validate anything. Unset nullable fields stay null and
         * unset primitives stay 0. Each build() copies the builder's current values, so a builder
         * can be reused.
         */
        private long freeMemory;
        private int displayRotation;
        @Nullable
        private Float batteryLevel;
        @Nullable
        private Long freeDisk;
        @Nullable
        private Boolean charging;

        /**
         * Creates a new {@link DeviceState.Builder} instance.
         */
        public Builder() {}

        /**
         * Builds an instance of {@link DeviceState} from the {@link DeviceState.Builder}.
         *
         * @return an instance of {@link DeviceState} from the {@link DeviceState.Builder}
         */
        public DeviceState build() {
            return new DeviceState(this);
        }

        /**
         * Sets the amount of free memory available to the applocation in bytes.
         *
         * @param freeMemory the amount of free memory available to the applocation in bytes
         * @return the {@link DeviceState.Builder} with the property set
         */
        public Builder freeMemory(long freeMemory) {
            this.freeMemory = freeMemory;
            return this;
        }

        /**
         * Sets the orientation of the device display at the time the {@link DeviceState} was created.
         * This is the orienation of the device, not the requested orientation of the {@link Activity}.
         *
         * @param displayRotation the orientation of the device display
         * @return the {@link DeviceState.Builder} with the property set
         */
        public Builder displayRotation(int displayRotation) {
            this.displayRotation = displayRotation;
            return this;
        }

        /**
         * Sets the approximate battery level of the device, where the value is between 0 and 1
         * inclusive. This should be {@code null} if it is unknown.
         *
         * @param batteryLevel the approximate battery level of the device, where the value is between 0
         *                     and 1 inclusive, or {@code null} if it is unknown
         * @return the {@link DeviceState.Builder} with the property set
         */
        public Builder batteryLevel(@Nullable Float batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        /**
         * Sets the approximate space on the device's disk(s). This should be {@code null}
         * if it is unknown.
         *
         * @param freeDisk the approximate space on the device's disk(s), or {@code null}
         *                 if it is unknown
         * @return the {@link DeviceState.Builder} with the property set
         */
        public Builder freeDisk(@Nullable Long freeDisk) {
            this.freeDisk = freeDisk;
            return this;
        }

        /**
         * Sets whether or not the device is being charged. This should be {@code null} if the charging
         * state is unknown.
         *
         * @param charging whehter or not the device is being charged, or null if it is unknown
         * @return the {@link DeviceState.Builder} with the property set
         */
        public Builder charging(@Nullable Boolean charging) {
            this.charging = charging;
            return this;
        }
    }
}
