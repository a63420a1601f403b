/*
 * Holds CPU_COUNT, which is read once when the class loads.
 */
package com.taldarex.captu;

final class Constants {
    /**
     * Processors available to the VM when the class is loaded; sizes the worker pools.
     */
    static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private Constants() {
        // Throwing blocks instances even when the constructor is called through reflection.
        throw new AssertionError("No instances");
    }
}
