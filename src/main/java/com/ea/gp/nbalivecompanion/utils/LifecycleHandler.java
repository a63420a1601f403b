/*
 * Tracks whether the app is on screen using four static counters bumped by the activity lifecycle
 * callbacks, and registers a connectivity receiver when constructed. The counters only ever grow,
 * and visibility is read from the difference between them. For example, while switching between
 * two activities, started 2 against stopped 1 still reads as visible.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ea.gp.nbalivecompanion.receivers.DefaultConnectivityChangeReceiver;

/**
 * Counts the app's activities as they start, resume, pause and stop, so any class can ask whether
 * the app is on screen. Register one instance with
 * Application.registerActivityLifecycleCallbacks; the counters are static.
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared by every instance and incremented from the lifecycle callbacks. If a second instance
     * were registered, each event would be counted twice, but the comparisons would still agree.
     */
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    /**
     * The context is not kept; it registers the receiver that opens the no-connection screen
     * while the network is lost.
     */
    public LifecycleHandler(Context context) {
        context.registerReceiver(new DefaultConnectivityChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * True while some activity of the app is resumed, i.e. in front and taking input.
     */
    public static boolean isApplicationInForeground() {
        // Example: A resumes (resumed 1, paused 0). B opens, so A pauses (1, 1) and B resumes (2,
        // 1), and the app still counts as in the foreground.
        return resumed > paused;
    }

    /**
     * True while some activity of the app is started, i.e. at least partly visible.
     */
    public static boolean isApplicationVisible() {
        // Visible only when starts outnumber stops. After every activity has stopped, for example
        // started 3 and stopped 3, this returns false.
        return started > stopped;
    }
}
