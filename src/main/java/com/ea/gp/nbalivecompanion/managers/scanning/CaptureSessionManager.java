/*
 * Builds CaptureSession objects under one base directory and records the last exported session
 * folder in the app preferences. createNewSession takes a name derived from the current time
 * through CaptureSessionDirNamer and returns a session whose folder does not exist yet; the caller
 * must start it. The last-session setter and getter both go through GameFaceApplication's
 * preference manager. The setter reaches it through the singleton, the getter through the passed
 * context.
 */
package com.ea.gp.nbalivecompanion.managers.scanning;

import android.content.Context;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.models.CaptureSession;
import com.ea.gp.nbalivecompanion.utils.CaptureSessionDirNamer;

import java.io.File;

/**
 * Hands out a new folder for every face capture and remembers which one was exported last, so the
 * upload can find it again.
 */
public class CaptureSessionManager {

    /**
     * Folder names sort by creation time, e.g. "20180901_142503". A second session in the same
     * second gets "_1", "_2" and so on appended by the namer.
     */
    private static final String SESSION_DIR_NAME_FORMAT = "yyyyMMdd_HHmmss";

    private final File baseDir;
    private final CaptureSessionDirNamer dirNamer;

    /**
     * baseDir may be null when shared storage is unavailable. Session folders then resolve against
     * the process's working directory.
     */
    public CaptureSessionManager(File baseDir) {
        this.baseDir = baseDir;
        this.dirNamer = new CaptureSessionDirNamer(SESSION_DIR_NAME_FORMAT);
    }

    /**
     * The session's folder lies directly under the base directory. It is created by
     * CaptureSession.start(), not here.
     */
    public synchronized CaptureSession createNewSession() {
        // synchronized makes calls into the shared namer run one after another. The input is the
        // wall-clock time in milliseconds.
        String name = dirNamer.generateName(System.currentTimeMillis());
        return new CaptureSession(new File(baseDir, name));
    }

    /**
     * Stores the absolute path in the preferences.
     */
    public void setLastCaptureSessionDir(File dir) {
        // dir must not be null. getAbsolutePath resolves a relative folder against the working
        // directory before it is stored.
        GameFaceApplication.getInstance().getPreferenceManager().saveLastCaptureDirectory(dir.getAbsolutePath());
    }

    /**
     * Null when no capture has been saved yet. The context must belong to the application.
     */
    public String getLastCaptureSessionDir(Context context) {
        // The application context is cast, so an application that is not GameFaceApplication
        // throws ClassCastException here.
        return ((GameFaceApplication) context.getApplicationContext()).getPreferenceManager().getLastCaptureDirectory();
    }
}
