package com.taldarex.captu.profiler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Store for saving profiles and restoring saved profiles when there is a problem sending a
 * profile.
 */
public interface ProfileStore {

    /**
     * Saves a profile.
     *
     * @param profile the profile to save
     */
    void save(final Profile profile);

    /**
     * Reads in saved profiles
     *
     * @return a map of saved file to its profile
     */
    Map<File, Profile> getSaved() throws IOException;
}
