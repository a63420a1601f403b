/*
 * Holds an image source, either a file or a resource id, and decodes it only when loadWithBounds
 * is called, sampled to the given rect through BitmapDecodeUtil. When both are set the file takes
 * precedence; when neither is set, loading leaves the drawable unchanged and getIntrinsicBounds
 * returns an empty rect from the untouched options. hasDrawable tells callers whether a load, or
 * setDrawable, has produced anything yet.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Lazily loads a drawable from a file or a resource, sampled to the requested bounds.
 */
public class LazyDrawableLoader {

    /**
     * Marks that no resource id is set; any other value is treated as a real resource.
     */
    private static final int INVALID_RES_ID = -1;

    public static LazyDrawableLoader newInstance(Resources res) {
        return new LazyDrawableLoader(res);
    }

    private LazyDrawableLoader(Resources res) {
        this.res = res;
        this.bounds = null;
        this.fileRef = null;
        this.drawable = null;
        this.resId = INVALID_RES_ID;
    }

    public boolean hasDrawable() {
        return this.drawable != null;
    }

    /**
     * The rect's width and height steer the sample size, and the resulting drawable gets exactly
     * this rect, so it draws scaled to it. If decoding gives no bitmap, any earlier drawable is
     * kept.
     */
    public void loadWithBounds(Rect bounds) {
        Bitmap bmp = null;
        if (fileRef != null) {
            bmp = BitmapDecodeUtil.decodeSampledBitmapFromFile(fileRef, bounds.width(), bounds.height());
        } else if (resId != INVALID_RES_ID) {
            bmp = BitmapDecodeUtil.decodeSampledBitmapFromResource(res, resId, bounds.width(), bounds.height());
        }


        if (bmp != null) {
            this.drawable = new BitmapDrawable(bmp);
            this.drawable.setBounds(bounds);
        }
    }

    /**
     * Reads only the image header, again on every call, so the size comes from the source without
     * decoding pixels.
     */
    public Rect getIntrinsicBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (fileRef != null) {
            BitmapFactory.decodeFile(fileRef.getPath(), options);
        } else if (resId != INVALID_RES_ID) {
            BitmapFactory.decodeResource(res, resId, options);
        }

        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    private Resources res;
    private int resId;
    private File fileRef;
    private Rect bounds;
    Drawable drawable;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public File getFileRef() {
        return fileRef;
    }

    public void setFileRef(File fileRef) {
        this.fileRef = fileRef;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }
}
