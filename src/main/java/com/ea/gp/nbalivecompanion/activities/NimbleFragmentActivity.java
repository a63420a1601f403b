/*
 * Support-library FragmentActivity counterpart of NimbleActivity, used by screens that host
 * support fragments such as the hub pager. It forwards the same callbacks to the same
 * ApplicationLifecycle hooks in the same order: super first, then the hook. onActivityResult only
 * forwards, and back presses need ApplicationLifecycle's approval. Each resume reapplies the
 * stable full-screen layout flags. Overrides must call super to keep the forwarding intact.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ea.nimble.ApplicationLifecycle;

/**
 * Basically the same thing as {@link NimbleActivity}, but extends the support library FragmentActivity.
 */
public abstract class NimbleFragmentActivity extends FragmentActivity {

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

        // Same flags as NimbleActivity: content lays out under a visible status bar with stable
        // insets, reapplied on each resume.
        View decorView = getWindow().getDecorView();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ApplicationLifecycle.onActivitySaveInstanceState(outState, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the request code, result code and intent to ApplicationLifecycle without calling
        // the FragmentActivity implementation.
        ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus, this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which pops support fragments or finishes, runs only when
        // ApplicationLifecycle returns true.
        if (ApplicationLifecycle.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        ApplicationLifecycle.onActivityRetainNonConfigurationInstance();
        return null;
    }
}
