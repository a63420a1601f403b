/*
 * Base class for platform activities that hands each lifecycle event to static
 * ApplicationLifecycle hooks. Most callbacks run the framework's super first and then forward with
 * this activity. onActivityResult only forwards, and the back press asks ApplicationLifecycle
 * before the default runs. Every resume also reapplies full-screen layout flags. Subclasses that
 * override a callback must call super, or the matching hook is skipped.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.ea.nimble.ApplicationLifecycle;

/**
 * Override of Activity which forwards its lifecycle functions to Nimble's ApplicationLifecycle.
 */
public abstract class NimbleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLifecycle.onActivityCreate(savedInstanceState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationLifecycle.onActivityStart(this);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ApplicationLifecycle.onActivityRestoreInstanceState(savedInstanceState, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLifecycle.onActivityResume(this);

        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps insets
        // fixed when bars change, while the bars stay visible. These are set on every resume,
        // because the system can reset visibility flags while the activity is in the background.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ApplicationLifecycle.onActivityRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationLifecycle.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationLifecycle.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationLifecycle.onActivityDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ApplicationLifecycle.onActivitySaveInstanceState(outState, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to ApplicationLifecycle; no framework super handling runs here.
        ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus, this);
    }

    @Override
    public void onBackPressed() {
        // ApplicationLifecycle may consume the back press; only a true return lets the default
        // behaviour finish the activity.
        if (ApplicationLifecycle.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        ApplicationLifecycle.onActivityRetainNonConfigurationInstance();
        // Notifies ApplicationLifecycle, then returns null, so no object is carried across a
        // configuration change.
        return null;
    }
}
