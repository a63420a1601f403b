package com.ea.gp.nbalivecompanion.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ea.gp.nbalivecompanion.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * SharingManager provides a common method for sharing images to an Intent chooser.
 *
 */
public class SharingManager {

    private static final String TAG = SharingManager.class.getName();

    private final Context context;

    public SharingManager(Context context) {
        this.context = context;
    }

    /**
     * Shares the created image to whatever sharing targets are available around. By Sharing targets
     * we mean social media apps, messaging apps, etc.
     *
     * @param bitmap The image created for the user
     */
    public void shareToNativeOptions(Bitmap bitmap) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        // If saving fails this is null, and no chooser appears and nothing is reported to the
        // caller.
        Uri imageUri = saveImageToTempStorage(bitmap);

        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.image_share_text));

            Intent chooser = Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_to));
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(chooser);
        }
    }

    /**
     * Saves the image created for the user for potential use in a sharing intent
     *
     * @param bitmap The image created for the user
     */
    private Uri saveImageToTempStorage(Bitmap bitmap) {
        try {
            File tempImageFile;

            File externalFilesDir = context.getExternalFilesDir(null);
            // The suffix is only the seconds field, 0 to 59. Shares made at 10:00:07 and 10:05:07
            // both write NBA_LIVE19-7.png.
            tempImageFile = new File(externalFilesDir, "NBA_LIVE19-"
                    + getCurrentSecond()
                    + ".png");

            // The stream is closed even when compress or flush throws.
            try (FileOutputStream outputStream = new FileOutputStream(tempImageFile)) {
                // PNG is lossless, so the quality value of 80 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                outputStream.flush();
            }

            // The URI is built by hand as a file: URI from the absolute path.
            return Uri.parse("file://" + tempImageFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including in compress or close, is only logged, and the method then
            // returns null.
            Log.e(TAG, "Failed to save share image: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the seconds field of the current time
     *
     * @return The seconds of the current minute
     */
    private int getCurrentSecond() {
        Calendar cal = Calendar.getInstance();

        return cal.get(Calendar.SECOND);
    }
}
