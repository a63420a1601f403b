/*
 * Decodes bitmaps from a resource, a file or a stream, downsampled toward a requested size. Each
 * decode method makes two passes: one with inJustDecodeBounds that fills only outWidth and
 * outHeight in the options, then calculateInSampleSize picks a power-of-two factor, and a second
 * pass with that factor returns the smaller bitmap.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecodeUtil {

    private static final String TAG = BitmapDecodeUtil.class.getName();

    /**
     * Example: a 2000x1500 image requested at 400x300 has halves 1000x750; the factor doubles to 2
     * (1000>400, 750>300), then to 4 (500>400, 375>300), and stops at 250 not exceeding 400,
     * returning 4 for a 500x375 result. An image no larger than the request in both dimensions
     * gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            while (halfWidth / inSampleSize > reqWidth && halfHeight / inSampleSize > reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = BitmapDecodeUtil.calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(File fileRef, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileRef.getPath(), options);

        options.inSampleSize = BitmapDecodeUtil.calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileRef.getPath(), options);
    }

    public static Bitmap decodeSampledBitmapFromExpansionFile(InputStream inputStream, int reqWidth, int reqHeight){

        Bitmap b = null;
        final BitmapFactory.Options options;

        try {
            // Wrapping adds mark/reset support, which the second pass needs because the bounds
            // pass consumes the stream; the mark limit is the byte count available at this point.
            inputStream = new BufferedInputStream(inputStream);
            inputStream.mark(inputStream.available());

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // In bounds-only mode the decoder returns no bitmap, so b stays null until the second
            // pass assigns it.
            b = BitmapFactory.decodeStream(inputStream, null, options);

            options.inSampleSize = BitmapDecodeUtil.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            // Decode it again by resetting the stream
            inputStream.reset();
            b = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (IOException ioe) {
            // After the log, the method returns b, which is still null when the failure came
            // before the second decode finished.
            Log.e(TAG, "Error decoding input stream: " + ioe.getMessage());
        }

        return b;
    }
}
