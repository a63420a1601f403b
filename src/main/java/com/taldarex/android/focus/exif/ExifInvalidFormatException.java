/*
 * Checked exception that carries only a message.
 */
package com.taldarex.android.focus.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String message) {
        super(message);
    }
}
