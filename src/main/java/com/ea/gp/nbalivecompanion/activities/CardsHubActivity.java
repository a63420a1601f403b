/*
 * Runs the main hub screen: a pager opened on the player card, plus a menu drawer on the end edge.
 * Player-card buttons open the share screen or customization, and a rescan request coming back
 * from customization opens the scan flow. Menu logout tears down user state and returns to login.
 * A render failure, flagged by RENDER_FAILED_EXTRA on the launching or a later intent, cancels the
 * status notification and shows one error dialog at a time, guarded by dialogIsShowing.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder;
import com.ea.gp.nbalivecompanion.fragments.hub.HubCardFragment;
import com.ea.gp.nbalivecompanion.fragments.hub.HubPagerFragment;
import com.ea.gp.nbalivecompanion.fragments.hub.MenuFragment;
import com.ea.gp.nbalivecompanion.fragments.hub.PlayerCardFragment;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;

public class CardsHubActivity extends NimbleFragmentActivity implements PlayerCardFragment.OnPlayerCardButtonClickListener,
        MenuFragment.MenuFragmentListener {

    private static final String TAG = CardsHubActivity.class.getName();
    public static final String RENDER_FAILED_EXTRA = "RENDER_FAILED_EXTRA";
    /**
     * Request code for CustomizationActivity; onActivityResult matches it to recognise that
     * screen's result.
     */
    private static final int PLAYER_OPTIONS_REQUEST = 1;
    private static final String RENDER_ERROR_DIALOG_TAG = "RENDER_ERROR_DIALOG_TAG";
    /**
     * Mirrors the notification manager's id, so alertRenderFailed cancels exactly the notification
     * that manager posted.
     */
    public static final int NOTIFICATION_ID = com.ea.gp.nbalivecompanion.managers.NBANotificationManager.NOTIFICATION_ID;

    // Prevent layered dialogs
    private boolean dialogIsShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);

        // The pager comes from the support fragment manager, while the menu below is found through
        // the framework manager; each fragment must be looked up in the manager that holds it or
        // the lookup returns null.
        final HubPagerFragment hubPagerFragment = (HubPagerFragment) getSupportFragmentManager().findFragmentById(R.id.hubPagerFragment);
        // The hub always opens on the player card page.
        hubPagerFragment.setPage(HubCardFragment.HubCardType.PLAYER);

        final MenuFragment menuFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.menuFragment);
        // Registering here is what routes the menu's logout success to onMenuLogoutSuccess.
        menuFragment.setMenuFragmentListener(this);
        final DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        final RelativeLayout fragmentContainer = findViewById(R.id.fragmentContainer);

        final ImageButton menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // END opens the drawer from the trailing edge, which is the right edge in
                // left-to-right layouts.
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        // On every layout pass, copy the container's top and bottom padding onto the menu root so
        // both sit within the same vertical bounds; horizontal padding is forced to 0.
        fragmentContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The menu fragment's view is null until it has been created, so early layout
                // passes are skipped.
                if (menuFragment.getView() != null && fragmentContainer != null) {
                    View menuRoot = menuFragment.getView();
                    menuRoot.setPadding(0, fragmentContainer.getPaddingTop(), 0, fragmentContainer.getPaddingBottom());
                }
            }
        });

        // Covers a fresh launch; onNewIntent covers an activity that already exists. A missing
        // extra defaults to false, so no dialog appears.
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(RENDER_FAILED_EXTRA, false)) {
            alertRenderFailed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Alert the user if the new intent reports a failed render
        if (intent != null && intent.getBooleanExtra(RENDER_FAILED_EXTRA, false)) {
            alertRenderFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call passes the result on to ApplicationLifecycle through
        // NimbleFragmentActivity.
        super.onActivityResult(requestCode, resultCode, data);

        // A rescan starts only when customization returns RESULT_OK with SHOULD_RESCAN true; a
        // cancelled result or a missing extra does nothing.
        if (requestCode == PLAYER_OPTIONS_REQUEST && resultCode == RESULT_OK) {
            boolean shouldRescan = data.getBooleanExtra("SHOULD_RESCAN", false);
            if (shouldRescan) {
                sendUserToRescan();
            }
        }
    }

    @Override
    public void onShareButtonClick() {
        Intent shareActivity = new Intent(this, ShareActivity.class);
        startActivity(shareActivity);
        // Both animations are fade_none, so the share screen appears without a visible transition.
        overridePendingTransition(R.anim.fade_none, R.anim.fade_none);
    }

    @Override
    public void onEditButtonClick() {
        Intent playerOptionsActivity = new Intent(this, CustomizationActivity.class);
        // The result comes back to onActivityResult under PLAYER_OPTIONS_REQUEST.
        playerOptionsActivity.putExtra("SHOW_OPTIONS", true);
        startActivityForResult(playerOptionsActivity, PLAYER_OPTIONS_REQUEST);
    }

    @Override
    public void onMenuLogoutSuccess() {
        // Logout order: drop downloaded assets, cancel the render poll alarm so polling stops,
        // clear the render flags and the stored user, finish the hub, then open login marked with
        // EXTRA_FROM_LOGOUT.
        PaperDollAssetManager.getInstance(getApplicationContext()).clearDynamicAssets();
        AlarmManagerUtil.cancelRenderPollAlarm(this);
        resetPrefs();
        clearUserData();
        finish();
        Intent loginActivity = new Intent(this, LoginActivity.class);
        loginActivity.putExtra("EXTRA_FROM_LOGOUT", true);
        startActivity(loginActivity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_none);
    }

    private void resetPrefs() {
        PreferenceManager prefManager = GameFaceApplication.getInstance().getPreferenceManager();
        // Both flags are reset so the next signed-in user starts with no render pending and no
        // existing render.
        prefManager.saveRenderInProgress(false);
        prefManager.saveUserHasRender(false);
    }

    private void clearUserData() {
        GameFaceApplication.getInstance().getUserDataManager().clearUser();
    }


    private void alertRenderFailed() {
        // The flag is set before the dialog is shown, and only onCancel clears it. Repeated
        // failure intents therefore cannot stack dialogs.
        if (!dialogIsShowing) {
            dialogIsShowing = true;

            // Cancel the notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the status-bar notification, since the dialog now reports the failure.
            notificationManager.cancel(NOTIFICATION_ID);

            boolean hasRender = GameFaceApplication.getInstance().getPreferenceManager().getUserHasRender();
            // hasRender is read when the dialog is built and passed to the builder along with the
            // RENDER_ERROR style.
            ErrorDialogFragment errDialog = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.RENDER_ERROR, hasRender);
            errDialog.setErrorDialogListener(new ErrorDialogFragment.ErrorDialogListener() {
                @Override
                public void onCallToActionButtonClick() {
                    sendUserToRescan();
                }

                @Override
                public void onCancel() {
                    dialogIsShowing = false;

                    // If the user does not have a face render, they should be sent to the scan page if they cancel
                    boolean userHasRender = GameFaceApplication.getInstance().getPreferenceManager().getUserHasRender();
                    if (!userHasRender) {
                        sendUserToRescan();
                    }
                }
            });
            errDialog.show(getFragmentManager(), RENDER_ERROR_DIALOG_TAG);
        }
    }

    /**
     * The scan starts as in the new flow, with the gender select screen (face capture needs the
     * gender and sku it passes on). It opens on top of the hub, which stays in the back stack.
     */
    private void sendUserToRescan() {
        Intent captureSelfieIntent = new Intent(this, GenderSelectActivity.class);
        startActivity(captureSelfieIntent);
        // The scan screen fades in while the hub stays unchanged underneath.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_none);
    }

}
