/*
 * Stand-in for the Focus camera library's FocusCameraException (the library itself is not
 * available to the build): the camera service cannot be used.
 */
package com.taldarex.android.focus;

public class FocusCameraException extends Exception {
    private static final long serialVersionUID = 6140258137470165183L;

    public FocusCameraException(String message) {
        super(message);
    }
}
