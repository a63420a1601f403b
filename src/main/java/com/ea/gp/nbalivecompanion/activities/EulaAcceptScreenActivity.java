/*
 * Shows the EULA acceptance screen with two buttons. One opens the full EULA text on top of this
 * screen. The other stores acceptance as the integer 1 under the resource-name key, committed
 * before continuing, then opens login and finishes this screen. The lifecycle overrides only log
 * and defer to NimbleActivity, which forwards to ApplicationLifecycle.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.GameFaceButton;

public class EulaAcceptScreenActivity extends NimbleActivity {

    private static final String TAG = EulaAcceptScreenActivity.class.getName();

    protected void acceptAndContinue() {
        // record EULA accepted and save pref synchronously using commit()
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor edit = sharedPref.edit();
        // The key is the resource's name, "pref_eula_accepted". Readers must use the same key and
        // treat 1 as accepted.
        edit.putInt(getResources().getResourceEntryName(R.integer.pref_eula_accepted), 1);
        // commit writes to disk before returning, so the flag is already saved when login starts.
        edit.commit();

        // continue to next screen
        Intent intent = new Intent(this, LoginActivity.class);
        // clear any activities above the target in the back stack
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        // Finishing removes this screen from the back stack, so pressing back from login does not
        // return to the acceptance prompt.
        this.finish();

        Log.d(TAG, "EulaAcceptScreenActivity::startLoginActivity()");
    }

    protected void viewEula() {
        Log.d(TAG, "EulaAcceptScreenActivity::viewEula()");

        // show the EULA
        Intent intent = new Intent(this, EulaViewScreenActivity.class);
        // This screen is not finished here, so backing out of the EULA text returns to the accept
        // and view buttons.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "EulaAcceptScreenActivity::onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula_accept_screen);

        GameFaceButton eulaViewButton = findViewById(R.id.eulaViewButton);
        eulaViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEula();
            }
        });

        GameFaceButton eulaAcceptButton = findViewById(R.id.eulaAcceptButton);
        eulaAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAndContinue();
            }
        });

    }

    /**
     * finishAffinity closes this activity and every activity below it in the task that shares its
     * affinity.
     */
    private void exitApplication() {
        Log.d(TAG, "EulaAcceptScreenActivity::exitApplication()");

        finishAffinity();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "EulaAcceptScreenActivity::onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "EulaAcceptScreenActivity::onResume()");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "EulaAcceptScreenActivity::onStop()");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "EulaAcceptScreenActivity::onBackPressed()");
        // The back press goes through NimbleActivity, which performs the default finish only when
        // ApplicationLifecycle.onBackPressed returns true.
        super.onBackPressed();
    }
}
