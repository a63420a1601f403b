/*
 * Stand-in for the identity SDK's activity lifecycle hooks (com.ea.nimble.ApplicationLifecycle). The first
 * activity created sets the SDK up (Base.setup); the other hooks have nothing to do here, and onBackPressed
 * always lets the activity's own back handling run.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ApplicationLifecycle
{
    private ApplicationLifecycle()
    {
    }

    public static void onActivityCreate(Bundle savedInstanceState, Activity activity)
    {
        Base.setup(activity);
    }

    public static void onActivityStart(Activity activity)
    {
    }

    public static void onActivityRestoreInstanceState(Bundle savedInstanceState, Activity activity)
    {
    }

    public static void onActivityResume(Activity activity)
    {
    }

    public static void onActivityRestart(Activity activity)
    {
    }

    public static void onActivityPause(Activity activity)
    {
    }

    public static void onActivityStop(Activity activity)
    {
    }

    public static void onActivityDestroy(Activity activity)
    {
    }

    public static void onActivitySaveInstanceState(Bundle outState, Activity activity)
    {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
    {
    }

    public static void onActivityWindowFocusChanged(boolean hasFocus, Activity activity)
    {
    }

    /**
     * Returns true: the SDK shows nothing that back could close, so the default back handling runs.
     */
    public static boolean onBackPressed()
    {
        return true;
    }

    public static void onActivityRetainNonConfigurationInstance()
    {
    }
}
