/*
 * Stores bitmaps as PNG files named by key under cache/images in the app's external files
 * directory, through a lazily created singleton. putBitmap writes through
 * FileUtil.saveBitmapToDisk and hasImageWithKey only checks that the file exists; every path
 * lookup goes through getCacheDir, which creates the directory if it is missing.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class DiskImageCache {

    private final static String TAG = DiskImageCache.class.getName();
    private static final String CACHE_DIR = "/cache/images/";
    private static DiskImageCache instance;

    private final Context context;

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public synchronized static DiskImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new DiskImageCache(context);
        }
        return instance;
    }

    private DiskImageCache(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining the
        // caller's Activity.
        this.context = context.getApplicationContext();
    }

    public File getFileForImageWithKey(String key) {
        // The key is used as the file name as is, so keys must be valid file names.
        return new File(getCacheDir(), key + ".png");
    }

    public void putBitmap(String key, Bitmap bmp) {
        FileUtil.saveBitmapToDisk(getFileForImageWithKey(key), bmp);
    }

    private File getCacheDir() {
        File f = new File(context.getExternalFilesDir(null), CACHE_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    public boolean hasImageWithKey(String key) {
        return getFileForImageWithKey(key).exists();
    }

    private static void recursiveDelete(File f) {
        if (f.exists()) {
            if (f.isDirectory()) {
                for (File c : f.listFiles()) {
                    recursiveDelete(c);
                }
            }
            f.delete();
        }
    }
}
