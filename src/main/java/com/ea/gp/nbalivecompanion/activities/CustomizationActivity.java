/*
 * Runs the screen where a user either reviews a freshly rendered player and then enters its info,
 * or edits an existing player's options. A launch with a PlayerRender under PREVIEW_EXTRA
 * downloads that render's textures first, then shows the preview fragment and subscribes to the
 * data request and user data managers. User approval stores the render and swaps in the player
 * info fragment, and the info it returns is sent with the render to approveFinalRender. A launch
 * with EXTRA_SHOW_OPTIONS shows the options fragment instead, which leads to rescan or to editing
 * info. Error dialogs are limited to one per kind by three shared flags, and the
 * render-in-progress preference decides whether onDestroy starts the render poll alarm.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity;
import com.ea.gp.nbalivecompanion.fragments.customization.CustomizeOptionsFragment;
import com.ea.gp.nbalivecompanion.fragments.customization.PreviewRenderFragment;
import com.ea.gp.nbalivecompanion.fragments.customization.UpdatePlayerInfoFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder;
import com.ea.gp.nbalivecompanion.managers.DataRequestManager;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.User;
import com.ea.gp.nbalivecompanion.tasks.TextureDownloader;
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;

/**
 * Acts as the listener for every fragment and manager it talks to, so each callback below works on
 * the same player, render and flag fields.
 */
