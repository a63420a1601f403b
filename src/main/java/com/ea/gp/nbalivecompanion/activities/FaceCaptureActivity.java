/*
 * Runs the face-scan flow: a tutorial, then live capture, a processing modal, a 3D preview, and
 * finally packing the capture into a tar file, uploading it and handing off to the cards screen.
 * All five fragments are created once in onCreate and swapped in and out of two containers,
 * reacting to callbacks from the tutorial, capture and preview fragments. Callbacks share state
 * through fields: the persisted scan count, the single error dialog allowed at a time, the resumed
 * flag and the upload start time. Upload results arrive through a DataRequestManager listener and
 * end either in the success path or back on the preview.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.constants.UIInteractionType;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder;
import com.ea.gp.nbalivecompanion.fragments.facecapture.FaceCaptureFragment;
import com.ea.gp.nbalivecompanion.fragments.facecapture.FaceCapturePreviewFragment;
import com.ea.gp.nbalivecompanion.fragments.facecapture.FaceCaptureProcessingFragment;
import com.ea.gp.nbalivecompanion.fragments.facecapture.FaceCaptureUploadingFragment;
import com.ea.gp.nbalivecompanion.fragments.facecapture.TutorialFragment;
import com.ea.gp.nbalivecompanion.managers.DataRequestManager;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;
import com.ea.gp.nbalivecompanion.utils.FileUtil;
import com.ea.gp.nbalivecompanion.views.SkintonePicker;

import java.io.File;

public class FaceCaptureActivity extends BaseActivity implements TutorialFragment.OnTutorialCompleteListener,
        FaceCaptureFragment.ScanListener, FaceCapturePreviewFragment.OnPreviewListener {

    private static final String TAG = FaceCaptureActivity.class.getName();

    /**
     * Intent extra keys written by newInstance and read back in onCreate; gender travels as a
     * Serializable, sku as a String.
     */
    private static final String EXTRA_GENDER = "com.ea.gp.nbalivecompanion.EXTRA_GENDER";

    private static final String EXTRA_SKU = "com.ea.gp.nbalivecompanion.EXTRA_SKU";

    /**
     * Shared fragment tag for every error dialog, both from showError and from the upload failure
     * path; only one is shown at a time because both check currentlyShowingDialog first.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

    private static final String TUTORIAL_FRAGMENT_TAG = "TUTORIAL_FRAGMENT_TAG";

    private static final String FACE_CAPTURE_FRAGMENT_TAG = "FACE_CAPTURE_FRAGMENT_TAG";

    private static final String FACE_CAPTURE_PROCESSING_FRAGMENT_TAG = "FACE_CAPTURE_PROCESSING_FRAGMENT_TAG";

    private static final String FACE_CAPTURE_PREVIEW_FRAGMENT_TAG = "FACE_CAPTURE_PREVIEW_FRAGMENT_TAG";

    private static final String FACE_CAPTURE_UPLOADING_FRAGMENT_TAG = "FACE_CAPTURE_UPLOADING_FRAGMENT_TAG";

    /**
     * Minimum time in milliseconds the uploading screen stays up, measured from uploadStartTime;
     * handleTarAndUploadSuccess delays navigation by whatever part of it is left.
     */
    private static final long MIN_UPLOAD_DURATION = 5000;

    private TutorialFragment tutorialFragment;

    private FaceCaptureFragment faceCaptureFragment;

    private FaceCaptureProcessingFragment faceCaptureProcessingFragment;

    private FaceCapturePreviewFragment faceCapturePreviewFragment;

    private FaceCaptureUploadingFragment faceCaptureUploadingFragment;

    /**
     * Non-null while an error dialog is up; showError and handleTarAndUploadFailure return early
     * while it is set, so a second error is dropped rather than stacked, and each dialog's
     * onCancel clears it.
     */
    private ErrorDialogFragment currentlyShowingDialog;

    private Gender gender;

    private String sku;

    /**
     * Count of scans started since the last continue; loaded from preferences in onCreate,
     * incremented and saved by startScan, sent to DataRequestManager on each completed scan, and
     * reset to 0 on continue, so scans across several launches add up.
     */
    private int numberOfScans;

    private boolean navigationPending;

    /**
     * True between onResume and onPause; the upload failure path reads it to decide whether it may
     * show a dialog or must go straight back to the preview.
     */
    private boolean isActive;

    /**
     * Wall-clock milliseconds when the continue click began the upload.
     */
    private long uploadStartTime;

    /**
     * Builds the launch intent; the extras set here are the only source of gender and sku in
     * onCreate.
     */
    public static Intent newInstance(Context context, Gender gender, String sku) {
        Intent intent = new Intent(context, FaceCaptureActivity.class);
        intent.putExtra(FaceCaptureActivity.EXTRA_GENDER, gender);
        intent.putExtra(FaceCaptureActivity.EXTRA_SKU, sku);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored after a re-creation (e.g. a rotation): the flow below makes its
        // fragments anew and starts over from the tutorial.
        super.onCreate(null);

        // Layout must be set before any fragment transaction, since they target
        // R.id.fragmentContainer and R.id.layoutRoot inside it.
        setContentView(R.layout.activity_face_capture);

        gender = (Gender)getIntent().getSerializableExtra(EXTRA_GENDER);
        sku = getIntent().getStringExtra(EXTRA_SKU);
        // Starting from the saved count keeps the total running over earlier visits to this
        // screen.
        numberOfScans = GameFaceApplication.getInstance().getPreferenceManager().getNumberOfScans();
        currentlyShowingDialog = null;

        faceCaptureFragment = FaceCaptureFragment.newInstance(sku, gender);
        tutorialFragment = TutorialFragment.newInstance();
        faceCaptureProcessingFragment = FaceCaptureProcessingFragment.newInstance();
        faceCapturePreviewFragment = FaceCapturePreviewFragment.newInstance(sku, gender);
        faceCaptureUploadingFragment = FaceCaptureUploadingFragment.newInstance();

        // The capture fragment goes into the container before the tutorial, so it is already in
        // place when the tutorial completes and startScan runs.
        addFaceCaptureFragment();

        // Capture stays hidden and cannot begin a scan until onTutorialComplete calls startScan.
        faceCaptureFragment.hideUI();
        faceCaptureFragment.setShouldAllowScanStart(false);

        // Show tutorial first
        addTutorialFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActive = true;

        // Check for pending navigation
        if (navigationPending) {
            Log.d(TAG, "Navigation pending on resume, attempting to navigate to cards");
            navigateToCards();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        currentlyShowingDialog = null;
    }

    @Override
    public void onBackPressed() {
        // Both branches finish the activity; only the capturing case first tears down the session,
        // hides the UI, stops precondition checks and marks the tutorial for reset.
        if (faceCaptureFragment.isCapturing()) {
            Log.d(TAG, "Back pressed while face capture is capturing, reset face capture and navigate to cards.");

            // Stop face capture and reset tutorial
            faceCaptureFragment.resetCaptureSession();
            faceCaptureFragment.hideUI();
            faceCaptureFragment.hideGuidanceUI();
            faceCaptureFragment.stopPreconditionCheck();
            tutorialFragment.setReset(true);

            finish();

        } else {
            Log.d(TAG, "Back pressed, navigate to cards.");
            finish();
        }
    }

    /*
    Tutorial Fragment callback
     */

    @Override
    public void onTutorialComplete() {
        // Track tutorial completion
        GameFaceApplication.getInstance().getTrackingHelper().trackUIInteraction(UIInteractionType.TUTORIAL_COMPLETED, this);

        // The tutorial is removed before scanning begins so it no longer covers the capture
        // fragment.
        removeTutorialFragment();
        startScan();
    }

    /**
     * Shared by tutorial completion and rescan. The count is bumped and saved at scan start, not
     * on success, so a scan that is abandoned still counts; for example two rescans after the
     * first scan leave a saved count of 3.
     */
    private void startScan() {
        numberOfScans++;

        faceCaptureFragment.startPreconditionCheck();
        faceCaptureFragment.showUI();
        faceCaptureFragment.setShouldAllowScanStart(true);

        // Save number of scans
        GameFaceApplication.getInstance().getPreferenceManager().saveNumberOfScans(numberOfScans);
    }

    /*
    FaceCapture Fragment callbacks
     */

    @Override
    public void onScanProcessing() {
        // The modal stays up until the preview reports it has loaded, or until the render error
        // dialog is dismissed.
        showProcessingFragment();
    }

    @Override
    public void onScanComplete(File modelPath) {
        // Order matters: capture is paused, the session directory is stored for the later tar
        // step, skintone is sampled for the success path to read back, then the preview is shown
        // and the count reported.
        Log.d(TAG, "Capture exported to " + modelPath.toString());

        // Freeze face capture while showing preview
        faceCaptureFragment.pause();

        // Save capture session directory for uploading
        GameFaceApplication.getInstance().getCaptureSessionManager().setLastCaptureSessionDir(modelPath);

        // Find and save skintone
        SkintonePicker.SampleSkintoneFromImage(modelPath);

        showPreview(modelPath);

        // Set number of scans for a session
        GameFaceApplication.getInstance().getDataRequestManager().setNumberOfScans(numberOfScans);
    }

    @Override
    public void onScanError(ErrorDialogFragmentBuilder.Style style, String cause) {
        // Scan start stays off while the dialog is up; the runnable passed below turns it back on
        // when the dialog is dismissed.
        if (faceCaptureFragment != null) {
            faceCaptureFragment.setShouldAllowScanStart(false);
        }
        showError(style, cause, new Runnable() {
            @Override
            public void run() {
                // Allow user to scan again after dismissing dialog
                faceCaptureFragment.setShouldAllowScanStart(true);
            }
        });
    }

    @Override
    public void onPreconditionError(String cause) {
        // Precondition problems use a short toast instead of a dialog, so scan start is left as it
        // is.
        showToastError(cause);
    }

    /*
    Preview Fragment callbacks
     */

    @Override
    public void onPreviewLoaded() {
        // Removes the modal that onScanProcessing put up once the preview has something to show.
        hideProcessingFragment();
    }

    @Override
    public void onRenderError() {
        // Alert user without a custom error message, then rescan and hide the processing modal
        showError(ErrorDialogFragmentBuilder.Style.RENDER_ERROR, new Runnable() {
            @Override
            public void run() {
                rescan();
                hideProcessingFragment();
            }
        });
    }

    @Override
    public void onRescanClick() {
        rescan();
    }

    @Override
    public void onContinueClick() {
        // The count is reset and saved right away on the click, before the upload result is known,
        // so a failed upload followed by another continue starts from 0.
        Log.d(TAG, "Continue clicked");
        showUploadingFragment();
        tarAndUploadPreviewData();

        // Reset number of scans
        numberOfScans = 0;
        GameFaceApplication.getInstance().getPreferenceManager().saveNumberOfScans(numberOfScans);
    }

    /*
    UI functions
     */

    private void rescan() {
        // hidePreview also puts the capture fragment back, so it runs only when the preview is
        // actually on screen.
        if (faceCapturePreviewFragment.isAdded()) {
            hidePreview();
        }

        // startScan counts this as a new scan and re-enables precondition checks and scan start.
        startScan();

        // Unfreeze face capture
        faceCaptureFragment.resume();
    }

    private void tarAndUploadPreviewData() {
        Log.d(TAG, "Tar and upload preview data");
        // The start time is taken before posting, so the minimum duration includes the wait for
        // the posted work to run.
        uploadStartTime = System.currentTimeMillis();
        // A Handler built with no looper uses the current thread's looper; posting lets the
        // uploading fragment's transaction commit before the tar work runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Tar previous preview session files
                try {
                    String directoryPath =
                            ((GameFaceApplication) getApplication()).getCaptureSessionManager().getLastCaptureSessionDir(getApplicationContext());
                    File input = new File(directoryPath);
                    // The whole last session directory is packed into a file named images.tar, and
                    // that file is what gets uploaded.
                    File outputFile = FileUtil.tarDirectory(input, "images.tar");

                    // Upload tar
                    final DataRequestManager dataRequestManager =
                            GameFaceApplication.getInstance().getDataRequestManager();

                    // Set default median wait time before the upload reports its own
                    faceCaptureUploadingFragment.setMedianWaitTime(900L);

                    // Upload and set listener to handle upload complete/failure
                    dataRequestManager.upload(outputFile, gender);
                    dataRequestManager.addListener(new DataRequestManager.UploadListener() {
                        @Override
                        public void onUploadInitiated(Long estimatedWaitTime) {
                            faceCaptureUploadingFragment.setMedianWaitTime(estimatedWaitTime);
                        }

                        @Override
                        public void onUploadComplete() {
                            Log.d(TAG, "Tar upload complete");
                            handleTarAndUploadSuccess();
                            // Each outcome removes this listener so one upload reports to it at
                            // most once.
                            dataRequestManager.removeListener(this, DataRequestManager.UploadListener.class);
                        }

                        @Override
                        public void onUploadFailed() {
                            // Alert user
                            handleTarAndUploadFailure();
                            dataRequestManager.removeListener(this, DataRequestManager.UploadListener.class);
                        }
                    }, DataRequestManager.UploadListener.class);
                } catch (Exception e) {
                    Log.d(TAG, "Error create tar archive");
                    Log.d(TAG, e.toString());
                    handleTarAndUploadFailure();
                }
            }
        });
    }

    /**
     * Runs on upload success: clears dynamic paper-doll assets, schedules navigation to cards,
     * records that a render is in progress along with gender and skintone, starts the render poll
     * alarm and finishes this screen. finish() runs right away; navigation runs later from the
     * main looper queue.
     */
    private void handleTarAndUploadSuccess() {
        PaperDollAssetManager assetManager = PaperDollAssetManager.getInstance(getApplicationContext());
        assetManager.clearDynamicAssets(); // Clear dynamic assets

        // Set constraint to keep spinner up for MIN_UPLOAD_DURATION
        long delay = Math.max(0, MIN_UPLOAD_DURATION - (System.currentTimeMillis() - uploadStartTime));

        // Navigate to Cards screen after the delay
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Tar upload complete, navigate to cards.");
                navigateToCards();
            }
        }, delay);

        // Save captured preferences and initiate render poll service
        PreferenceManager preferenceManager = GameFaceApplication.getInstance().getPreferenceManager();
        // These preferences plus the alarm let the render poll carry on after this activity has
        // finished.
        preferenceManager.saveRenderInProgress(true); // Indicate render in progress
        preferenceManager.saveLastRenderGender(gender.getValue()); // Save last render gender
        preferenceManager.saveLastRenderSkintone(SkintonePicker.GetSkintoneValue()); // Save skintone

        // Kick off render poll process
        AlarmManagerUtil.startRenderPollAlarm(getApplicationContext(), true);

        // Finish current screen
        finish();
    }

    /**
     * Fragment and dialog work is moved onto the UI thread below, whichever thread reports the
     * failure.
     */
    private void handleTarAndUploadFailure() {
        // Dialog is already showing, just return
        if (currentlyShowingDialog != null) {
            return;
        }

        // Failure dialog; return to the preview instead of finishing the capture activity
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While paused no dialog is shown; the uploading fragment is removed directly so
                // the user lands on the preview on return.
                if (!isActive) {
                    currentlyShowingDialog = null;
                    FaceCaptureActivity.this.returnToPreviewFragmentFromUploadFragment();
                } else {
                    currentlyShowingDialog = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.FACE_CAPTURE_UPLOAD_ERROR);
                    currentlyShowingDialog.show(getFragmentManager(), ERROR_DIALOG_TAG);
                    // Dismissing the dialog clears the field first, so a later failure can show a
                    // new one, then removes the uploading fragment.
                    currentlyShowingDialog.setErrorDialogListener(new ErrorDialogFragment.SimpleDialogListener() {
                        @Override
                        public void onCancel() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentlyShowingDialog = null;
                                    returnToPreviewFragmentFromUploadFragment();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void showError(ErrorDialogFragmentBuilder.Style style, Runnable onClose) {
        showError(style, "", onClose);
    }

    /**
     * The busy check runs on the calling thread, but the field is only set inside the posted
     * runnable. On dismissal the field is cleared before onClose runs, and onClose is posted to
     * the UI thread.
     */
    private void showError(final ErrorDialogFragmentBuilder.Style style, final String cause, final Runnable onClose) {
        if (currentlyShowingDialog != null) {
            // Dialog already showing
            // TODO might be better to have a queue, but not sure how that affects state
            return;
        }

        Log.e(TAG, cause);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentlyShowingDialog = ErrorDialogFragmentBuilder.build(style);
                // An empty cause leaves the style's default message in place.
                if (!cause.isEmpty()) {
                    currentlyShowingDialog.setMessage(cause);
                }
                currentlyShowingDialog.show(getFragmentManager(), ERROR_DIALOG_TAG);
                currentlyShowingDialog.setErrorDialogListener(new ErrorDialogFragment.SimpleDialogListener() {
                    @Override
                    public void onCancel() {
                        currentlyShowingDialog = null;
                        if (onClose != null) {
                            runOnUiThread(onClose);
                        }
                    }
                });
            }
        });
    }

    private void showToastError(final String cause) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FaceCaptureActivity.this, cause, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    Fragment functions
     */

    private void addFaceCaptureFragment() {
        // Each show, add, remove and hide helper checks isAdded first, so repeated calls do
        // nothing rather than adding a fragment twice or removing one that is not there.
        if (faceCaptureFragment.isAdded()) {
            return;
        }

        Log.d(TAG, "Add face capture fragment.");

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainer, faceCaptureFragment, FACE_CAPTURE_FRAGMENT_TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void addTutorialFragment() {
        if (tutorialFragment.isAdded()) {
            return;
        }

        Log.d(TAG, "Add tutorial fragment.");

        // The tutorial is a support-library fragment, so its transactions go through
        // getSupportFragmentManager, while every other fragment here uses the framework manager.
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainer, tutorialFragment, TUTORIAL_FRAGMENT_TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void removeTutorialFragment() {
        if (!tutorialFragment.isAdded()) {
            return;
        }

        Log.d(TAG, "Remove tutorial fragment.");

        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // An enter animation of 0 means none; only the exit fades.
        fragmentTransaction.setCustomAnimations(0, R.anim.fade_out);
        fragmentTransaction.remove(tutorialFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showProcessingFragment() {
        if (faceCaptureProcessingFragment.isAdded()) {
            return;
        }

        Log.d(TAG, "Show processing fragment.");

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
        // layoutRoot is a separate container from fragmentContainer, so the modal sits over
        // whatever capture or preview fragment is there.
        fragmentTransaction.replace(R.id.layoutRoot, faceCaptureProcessingFragment, FACE_CAPTURE_PROCESSING_FRAGMENT_TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideProcessingFragment() {
        if (!faceCaptureProcessingFragment.isAdded()) {
            return;
        }

        Log.d(TAG, "Hide processing fragment.");

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
        fragmentTransaction.remove(faceCaptureProcessingFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showPreview(File modelLocation) {
        faceCapturePreviewFragment.setModelLocation(modelLocation);

        Log.d(TAG, "Show preview.");

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // TODO use hide/show
        fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
        // The capture fragment is removed explicitly before the replace, in the same transaction.
        if (faceCaptureFragment.isAdded()) {
            fragmentTransaction.remove(faceCaptureFragment);
        }
        fragmentTransaction.replace(R.id.fragmentContainer, faceCapturePreviewFragment, FACE_CAPTURE_PREVIEW_FRAGMENT_TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hidePreview() {
        Log.d(TAG, "Hide preview.");

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The capture fragment is put back only if the preview transaction had removed it; the
        // preview goes in the same commit.
        if (!faceCaptureFragment.isAdded()) {
            fragmentTransaction.replace(R.id.fragmentContainer, faceCaptureFragment, FACE_CAPTURE_FRAGMENT_TAG);
        }
        fragmentTransaction.remove(faceCapturePreviewFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showUploadingFragment() {
        Log.d(TAG, "Show uploading fragment.");

        if (faceCaptureUploadingFragment.isAdded()) {
            return;
        }

        // TODO use hide/show
        // Non-standard exit animation: no fade out
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_none);
        fragmentTransaction.replace(R.id.layoutRoot, faceCaptureUploadingFragment, FACE_CAPTURE_UPLOADING_FRAGMENT_TAG);
        // This entry sits on the back stack, but onBackPressed never calls super, so the back key
        // finishes the activity rather than popping it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void returnToPreviewFragmentFromUploadFragment() {
        Log.d(TAG, "Return to fragment from upload fragment.");

        // Returns when the uploading screen is already gone, for example after an earlier failure
        // path removed it.
        if (!faceCaptureUploadingFragment.isAdded()) {
            return;
        }

        // Remove uploading fragment to return to the preview
        if (faceCaptureUploadingFragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // TODO use hide/show
            fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
            fragmentTransaction.remove(faceCaptureUploadingFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Starts the cards screen without finishing this activity; the success path calls finish()
     * itself.
     */
    private void navigateToCards() {
        // Navigate to Cards screen
        Intent intent = new Intent(this, TabContentActivity.class);
        startActivity(intent);
    }
}
