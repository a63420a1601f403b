/*
 * Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics): log lines are kept in
 * memory instead of being attached to crash reports.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
    /**
     * Every line passed to log, in order.
     */
    public static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());

    public static void log(String message)
    {
        LINES.add(message);
    }
}
