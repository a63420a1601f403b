/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ea.gp.nbalivecompanion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ea.gp.nbalivecompanion.permission.C2D_MESSAGE";
    }
}
