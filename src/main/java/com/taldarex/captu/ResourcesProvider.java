package com.taldarex.captu;

import java.io.File;
import java.io.IOException;

/**
 * Supplies the directory the renderer loads its UI resources from.
 */
public interface ResourcesProvider {

    /**
     * Gets the resources dir
     *
     * @return the root directory
     * @throws IOException error getting the root directory
     */
    File getResourcesDir() throws IOException;
}
