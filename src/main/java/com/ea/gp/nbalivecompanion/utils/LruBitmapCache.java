/*
 * A process-wide in-memory bitmap cache for Volley's ImageLoader. It is built once through
 * getInstance with a byte limit, typically the value from getCacheSize. sizeOf reports each entry
 * in bytes, so the LruCache limit and the entry sizes use the same unit.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory ImageLoader cache that evicts the least recently used bitmaps once their total size
 * passes the limit given in bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * How many full screens of ARGB_8888 pixels getCacheSize allows.
     */
    private static final int SCREENS_OF_IMAGES = 3;
    private static final int BYTES_PER_PIXEL = 4;

    /**
     * Only read and written inside the synchronized getInstance.
     */
    private static LruBitmapCache instance;

    /**
     * Lazily created singleton, as the other caches. maxSizeBytes is only used on the call that
     * creates the instance; later calls return it unchanged.
     */
    public static synchronized ImageLoader.ImageCache getInstance(int maxSizeBytes) {
        if (instance == null) {
            instance = new LruBitmapCache(maxSizeBytes);
        }
        return instance;
    }

    /**
     * Enough bytes for three screens of pixels, e.g. 1080 x 1920 x 4 x 3 = 24883200 bytes.
     */
    public static int getCacheSize(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen width times height gives pixels, and 4 bytes each matches an ARGB_8888 bitmap.
        final int screenBytes = displayMetrics.widthPixels * displayMetrics.heightPixels * BYTES_PER_PIXEL;
        return screenBytes * SCREENS_OF_IMAGES;
    }

    private LruBitmapCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts the bytes of pixel data, in the same unit as maxSizeBytes. A bitmap larger than
        // the whole limit is evicted right after it is put.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        // get marks the entry as most recently used. It returns null on a miss, which makes
        // ImageLoader fetch the image.
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