public class CustomizationActivity extends BaseActivity implements
        DataRequestManager.PreviewApprovalListener,
        PreviewRenderFragment.PreviewUserApprovalListener,
        UserDataManager.UserDataChangeListener,
        CustomizeOptionsFragment.OptionsListener,
        UpdatePlayerInfoFragment.PlayerInfoUpdateListener,
        DataRequestManager.PlayerDataSaveListener,
        TextureDownloader.DownloadCompleteListener
{
    private static final String TAG = CustomizationActivity.class.getName();

    /**
     * Sent back as true in the result intent with RESULT_OK by onRescanButtonPressed, so the
     * launching screen can tell a rescan request from a plain finish.
     */
    public static final String EXTRA_SHOULD_RESCAN = "SHOULD_RESCAN";
    /**
     * Key of a PlayerRender parcelable; when it is present it takes priority over
     * EXTRA_SHOW_OPTIONS and selects the preview flow.
     */
    public static final String PREVIEW_EXTRA = "PREVIEW_EXTRA";

    //when launched with this extra, the options fragment will be shown, as opposed to the preview fragment
    public static final String EXTRA_SHOW_OPTIONS = "SHOW_OPTIONS";

    /**
     * Every error dialog kind is shown under this one tag.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";
    /**
     * The fragment tags let onCreate, onResume and handleShowOptionsExtra find fragments the
     * fragment manager restored after recreation.
     */
    private static final String PLAYER_READY_FRAGMENT_TAG = "PLAYER_READY_FRAGMENT_TAG";
    private static final String UPDATE_PLAYER_INFO_FRAGMENT_TAG
            = "UPDATE_PLAYER_INFO_FRAGMENT_TAG";
    private static final String HUB_OPTIONS_FRAGMENT_TAG = "HUB_OPTIONS_FRAGMENT_TAG";

    /**
     * Stays null until onDownloadsComplete builds it from the downloaded render.
     */
    private PreviewRenderFragment previewRenderFragment;
    private UpdatePlayerInfoFragment updatePlayerInfoFragment;
    private CustomizeOptionsFragment customizeOptionsFragment;
    /**
     * Set in onCreate to a clone() of the user's stored player and replaced by the result of the
     * info fragment in onPlayerInfoUpdated; both fragment refreshes read it.
     */
    private Player player;
    private TrackingHelper trackingHelper;
    /**
     * Both values are set only in onPreviewApprovedByUser, and onPlayerInfoUpdated sends an
     * approval only when both are set.
     */
    private PlayerRender renderInProcess;
    private boolean approveRender;
    /**
     * True for a PREVIEW_EXTRA launch; it disables the info fragment's back action and makes
     * onPlayerDataSaved record the completed initial approval flow.
     */
    private boolean isPreviewFlow;
    /**
     * Each flag keeps a second dialog of its kind from stacking: set when the dialog is shown,
     * cleared when it is cancelled.
     */
    private boolean networkDialogIsShowing;
    private boolean saveDialogIsShowing;
    private boolean renderDialogIsShowing;

    /**
     * Non-null only in the preview flow, which is how onDestroy knows there is a receiver to
     * unregister.
     */
    private TextureDownloader textureDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customization);

        trackingHelper = GameFaceApplication.getInstance().getTrackingHelper();
        networkDialogIsShowing = false;
        saveDialogIsShowing = false;
        renderDialogIsShowing = false;
        // getExtras() returns null when the intent carries no extras at all, hence the null check
        // below; hasExtra handles that case itself.
        Bundle extras = getIntent().getExtras();

        Intent startIntent = getIntent();

        // check for the preview extra first, otherwise for the show options extra
        if (extras != null && extras.getParcelable(PREVIEW_EXTRA) != null)
        {
            handlePreviewExtra(extras.getParcelable(PREVIEW_EXTRA));
        } else
        if (startIntent.hasExtra(EXTRA_SHOW_OPTIONS))
        {
            handleShowOptionsExtra(startIntent);
        }

        // Needs the user data manager to already hold a user with a player, otherwise this chain
        // fails before any fragment is set up.
        player = GameFaceApplication.getInstance().getUserDataManager()
                .getUser().getPlayer().clone();


        // After recreation the manager restores the fragment under its tag; reusing that instance
        // keeps this field and the visible fragment the same object, which onResume relies on.
        Fragment updateInfoFragment = getFragmentManager().findFragmentByTag(UPDATE_PLAYER_INFO_FRAGMENT_TAG);
        if (updateInfoFragment == null)
        {
            //initialize the fragment, it is displayed later
            updatePlayerInfoFragment = UpdatePlayerInfoFragment.newInstance();
        }
        else
        {
            updatePlayerInfoFragment = (UpdatePlayerInfoFragment) updateInfoFragment;
        }
    }

    private void handleShowOptionsExtra(Intent intent)
    {
        this.isPreviewFlow = false;

        User user = GameFaceApplication.getInstance().getUserDataManager().getUser();
        Player player = user.getPlayer();

        // The fragment is built and given its listener on each call, but it is committed only when
        // no fragment with the options tag is in the manager, as on a first create.
        this.customizeOptionsFragment = CustomizeOptionsFragment.newInstance(
                PaperDollAssetManager.getInstance(this.getApplicationContext())
                        .getAssetBundleForPlayer(player));
        this.customizeOptionsFragment.setOptionsListener(this);

        if (getFragmentManager().findFragmentByTag(HUB_OPTIONS_FRAGMENT_TAG) == null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(
                    R.id.customizationFragmentContainer,
                    customizeOptionsFragment,
                    HUB_OPTIONS_FRAGMENT_TAG);
            // Unlike commit(), this does not throw if state was already saved, but the change can
            // be lost if the activity is then restored.
            transaction.commitAllowingStateLoss();
        }

    }

    private void handlePreviewExtra(PlayerRender playerRender)
    {
        this.isPreviewFlow = true;

        textureDownloader = new TextureDownloader(
                this,
                this,
                playerRender,
                true);
        // Registered before downloads start so a completion broadcast cannot arrive with no
        // receiver. onDestroy unregisters it.
        registerReceiver(
                textureDownloader.onDownloadsCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        );
        // Completion arrives through onDownloadsComplete and failure through onDownloadError.
        textureDownloader.downloadTextures();
    }

    @Override
    protected void onResume()
    {
        // The tag lookup is needed because the field is never null after onCreate; only a fragment
        // actually in the manager is refreshed.
        super.onResume();
        //if the player info fragment is already shown, refresh it with the current player
        if (getFragmentManager().findFragmentByTag(UPDATE_PLAYER_INFO_FRAGMENT_TAG) != null)
        {
            updatePlayerInfoFragment.setDefaultPlayerInfo(player);
            updatePlayerInfoFragment.enableBack(!isPreviewFlow);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A render still marked in progress when the screen goes away is handed to the poll alarm;
        // every path that resolves the render clears this preference first.
        if (GameFaceApplication.getInstance().getPreferenceManager().getRenderInProgress())
        {
            AlarmManagerUtil.startRenderPollAlarm(this,false);
        }

        // These listeners are added only in onDownloadsComplete.
        GameFaceApplication.getInstance().getDataRequestManager().removeListener(this, DataRequestManager.PreviewApprovalListener.class);
        GameFaceApplication.getInstance().getUserDataManager().removeListener(this, UserDataManager.UserDataChangeListener.class);

        // The download receiver stays registered while the screen is paused, so downloads that
        // finish meanwhile still count. An unregistered receiver throws
        // IllegalArgumentException, which is only logged.
        if (textureDownloader != null)
        {
            try
            {
                unregisterReceiver(textureDownloader.onDownloadsCompleteReceiver);
            }
            catch (IllegalArgumentException e)
            {
                Log.d(TAG, "Broadcast receiver not registered");
            }
        }
    }


    /**
     * Called by the preview fragment; a null render is ignored and the preview stays on screen.
     */
    @Override
    public void onPreviewApprovedByUser(PlayerRender renderInProcess)
    {
        // make sure there is a current render in progress.
        if (renderInProcess !=null) {
            this.renderInProcess = renderInProcess;
            approveRender = true;
            onRenderDataLoad(renderInProcess);
        }
    }

    /**
     * Tracking needs a non-null render, but the decline request is sent in either case.
     */
    @Override
    public void onPreviewRejectedByUser(PlayerRender renderInProcess) {
        // make sure there is a current render in progress.
        if (renderInProcess !=null) {
            trackingHelper.trackRenderRejected(renderInProcess.getSku(), renderInProcess.getGender());
        }

        GameFaceApplication.getInstance().getDataRequestManager().declineFinalRender(renderInProcess);
    }

    /**
     * The dialog is built on the UI thread; its call-to-action leads to onPreviewRejected, which
     * finishes the screen, so only cancel needs to clear the flag.
     */
    @Override
    public void onPreviewLoadFailed()
    {
        Log.e(TAG, "onPreviewLoadFailed()");
        if (renderDialogIsShowing)
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                renderDialogIsShowing = true;
                // Style picks the title and text of the dialog; RENDER_ERROR is shared with
                // onDownloadError.
                ErrorDialogFragment fragment = ErrorDialogFragmentBuilder .build(ErrorDialogFragmentBuilder.Style.RENDER_ERROR);
                fragment.show(getFragmentManager(), ERROR_DIALOG_TAG);
                fragment.setErrorDialogListener(new ErrorDialogFragment.SimpleDialogListener()
                {
                    @Override
                    public void onCallToActionButtonClick()
                    {
                        CustomizationActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onPreviewRejected();
                            }
                        });
                    }

                    @Override
                    public void onCancel()
                    {
                        renderDialogIsShowing = false;
                    }
                });        }
        });
    }

    /**
     * Clearing render-in-progress keeps onDestroy from starting the poll alarm, and the user is
     * then marked as owning a render.
     */
    @Override
    public void onPreviewApproved()
    {
        PreferenceManager prefManager = GameFaceApplication.getInstance().getPreferenceManager();
        prefManager.saveRenderInProgress(false);
        prefManager.saveUserHasRender(true);

        Intent nextIntent = TabContentActivity.Companion.getInstance(this, false);
        // Clears the whole task, which CLEAR_TASK does only together with NEW_TASK, so the tab
        // screen starts as its new root.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextIntent);
        finish();
    }

    /**
     * Clearing the preference before finishing stops onDestroy from starting the poll alarm, and
     * the scan restarts from gender selection.
     */
    @Override
    public void onPreviewRejected()
    {
        GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(false);

        startActivity(new Intent(CustomizationActivity.this,GenderSelectActivity.class));
        finish();
    }

    /**
     * By the time approval is requested, onRenderDataLoad has replaced the preview with the info
     * fragment, so on failure the preview is put back with its buttons re-enabled to allow another
     * try.
     */
    @Override
    public void onPreviewApprovalRequestFailed(String message)
    {
        if (networkDialogIsShowing)
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                networkDialogIsShowing = true;
                ErrorDialogFragment fragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.NETWORK_ERROR);
                fragment.setErrorDialogListener(new ErrorDialogFragment.SimpleDialogListener()
                {
                    @Override
                    public void onCancel()
                    {
                        networkDialogIsShowing = false;
                    }
                });
                fragment.show(getFragmentManager(),ERROR_DIALOG_TAG);
                if (previewRenderFragment != null)
                {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(
                            R.id.customizationFragmentContainer,
                            previewRenderFragment,
                            PLAYER_READY_FRAGMENT_TAG);
                    transaction.commitAllowingStateLoss();
                    previewRenderFragment.enableButtonsOnError();
                }
            }
        });
    }

    /**
     * The callbacks from here through onPlayerDataLoadFailed are required by the implemented
     * interfaces and deliberately do nothing.
     */
    @Override
    public void onInGamePlayerDisplayLoad(InGamePlayerDisplayInfo displayInfo) {
    }

    @Override
    public void onInGamePlayerAvatarLoad(Bitmap playerAvatar) {
    }

    @Override
    public void onInGamePlayerAvatarRequestFail(String message) {
    }

    @Override
    public void onPlayerDataLoad(Player player)
    {
    }

    @Override
    public void onPlayerDataLoadFailed(String message)
    {
    }

    //preview approved, ask for the player info
    @Override
    public void onRenderDataLoad(PlayerRender render)
    {
        Log.e(TAG, "Ask for name inputs");

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(previewRenderFragment);
        updatePlayerInfoFragment.setDefaultPlayerInfo(player);
        updatePlayerInfoFragment.enableBack(!isPreviewFlow);
        transaction.replace(
                R.id.customizationFragmentContainer,
                updatePlayerInfoFragment,
                UPDATE_PLAYER_INFO_FRAGMENT_TAG);
        transaction.setCustomAnimations(R.animator.fragment_fade_in,R.animator.fragment_fade_out);
        transaction.commitAllowingStateLoss();

        Log.e(TAG, "Done asking for name inputs");

        // Approval has moved to the info step, so the render no longer counts as in progress and
        // onDestroy will not start the poll alarm.
        GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(false);
    }

    /**
     * Runs on the calling thread, unlike the other dialog handlers; both dialog buttons retry
     * through downloadFinalPlayerRender.
     */
    @Override
    public void onRenderDataLoadFailed(String message)
    {
        if (networkDialogIsShowing)
        {
            return;
        }
        networkDialogIsShowing = true;
        ErrorDialogFragment fragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.NETWORK_ERROR);
        fragment.setErrorDialogListener(new ErrorDialogFragment.ErrorDialogListener()
        {
            @Override
            public void onCallToActionButtonClick()
            {
                downloadFinalPlayerRender();
            }

            @Override
            public void onCancel()
            {
                networkDialogIsShowing = false;
                downloadFinalPlayerRender();
            }
        });
        fragment.show(getFragmentManager(),ERROR_DIALOG_TAG);
    }

    //player info was entered
    @Override
    public void onPlayerInfoUpdated(Player player)
    {
        this.player = player;
        //if there is a render in process (ie this is the preview flow)
        if (renderInProcess != null && approveRender)
        {
            trackingHelper.trackRenderApproval(renderInProcess.getSku(), renderInProcess.getGender());
            GameFaceApplication.getInstance().getDataRequestManager().approveFinalRender(renderInProcess, player);
            //update the user's player
            GameFaceApplication.getInstance().getUserDataManager().getUser().setPlayer(player);
        }
        else
        {
            if (renderInProcess == null)
            {
                Crashlytics.log("No current render in process");
            }
            if (!approveRender)
            {
                Crashlytics.log("Render was not approved");
            }
        }
    }

    /**
     * Marks the app as in customization, then asks the user data manager for the latest 3D assets,
     * with this activity as the listener, and for the latest player info.
     */
    private void downloadFinalPlayerRender()
    {
        GameFaceApplication.getInstance().getPreferenceManager().saveInCustomization(true);
        GameFaceApplication.getInstance().getUserDataManager().downloadLatest3DAssets(this);
        GameFaceApplication.getInstance().getUserDataManager().downloadLatestPlayerInfo();
    }

    //player saved successfully, update the user and finish the activity
    @Override
    public void onPlayerDataSaved(Player player)
    {
        UserDataManager userDataManager = GameFaceApplication.getInstance().getUserDataManager();
        userDataManager.updatePlayer(player);
        showPlayerDefaultsDisclaimer();
        if (isPreviewFlow)
        {
            User user = userDataManager.getUser();
            GameFaceApplication.getInstance().getPreferenceManager().saveUserCompletedInitialApprovalFlow(user.getUsername());
        }

        finish();
    }

    /**
     * The server message replaces the dialog's default text only when it is non-null and
     * non-empty.
     */
    @Override
    public void onPlayerDataSaveFail(final String message)
    {
        if (saveDialogIsShowing)
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                saveDialogIsShowing = true;
                ErrorDialogFragment fragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.SAVE_ERROR);
                if (message != null && !message.isEmpty())
                {
                    fragment.setMessage(message);
                }
                fragment.setErrorDialogListener(new ErrorDialogFragment.SimpleDialogListener()
                {
                    @Override
                    public void onCancel()
                    {
                        saveDialogIsShowing = false;
                    }
                });
                // Showing the dialog after state is saved throws IllegalStateException. In that
                // case the dialog is skipped and the flag is cleared, so a later failure shows.
                try
                {
                    fragment.show(getFragmentManager(), ERROR_DIALOG_TAG);
                }
                catch (IllegalStateException e)
                {
                    saveDialogIsShowing = false;
                    Log.e(TAG, "Failed to show player data save fail dialog.");
                }
            }
        });
    }

    @Override
    public void onUserDataChange()
    {

    }

    /**
     * True until onPlayerDataSaved has stored the completed initial approval flow for this
     * username.
     */
    private boolean isFirstEverPreviewApproval()
    {
        User user = GameFaceApplication.getInstance().getUserDataManager().getUser();
        String uid = user.getUsername();

        return !GameFaceApplication.getInstance().getPreferenceManager().getUserCompletedInitialApprovalFlow(uid);
    }

    /**
     * Closes with RESULT_OK and EXTRA_SHOULD_RESCAN set to true.
     */
    @Override
    public void onRescanButtonPressed()
    {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SHOULD_RESCAN,true);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onEditInfoButtonPressed()
    {
        showEditInfoFragment();
    }



    /**
     * The manager listeners are registered only here, so approval callbacks can arrive only after
     * the preview fragment exists; onDestroy removes them.
     */
    @Override
    public void onDownloadsComplete(PlayerRender playerRender)
    {
        previewRenderFragment = PreviewRenderFragment.Companion.getInstance(playerRender);
        GameFaceApplication.getInstance().getDataRequestManager().addListener(this, DataRequestManager.PreviewApprovalListener.class);
        GameFaceApplication.getInstance().getUserDataManager().addListener(this, UserDataManager.UserDataChangeListener.class);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(
                R.id.customizationFragmentContainer,
                previewRenderFragment,
                PLAYER_READY_FRAGMENT_TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Both dialog buttons close the screen, since a preview cannot be shown without its textures.
     */
    @Override
    public void onDownloadError(String errorMessage)
    {
        Log.e(TAG, "onDownloadError(): " + errorMessage);

        ErrorDialogFragment fragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.RENDER_ERROR);
        fragment.show(getFragmentManager(), ERROR_DIALOG_TAG);
        fragment.setErrorDialogListener(new ErrorDialogFragment.SimpleDialogListener()
        {
            @Override
            public void onCallToActionButtonClick()
            {
                CustomizationActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                });
            }

            @Override
            public void onCancel()
            {
                finish();
            }
        });
    }

    /**
     * Posted to the UI thread because callers such as onPlayerDataSaved may run off it; the toast
     * still shows after the activity finishes.
     */
    private void showPlayerDefaultsDisclaimer()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String toastText = getResources().getString(R.string.customization_disclaimer);
                Toast.makeText(CustomizationActivity.this,toastText,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * executePendingTransactions applies the options fragment commit still pending from onCreate,
     * so isAdded reports the truth and the options fragment is removed rather than left beneath
     * the info fragment.
     */
    private void showEditInfoFragment()
    {
        updatePlayerInfoFragment.setDefaultPlayerInfo(player);
        updatePlayerInfoFragment.enableBack(!isPreviewFlow);
        getFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (customizeOptionsFragment != null && customizeOptionsFragment.isAdded())
        {
            transaction.remove(customizeOptionsFragment);
        }
        transaction.replace(
                R.id.customizationFragmentContainer,
                updatePlayerInfoFragment,
                UPDATE_PLAYER_INFO_FRAGMENT_TAG);
        transaction.setCustomAnimations(R.animator.fragment_fade_in,R.animator.fragment_fade_out);
        transaction.commitAllowingStateLoss();
    }
}
