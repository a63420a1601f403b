/*
 * Scales a head image's intrinsic pixel size by a factor once, at construction, and exposes the
 * scaled width and height. Both factory methods lead into the public constructor, which stores the
 * inputs and then runs computeLayout. The shorter factory passes 0 for the container size, which
 * computeLayout treats as a request to use the scaled head size.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.util.Log;

public class HeadLayoutManager {

    private int headContainerWidth;
    private int headContainerHeight;

    int measuredHeadWidth;
    int measuredHeadHeight;

    private int intrinsicHeadWidth;
    private int intrinsicHeadHeight;
    private float headScale;

    /**
     * The container size is passed as 0 here, so the container takes the scaled head dimensions.
     */
    public static HeadLayoutManager newInstance(int intrinsicHeadWidth,
                                                int intrinsicHeadHeight,
                                                float headScale) {
        return new HeadLayoutManager(intrinsicHeadWidth,
                intrinsicHeadHeight,
                0,
                0,
                headScale);
    }

    public static HeadLayoutManager newInstance(int intrinsicHeadWidth,
                                                int intrinsicHeadHeight,
                                                int headContainerWidth,
                                                int headContainerHeight,
                                                float headScale) {
        return new HeadLayoutManager(intrinsicHeadWidth,
                intrinsicHeadHeight,
                headContainerWidth,
                headContainerHeight,
                headScale);
    }

    public HeadLayoutManager(int intrinsicHeadWidth,
                             int intrinsicHeadHeight,
                             int headContainerWidth,
                             int headContainerHeight,
                             float headScale) {

        this.intrinsicHeadWidth = intrinsicHeadWidth;
        this.intrinsicHeadHeight = intrinsicHeadHeight;
        this.headContainerWidth = headContainerWidth;
        this.headContainerHeight = headContainerHeight;
        this.headScale = headScale;

        computeLayout();
    }

    private void computeLayout() {
        Log.d("HeadLayoutManager", "Intrinsic dimensions: " + String.valueOf(intrinsicHeadWidth) + " x " + String.valueOf(intrinsicHeadHeight));
        // The cast truncates toward zero. For example, width 101 at scale 0.5 gives 50.5, which is
        // stored as 50, and 200 x 300 at scale 1.5 gives 300 x 450.
        measuredHeadWidth = (int) (headScale * intrinsicHeadWidth);
        measuredHeadHeight = (int) (headScale * intrinsicHeadHeight);
        // A container dimension of 0 means none was given, so it falls back to the scaled value.
        // Any other value, including a negative one, is kept as passed.
        if (headContainerWidth == 0) {
            headContainerWidth = measuredHeadWidth;
        }

        if (headContainerHeight == 0) {
            headContainerHeight = measuredHeadHeight;
        }
    }

    public int getMeasuredHeadWidth() {
        return measuredHeadWidth;
    }

    public int getMeasuredHeadHeight() {
        return measuredHeadHeight;
    }
}
