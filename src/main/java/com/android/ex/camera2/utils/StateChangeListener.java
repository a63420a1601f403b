package com.android.ex.camera2.utils;

/**
 * A generic push call-back listener for notifying state changes.
 */
public interface StateChangeListener {
    /**
     * Called to signal when state has completed changing.
     *
     * @param syncState the state that we're finished switching to.
     */
    void onStateChanged(int syncState);
}
