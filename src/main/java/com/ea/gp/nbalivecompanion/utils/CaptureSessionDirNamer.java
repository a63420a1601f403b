package com.ea.gp.nbalivecompanion.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Generates date-based names. When a name is generated within the same second as the
 * previous one, a counter is appended to avoid name conflicts.
 *
 * This is NOT thread safe.
 */

public class CaptureSessionDirNamer {

    private final SimpleDateFormat mFormat;
    private int sameSecondCount;
    private long lastDate;

    public CaptureSessionDirNamer(String formatString) {
        mFormat = new SimpleDateFormat(formatString, Locale.getDefault());
    }

    public String generateName(long millis) {
        Date date = new Date(millis);
        String name = mFormat.format(date);
        // lastDate only moves when a new second starts. Every later call in that second gets the
        // next suffix: _1, _2, and so on.
        if (millis / 1000 == lastDate / 1000) {
            sameSecondCount++;
            name += "_" + sameSecondCount;
        } else {
            lastDate = millis;
            sameSecondCount = 0;
        }
        return name;
    }

}
