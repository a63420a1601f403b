/*
 * Persists Profile objects as JSON files in a profile folder under the app cache directory, and
 * reads them all back. The constructor prepares the folder once. If that fails, path stays null,
 * save does nothing and getSaved returns an empty map. Each save writes a new file named by the
 * current time in milliseconds. getSaved parses every file in the folder with the shared Gson and
 * maps each file to its profile.
 */
package com.taldarex.captu.profiler;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class DefaultProfileStore implements ProfileStore {
    /**
     * Appended directly to the cache directory path; the trailing slash lets save join a file name
     * by plain string formatting.
     */
    private static final String CACHE_PROFILE_PATH = "/captu-profiles/";

    private final String path;
    private final Gson gson;

    DefaultProfileStore(Context context, Gson gson) {
        this.gson = gson;
        String profilePath = null;

        try {
            String fullPath = context.getCacheDir().getAbsolutePath() + CACHE_PROFILE_PATH;
            File profileDirectory = new File(fullPath);

            // The result of mkdirs is not used; the exists check below covers both a freshly
            // created folder and one that already existed.
            profileDirectory.mkdirs();

            if (profileDirectory.exists()) {
                profilePath = fullPath;
            } else {
                Logger.warn("Could not prepare profile storage directory");
            }
        } catch (Exception e) {
            Logger.error("Could not prepare profile storage directory", e);
        }
        // Set once from the local, because a final field cannot be assigned separately in the try,
        // the else branch and the catch.
        path = profilePath;
    }

    @Override
    public void save(Profile profile) {
        if (path == null) {
            return;
        }

        // For example, a path ending "captu-profiles/" at time 1234 gives
        // "captu-profiles/1234.json"; Locale.ENGLISH keeps the digits ASCII.
        String fullPath = String.format(Locale.ENGLISH, "%s%d.json", path, System.currentTimeMillis());

        try {
            serialize(profile, new File(fullPath));
            Logger.info(String.format("Saved profile to disk (%s) ", fullPath));
        } catch (IOException e) {
            Logger.error(String.format("Couldn't save profile to disk (%s) ", fullPath), e);
        }
    }

    @Override
    public Map<File, Profile> getSaved() throws IOException {
        if (path == null) {
            return Collections.emptyMap();
        }
        File profileDirectory = new File(path);

        if (profileDirectory.exists() && profileDirectory.isDirectory()) {
            File[] storedProfiles = profileDirectory.listFiles();
            Map<File, Profile> profiles = new HashMap<File, Profile>();

            for (File profileFile : storedProfiles) {
                try {
                    Profile profile = deserialize(profileFile);
                    // A file that Gson reads as null, such as an empty one, is left out of the
                    // result.
                    if (profile != null) {
                        profiles.put(profileFile, profile);
                    }
                } catch (IOException e) {
                    // An unreadable file is logged and skipped, so one bad file does not stop the
                    // others from loading.
                    Logger.error(String.format("Exception reading profile from disk (%s)", profileFile), e);
                }
            }
            return Collections.unmodifiableMap(profiles);
        }
        return Collections.emptyMap();
    }

    private void serialize(Profile profile, File file) throws IOException {
        OutputStreamWriter writer = null;
        try {
            // UTF-8 is named on both the write and the read, so the file round-trips regardless of
            // the platform's default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            gson.toJson(profile, writer);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private Profile deserialize(File file) throws IOException {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            return gson.fromJson(reader, Profile.class);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
}
