/*
 * Keeps the user on a no-connection error dialog until they are back online. On first creation it
 * shows the dialog. Cancelling the dialog brings it straight back, and the back button is ignored,
 * so the user cannot dismiss this screen. While resumed it listens for preference changes. When
 * the "USER_OFFLINE" key reports the user is no longer offline, it returns RESULT_OK to its caller
 * and finishes.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.utils.LifecycleHandler;

public class NoConnectionActivity extends BaseActivity implements ErrorDialogFragment.ErrorDialogListener, PreferenceManager.PreferenceChangeListener
{
    private static final String NO_CONNECTION_DIALOG_TAG = "NO_CONNECTION_DIALOG_TAG";

    /**
     * Stops a second dialog from being shown while one is up; it is cleared on creation and in
     * onCancel.
     */
    private boolean dialogIsShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the app is neither visible nor in the foreground, the whole task is sent to the
        // back, but the screen is still built below.
        if (!LifecycleHandler.isApplicationVisible() && !LifecycleHandler.isApplicationInForeground())
        {
            moveTaskToBack(true);
        }

        setContentView(R.layout.activity_no_connection);
        dialogIsShowing = false;

        // On recreation no new dialog is built here.
        if (savedInstanceState == null)
        {
            displayWifiConnectionErrorDialog();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The listener is registered only between onResume and onPause, so the offline state is
        // read again here in case the connection returned while paused.
        GameFaceApplication.getInstance().getPreferenceManager().addListener(
                this, PreferenceManager.PreferenceChangeListener.class);
        onPreferenceChange(PreferenceManager.USER_OFFLINE);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        GameFaceApplication.getInstance().getPreferenceManager().removeListener(
                this, PreferenceManager.PreferenceChangeListener.class);
    }

    @Override
    public void onCallToActionButtonClick()
    {
        // Do nothing
    }

    @Override
    public void onCancel()
    {
        // The flag is cleared first so that the guard in displayWifiConnectionErrorDialog lets the
        // new dialog through, and a cancelled dialog is replaced at once.
        dialogIsShowing = false;
        displayWifiConnectionErrorDialog();
    }

    private void displayWifiConnectionErrorDialog()
    {
        if (dialogIsShowing)
        {
            return;
        }

        dialogIsShowing = true;
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.NO_CONNECTION_ERROR);
        errorDialogFragment.show(getFragmentManager(), NO_CONNECTION_DIALOG_TAG);
        errorDialogFragment.setErrorDialogListener(this);
    }

    @Override
    public void onPreferenceChange(final String key)
    {
        // Any other key, or a user who is still offline, leaves the screen up; in this class
        // finish is called only from here.
        if ("USER_OFFLINE".equals(key) && !GameFaceApplication.getInstance().getPreferenceManager().isUserOffline())
        {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Do not let user press back button on this screen.
    }
}
