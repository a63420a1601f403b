package com.taldarex.android.focus.exif;

public interface IfdId {

    /**
     * The IDs run contiguously from 0 to TYPE_IFD_COUNT - 1, so they can index per-IFD arrays.
     */
    public static final int TYPE_IFD_0 = 0;
    public static final int TYPE_IFD_1 = 1;
    public static final int TYPE_IFD_EXIF = 2;
    public static final int TYPE_IFD_INTEROPERABILITY = 3;
    public static final int TYPE_IFD_GPS = 4;

    /**
     * Total number of type of IFDs listed above.
     */
    public static final int TYPE_IFD_COUNT = 5;
}
