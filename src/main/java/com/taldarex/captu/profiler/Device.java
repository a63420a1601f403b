/*
 * Takes a snapshot of the device at creation: display metrics, the Java heap limit, a root guess,
 * the default locale, the Android ID and several Build fields. create(context) runs the private
 * query helpers once, in the constructor. The getters only return those stored values, so a later
 * locale change is not reflected in an existing Device. equals and hashCode cover every field, and
 * each string is checked for null so the comparisons stay safe whatever the platform reports.
 */
package com.taldarex.captu.profiler;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public final class Device {
    /**
     * The only OS name this class reports; every instance stores it in osName.
     */
    private static final String OS_NAME_ANDROID = "android";

    private final String id;
    private final float displayDensity;
    private final float dpi;
    private final String displayResolution;
    private final long totalMemory;
    private final boolean rooted;
    private final String locale;

    private final String manufacturer;
    private final String brand;
    private final String model;
    private final String board;
    private final String osName;
    private final String osBuild;
    private final int apiLevel;
    private final String osVersion;

    /**
     * The context is used only during construction and is not kept afterwards.
     */
    private Device(@NonNull Context context) {
        this.id = queryAndroidId(context);
        this.displayDensity = queryDisplayDensity(context);
        this.dpi = queryDisplayDensityDpi(context);
        this.displayResolution = queryDisplayResolution(context);
        this.totalMemory = queryTotalMemory();
        this.rooted = queryRoot();
        this.locale = queryLocale();
        // Build constants are copied as they are; equals, hashCode and toString check each string
        // for null before using it.
        this.manufacturer = Build.MANUFACTURER;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.board = Build.BOARD;
        this.osName = OS_NAME_ANDROID;
        this.osBuild = Build.DISPLAY;
        this.apiLevel = Build.VERSION.SDK_INT;
        this.osVersion = Build.VERSION.RELEASE;
    }

    @NonNull
    public static Device create(@NonNull Context context) {
        return new Device(context);
    }

    @NonNull
    public String getId() {
        return id;
    }

    public float getDisplayDensity() {
        return displayDensity;
    }

    public float getDpi() {
        return dpi;
    }

    @NonNull
    public String getDisplayResolution() {
        return displayResolution;
    }

    @NonNull
    public String getManufacturer() {
        return manufacturer;
    }

    @NonNull
    public String getBrand() {
        return brand;
    }

    @NonNull
    public String getModel() {
        return model;
    }

    @NonNull
    public String getBoard() {
        return board;
    }

    @NonNull
    public String getOsName() {
        return osName;
    }

    @NonNull
    public String getOsBuild() {
        return osBuild;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    @NonNull
    public String getOsVersion() {
        return osVersion;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public boolean isRooted() {
        return rooted;
    }

    @NonNull
    public String getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device device = (Device) o;
        // Float.compare makes NaN equal to NaN and tells 0.0f from -0.0f.
        if (Float.compare(device.displayDensity, displayDensity) != 0) {
            return false;
        }
        if (Float.compare(device.dpi, dpi) != 0) {
            return false;
        }
        if (totalMemory != device.totalMemory) {
            return false;
        }
        if (rooted != device.rooted) {
            return false;
        }
        if (apiLevel != device.apiLevel) {
            return false;
        }
        // Null-safe check: equal when both ids are null, or when both are non-null and equal; the
        // string fields below follow the same pattern.
        if (id != null ? !id.equals(device.id) : device.id != null) {
            return false;
        }
        if (displayResolution != null ? !displayResolution.equals(device.displayResolution) : device.displayResolution != null) {
            return false;
        }
        if (locale != null ? !locale.equals(device.locale) : device.locale != null) {
            return false;
        }
        if (manufacturer != null ? !manufacturer.equals(device.manufacturer) : device.manufacturer != null) {
            return false;
        }
        if (brand != null ? !brand.equals(device.brand) : device.brand != null) {
            return false;
        }
        if (model != null ? !model.equals(device.model) : device.model != null) {
            return false;
        }
        if (board != null ? !board.equals(device.board) : device.board != null) {
            return false;
        }
        if (osName != null ? !osName.equals(device.osName) : device.osName != null) {
            return false;
        }
        if (osBuild != null ? !osBuild.equals(device.osBuild) : device.osBuild != null) {
            return false;
        }
        return osVersion != null ? osVersion.equals(device.osVersion) : device.osVersion == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Both zeros hash as 0 because -0.0f != +0.0f is false; any other value hashes by its bit
        // pattern.
        result = 31 * result + (displayDensity != +0.0f ? Float.floatToIntBits(displayDensity) : 0);
        result = 31 * result + (dpi != +0.0f ? Float.floatToIntBits(dpi) : 0);
        result = 31 * result + (displayResolution != null ? displayResolution.hashCode() : 0);
        // Folds the 64-bit value into an int by XOR-ing its high and low halves; for example, 2^32
        // + 5 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (totalMemory ^ (totalMemory >>> 32));
        result = 31 * result + (rooted ? 1 : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (board != null ? board.hashCode() : 0);
        result = 31 * result + (osName != null ? osName.hashCode() : 0);
        result = 31 * result + (osBuild != null ? osBuild.hashCode() : 0);
        result = 31 * result + apiLevel;
        result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Device{" +
                "id='" + id + '\'' +
                ", displayDensity=" + displayDensity +
                ", dpi=" + dpi +
                ", displayResolution='" + displayResolution + '\'' +
                ", totalMemory=" + totalMemory +
                ", rooted=" + rooted +
                ", locale='" + locale + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", board='" + board + '\'' +
                ", osName='" + osName + '\'' +
                ", osBuild='" + osBuild + '\'' +
                ", apiLevel=" + apiLevel +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }

    /**
     * Android's scale factor relative to a 160 dpi baseline; for example, a 320 dpi screen gives
     * 2.0.
     */
    private static float queryDisplayDensity(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * densityDpi is an int, widened to float to fill the dpi field.
     */
    private static float queryDisplayDensityDpi(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Puts the larger side first, so a portrait 1080 by 1920 screen and its landscape form both
     * give "1920x1080".
     */
    private static String queryDisplayResolution(@NonNull Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return String.format(Locale.ENGLISH,
                "%dx%d",
                Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels),
                Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        );
    }

    /**
     * Runtime.maxMemory returns Long.MAX_VALUE when the VM has no heap limit, and then the current
     * heap size from totalMemory is used instead. Either way the value is the app's Java heap, not
     * the device's physical RAM.
     */
    private static long queryTotalMemory() {
        if (Runtime.getRuntime().maxMemory() != Long.MAX_VALUE) {
            return Runtime.getRuntime().maxMemory();
        } else {
            return Runtime.getRuntime().totalMemory();
        }
    }

    /**
     * A heuristic guess: the device counts as rooted if the build tags contain "test-keys" or the
     * Superuser.apk file exists at that system path; either sign alone is enough.
     */
    private static boolean queryRoot() {
        boolean ostag = Build.TAGS != null && Build.TAGS.contains("test-keys");
        boolean file = false;
        // File.exists can throw a SecurityException; any failure here counts as the file being
        // absent.
        try {
            file = new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
            // ignored
        }
        return ostag || file;
    }

    private static String queryLocale() {
        // Locale.toString gives forms such as "en_US", or "en" when no country is set.
        return Locale.getDefault().toString();
    }

    /**
     * Read from the secure settings provider each time a Device is created.
     */
    private static String queryAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
