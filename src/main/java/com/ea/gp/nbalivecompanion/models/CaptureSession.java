/*
 * Owns one capture folder: start creates it, getPath reports it and cancel removes it recursively.
 * Failures are only logged, so callers get no signal when creating or deleting fails.
 */
package com.ea.gp.nbalivecompanion.models;

import android.util.Log;

import java.io.File;

/**
 * One face capture, kept in a folder of its own. start() creates the folder the capture is
 * exported into, cancel() deletes it again with everything in it.
 */
public class CaptureSession {

    private static final String TAG = CaptureSession.class.getName();

    private final File directory;

    public CaptureSession(File directory) {
        this.directory = directory;
    }

    /**
     * Creates the session folder and any missing parents. An existing folder is kept as it is.
     */
    public void start() {
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, which would log an error for nothing.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(TAG, "Unable to create capture session folder: " + directory);
        }
    }

    /**
     * Deletes the session folder and its contents. Nothing happens when it does not exist.
     */
    public void cancel() {
        delete(directory);
    }

    /**
     * The absolute path of the session folder, which is where the capture is exported.
     */
    public String getPath() {
        return directory.getAbsolutePath();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete cannot remove a folder that still has
        // contents.
        if (file.exists() && !file.delete()) {
            Log.d(TAG, "Unable to delete: " + file);
        }
    }
}
