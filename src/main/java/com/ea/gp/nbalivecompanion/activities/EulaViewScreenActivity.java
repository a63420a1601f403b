/*
 * Displays the EULA terms of service page, loading the URL from a string resource into a WebView.
 * The close button finishes the activity, returning to the screen that launched it.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;

/**
 *  Activity to display the EULA terms of service screen.
 */
public class EulaViewScreenActivity extends BaseActivity
{
    private static final String TAG = EulaViewScreenActivity.class.getName();

    /**
     * fromUser is not used, so every caller just finishes the screen.
     */
    protected void closeTos(boolean fromUser)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "EulaViewScreenActivity::onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula_view_screen);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getString(R.string.eula_tos_url));

        View close = findViewById(R.id.close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                closeTos(true);
            }
        });
    }
}
