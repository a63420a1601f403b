/*
 * Every subclass inherits the page-view report in onResume, so it fires each time a screen comes
 * back to the foreground, not only when it is first created.
 */
package com.ea.gp.nbalivecompanion.activities.base;

import android.support.v7.app.AppCompatActivity;

import com.ea.gp.nbalivecompanion.GameFaceApplication;

/**
 * Base of the app's screens. Each visit to a screen is reported as a page view, named after the
 * screen's class.
 */
public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        GameFaceApplication.getInstance().getTrackingHelper().trackPageView(this);
    }
}
