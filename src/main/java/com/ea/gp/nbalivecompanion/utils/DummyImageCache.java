/*
 * An ImageLoader.ImageCache with no storage, handed out through a static factory. Because
 * getBitmap never returns a hit, every request made through a loader built with it goes to the
 * network.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageLoader cache that keeps nothing, for loaders whose images must always come from the
 * network (for example downloads that go straight to disk).
 */
public class DummyImageCache implements ImageLoader.ImageCache {

    /**
     * Each call returns a new instance, which costs nothing because the class has no state.
     */
    public static ImageLoader.ImageCache newInstance() {
        return new DummyImageCache();
    }

    private DummyImageCache() {
    }

    /**
     * Always a miss.
     */
    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    /**
     * The bitmap is dropped.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
