/*
 * Runs a front-camera face scan by listening to a capture module's camera, status message, capture
 * state, target pose and predicate events, and turning them into instruction text, vibration, an
 * arrow and rotation-progress guidance. When the module reports READY_TO_CAPTURE, a cancellable
 * 3-second countdown starts the capture and a new capture session. While it stays
 * NOT_READY_TO_CAPTURE, an optional 7-second timer reports the first failed precondition to the
 * host. On CAPTURE_COMPLETE the capture is finalised, exported into the session's path and handed
 * to the host activity, which must implement ScanListener. resume attaches the fragment to the
 * module and pause detaches it and drops pending main-thread callbacks.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.constants.RenderErrorType;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder;
import com.ea.gp.nbalivecompanion.models.CaptureSession;
import com.ea.gp.nbalivecompanion.views.RotationProgressView;
import com.taldarex.captu.Captu;
import com.taldarex.captu.CaptuException;
import com.taldarex.captu.CaptureCamera;
import com.taldarex.captu.CaptureCameraException;
import com.taldarex.captu.CaptureModule;
import com.taldarex.captu.CaptureRenderer;
import com.taldarex.captu.CaptureSystem;
import com.taldarex.captu.FaceCaptureModule;
import com.taldarex.captu.FaceCaptureRenderer;
import com.taldarex.captu.FaceCaptureSystem;
import com.taldarex.captu.FaceCaptureView;
import com.taldarex.captu.FaceModel;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * Registered for all five listener interfaces in attachFragmentToCaptureModule and removed from
 * them in detachFragmentFromCaptureModule.
 */
public class FaceCaptureFragment extends BaseFragment implements
        CaptureModule.CameraStateChangeListener,
        FaceCaptureSystem.StatusMessageChangeListener,
        CaptureSystem.StateChangeListener,
        FaceCaptureSystem.TargetPoseChangeListener,
        FaceCaptureSystem.CapturePredicatesChangeListener {

    private static final String TAG = FaceCaptureFragment.class.getCanonicalName();

    private enum PoseDirection {
        Right,
        Left,
    }

    /**
     * Milliseconds the state may stay NOT_READY_TO_CAPTURE before failed preconditions are
     * reported; preconditionRunnable re-arms the timer after each report, so reports repeat every
     * 7000 ms while something fails.
     */
    private static final int PRECONDITIONS_TIMEOUT = 7 * 1000;
    /**
     * Used both as the delay before capture starts and as the outline fill animation length, so
     * the fill ends when startCaptureSession runs.
     */
    private static final int COUNTDOWN_TIME = 3 * 1000;
    private ObjectAnimator countdownProgressAnimator = null;    // Animator to run concurrent to the countdown timer

    private static final String EXTRA_SKU = "com.ea.gp.nbalivecompanion.EXTRA_SKU";
    private static final String EXTRA_GENDER = "com.ea.gp.nbalivecompanion.EXTRA_GENDER";

    /**
     * Vibrator patterns list off/on durations in milliseconds, starting with a delay: {0, 100} is
     * one 100 ms pulse, the complete pattern two pulses with a 100 ms gap, the error pattern
     * three.
     */
    private static final long[] VIBRATION_PATTERN_STATE_CHANGE = {0, 100};
    private static final long[] VIBRATION_PATTERN_SCAN_COMPLETE = {0, 100, 100, 100};
    private static final long[] VIBRATION_PATTERN_SCAN_ERROR = {0, 100, 100, 100, 100, 100};

    /**
     * Host activity callbacks; onAttach casts the activity to this type and onDetach clears it, so
     * every call site checks for null.
     */
    public interface ScanListener {
        void onScanError(ErrorDialogFragmentBuilder.Style errorDialogStyle, String errorMsg);

        void onPreconditionError(String errorMsg);

        void onScanProcessing();

        void onScanComplete(File captureFile);
    }

    private ScanListener scanListener;

    @Bind(R.id.faceCaptureView)
    FaceCaptureView faceCaptureView;

    @Bind(R.id.faceOutline)
    protected ImageView faceOutline;

    @Bind(R.id.faceOutlineProgress)
    protected ImageView faceOutlineProgress;
    /**
     * Drawable of faceOutlineProgress; its level runs from 0 (nothing shown) to 10000 (fully
     * shown) and tracks the countdown.
     */
    private ClipDrawable progressClip;

    @Bind(R.id.instructionText)
    protected TextView instructionText;

    @Bind(R.id.arrow)
    protected ImageView arrowView;

    @Bind(R.id.rotationProgress)
    protected RotationProgressView rotationProgressView;

    private Handler countdownHandler; // Handler used to start scan session post countdown
    private Runnable countdownRunnable;

    /**
     * Nulled in onDestroy, after which startPreconditionsTimer and cancelPreconditionsTimer return
     * without doing anything.
     */
    private Handler preconditionHandler;
    private Runnable preconditionRunnable;
    /**
     * Set by startPreconditionCheck and cleared by stopPreconditionCheck; a NOT_READY_TO_CAPTURE
     * state change arms the precondition timer only while this is true.
     */
    private boolean checkForPreconditions;

    private FaceCaptureModule captureModule;
    private CaptureSession captureSession;

    /**
     * Latest failed set from onCapturePredicatesChanged; null until the first predicate callback,
     * which both readers check.
     */
    private Set<FaceCaptureSystem.CapturePredicate> failedPreconditions;

    /**
     * Latest state from onStateChanged; countdown, outline and isCapturing decisions read it.
     */
    private CaptureSystem.State currentCaptureSystemState;
    private String sku;
    private Gender gender;

    /**
     * Guards captureSession, which startCaptureSession and resetCaptureSession replace and
     * getCaptureSession reads.
     */
    private final Object sessionLock = new Object();
    /**
     * Given to getCaptureModule along with the module request; pause clears every pending message
     * on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When false, showFaceOutlineForState returns false for every state, so state changes cannot
     * bring the outline back until showUI runs.
     */
    private boolean uiVisible = true;
    /**
     * Second gate for startScanCountdown besides READY_TO_CAPTURE; toggled by
     * setShouldAllowScanStart.
     */
    private boolean shouldAllowScanStart = true;

    /**
     * Stores sku and gender in the argument bundle; onCreateView reads them back from there.
     */
    public static FaceCaptureFragment newInstance(String sku, Gender gender) {

        Bundle args = new Bundle();
        args.putString(EXTRA_SKU, sku);
        args.putSerializable(EXTRA_GENDER, gender);

        FaceCaptureFragment fragment = new FaceCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Off until the host calls startPreconditionCheck.
        checkForPreconditions = false;

        countdownHandler = new Handler();
        // Checks the state again when the delay ends, so capture starts only if the module is
        // still READY_TO_CAPTURE then.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Countdown timer ran, check state
                if (CaptureSystem.State.READY_TO_CAPTURE.equals(currentCaptureSystemState)) {
                    Log.d(TAG, "Countdown complete, starting capture session.");
                    startCaptureSession();
                }
            }
        };

        preconditionHandler = new Handler();
        preconditionRunnable = new Runnable() {
            @Override
            public void run() {
                // Didn't meet preconditions, alert someone
                if (failedPreconditions != null && !failedPreconditions.isEmpty()) {
                    alertPreconditionUnmet();
                    startPreconditionsTimer();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_face_capture, container, false);
        // Must run before the lines below, which read faceOutlineProgress and faceCaptureView.
        ButterKnife.bind(this, v);

        sku = getArguments().getString(EXTRA_SKU);
        gender = (Gender)getArguments().getSerializable(EXTRA_GENDER);

        // Starts with the fill hidden; the animator moves ClipDrawable's level property from 0 to
        // 10000 over COUNTDOWN_TIME.
        progressClip = (ClipDrawable) faceOutlineProgress.getDrawable();
        progressClip.setLevel(0);
        countdownProgressAnimator = ObjectAnimator.ofInt(progressClip, "level", 0, 10000);
        countdownProgressAnimator.setDuration(COUNTDOWN_TIME);

        FaceCaptureRenderer captureRenderer = (FaceCaptureRenderer)faceCaptureView.getCaptureRenderer();
        // The renderer draws only the camera layer; the outline, arrow and progress come from this
        // fragment's own views.
        captureRenderer.setDrawFlags(EnumSet.of(CaptureRenderer.DrawFlag.CAMERA));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The module is fetched once and kept across pauses; it returns to null only after a
        // successful export closes it, so the next resume fetches a new one.
        if (captureModule == null) {
            captureModule = (FaceCaptureModule) getCaptu().getCaptureModule(
                    FaceModel.class, CaptureCamera.Facing.FRONT, mainHandler);
        }

        // Runs after the module is obtained, because attaching returns early while it is null.
        resume();

        // Reapplies the hidden state when the host had hidden the UI before this resume.
        if (!uiVisible) {
            hideUI();
        }
    }

    @Override
    public void onPause() {
        // Detaches and cancels timers before the superclass pause.
        pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (rotationProgressView != null) {
            rotationProgressView.cancelPendingAnimations();
        }

        // Removes pending runs before nulling the handlers; after this, start and cancel helpers
        // for both timers return early.
        countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler = null;
        countdownRunnable = null;

        preconditionHandler.removeCallbacks(preconditionRunnable);
        preconditionHandler = null;
        preconditionRunnable = null;

        // Nulls the bound view fields; later code that touches them checks for null or must not
        // run after this.
        ButterKnife.unbind(this);

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // allow hosting activity to receive callback
        try {
            // A host that does not implement ScanListener fails here with a message naming the
            // activity.
            scanListener = (ScanListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ScanListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        scanListener = null;
    }

    @Override
    public void onFailure(CaptureCameraException ex) {
        // The camera failed at a low-level, just show an error to the user
        ex.printStackTrace();
        // Records the error for tracking, then vibrates and shows the scan error through the host.
        GameFaceApplication.getInstance().getTrackingHelper().trackRenderError(this.sku, this.gender.getValue(), RenderErrorType.UNKNOWN);
        alertError(ErrorDialogFragmentBuilder.Style.SCAN_ERROR);
    }

    @Override
    public void onStatusMessageChanged(FaceCaptureSystem.StatusMessage message) {

        Log.i(TAG, message.toString());

        switch (message) {
            // Start of scanning: ask the user to line up with the outline.
            case AIM_AT_FACE:
                // Display initial alignment instructions
                setInstructionHeaderText(R.string.instructions_align_your_face);
                break;
            // First rotation stage done: after the rotation view's complete animation, the user is
            // told to turn back to centre and the view enters RIGHT_TO_CENTER, which
            // onCurrentHeadRotationChanged watches for.
            case ROTATE_LEFT:
                // Progress to first state within 3D rotate section
                setInstructionHeaderText(R.string.instructions_great);
                vibrateWithPattern(VIBRATION_PATTERN_STATE_CHANGE);

                // Wait for the rotation view to display the complete animation before transitioning
                rotationProgressView.showComplete(
                new Runnable() {
                    @Override
                    public void run() {
                        FaceCaptureFragment.this.setInstructionHeaderText(R.string.instructions_rotate_head_to_center);
                        showArrowAnimation(PoseDirection.Left);
                        rotationProgressView.setState(RotationProgressView.State.RIGHT_TO_CENTER);
                    }
                });
                break;
            // Second rotation stage: arrow turned 180 degrees and the rotation view tracks a
            // left-to-right turn.
            case ROTATE_RIGHT:
                // Progress to second state within 3D rotate section
                showArrowAnimation(PoseDirection.Right);
                setInstructionHeaderText(R.string.instructions_rotate_head_right);
                rotationProgressView.setState(RotationProgressView.State.LEFT_TO_RIGHT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCurrentHeadRotationChanged(float yaw) {
        // Moves the progress indicator before the stage check below reads the view's state.
        rotationProgressView.updatePosition(yaw);

        // Check to see if we need to progress to the final 3D rotation state
        if (rotationProgressView.getState().equals(RotationProgressView.State.RIGHT_TO_CENTER) &&
            yaw <= 0) {
            // showComplete sets the state to HIDDEN at once, so further yaw updates skip this
            // branch until the runnable below sets RIGHT_TO_LEFT.
            vibrateWithPattern(VIBRATION_PATTERN_STATE_CHANGE);

            // Wait for the rotation view to display the complete animation before transitioning
            rotationProgressView.showComplete(
            new Runnable() {
                @Override
                public void run() {
                    // Entering final stage of 3D rotation
                    FaceCaptureFragment.this.setInstructionHeaderText(R.string.instructions_finish_by_turning_left);
                    showArrowAnimation(PoseDirection.Left);
                    rotationProgressView.setState(RotationProgressView.State.RIGHT_TO_LEFT);
                }
            });
        }
    }

    @Override
    public void onStateChanged(@NonNull CaptureSystem.State currentCaptureSystemState) {
        // The field is stored before the switch because startScanCountdown and
        // showFaceOutlineForState read it rather than the parameter.
        Log.i(TAG, "Scanner state: " + currentCaptureSystemState.toString());

        this.currentCaptureSystemState = currentCaptureSystemState;

        switch (currentCaptureSystemState) {
            // Any running countdown stops, its fill resets to 0 and the instruction returns to
            // aligning the face.
            case NOT_READY_TO_CAPTURE:
                if (checkForPreconditions) {
                    startPreconditionsTimer();
                }
                cancelScanCountdown();
                break;
            // Pending precondition reports are dropped; the countdown starts only if scan start is
            // allowed.
            case READY_TO_CAPTURE:
                // Cancel any pending alerts
                cancelPreconditionsTimer();

                // Display a countdown which can be cancelled if capture failure occurs
                startScanCountdown();
                break;
            // Cancels the capture and session and shows the error, then arms the precondition
            // timer whatever checkForPreconditions holds.
            case CAPTURE_FAILED:
                Log.d(TAG, "Error scanning: " + currentCaptureSystemState.name());

                // Clean up the scanning state
                GameFaceApplication.getInstance().getTrackingHelper().trackRenderError(this.sku, this.gender.getValue(), RenderErrorType.UNKNOWN);
                alertError(ErrorDialogFragmentBuilder.Style.SCAN_ERROR);
                hideGuidanceUI();
                resetCaptureSession();
                rotationProgressView.cancelPendingAnimations();

                // Restart the timer, now that we've failed
                startPreconditionsTimer();
                cancelScanCountdown();
                break;
            default:
                // state changed to something we don't care about
                break;
            // The export waits for the rotation view's complete animation; finaliseCaptureSession
            // checks the state again when that runnable runs.
            case CAPTURE_COMPLETE:
                vibrateWithPattern(VIBRATION_PATTERN_SCAN_COMPLETE);
                setInstructionHeaderText(R.string.instructions_scan_complete);
                hideArrowAnimation();
                rotationProgressView.showComplete(
                new Runnable() {
                    @Override
                    public void run() {
                        finaliseCaptureSession();
                    }
                });
                break;
        }

        // If re-entrant state, ensure the outline is always re-drawn
        setFaceOutlineVisibility(showFaceOutlineForState(currentCaptureSystemState) ? View.VISIBLE : View.INVISIBLE);
        Log.d(TAG, (showFaceOutlineForState(currentCaptureSystemState) ? "Show" : "Hide") + " Face Outline");
        resetFaceRect();
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onCapturePredicatesChanged(Set<FaceCaptureSystem.CapturePredicate> satisfiedPreconditions,
                                           Set<FaceCaptureSystem.CapturePredicate> failedPreconditions,
                                           Set<FaceCaptureSystem.CapturePredicate> unverifiedPreconditions) {
        // Keeps the set passed in; preconditionRunnable and alertPreconditionUnmet read it later,
        // and the other two sets are ignored.
        this.failedPreconditions = failedPreconditions;
    }

    @Override
    public void onCurrentTargetPoseChanged(int index) {

    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onClosestTargetPoseChanged(int index) {

    }

    /**
     * Hides guidance, stops both timers and detaches from the module; the module is kept for the
     * next resume.
     */
    public void pause() {
        hideGuidanceUI();
        cancelPreconditionsTimer();
        cancelScanCountdown();

        detachFragmentFromCaptureModule();

        // Any task registered will get its callback called before the system resets
        //  and not be called subsequently
        // Assumption: All CaptureSystem related callbacks come from the main thread
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        // Listeners were detached while paused, so the state starts from NOT_READY_TO_CAPTURE
        // until the module reports another.
        currentCaptureSystemState = CaptureSystem.State.NOT_READY_TO_CAPTURE;
        attachFragmentToCaptureModule();
    }

    /**
     * Arms the timer at once only while NOT_READY_TO_CAPTURE; otherwise the next change to that
     * state arms it.
     */
    public void startPreconditionCheck() {
        checkForPreconditions = true;

        // if we're in precondition transition time, trigger timeout
        if (currentCaptureSystemState == CaptureSystem.State.NOT_READY_TO_CAPTURE) {
            startPreconditionsTimer();
        }
    }

    public void stopPreconditionCheck() {
        checkForPreconditions = false;
        cancelPreconditionsTimer();
    }

    /**
     * Shows the outline only if the current state allows it, then realigns it to the renderer's
     * target rect.
     */
    public void showUI() {
        uiVisible = true;
        if (instructionText != null) {
            instructionText.setVisibility(View.VISIBLE);;
        }

        if (showFaceOutlineForState(currentCaptureSystemState)) {
            Log.d(TAG, "Show Face Outline");
            setFaceOutlineVisibility(View.VISIBLE);
        }

        resetFaceRect();
    }

    /**
     * Hides the instruction text and outline, and keeps the outline hidden on later state changes
     * until showUI.
     */
    public void hideUI() {
        uiVisible = false;
        if (instructionText != null) {
            instructionText.setVisibility(View.INVISIBLE);;
        }

        // Hide Scanner UI
        Log.d(TAG, "Hide Face Outline");
        setFaceOutlineVisibility(View.INVISIBLE);
    }

    /**
     * true starts the countdown only if the state is READY_TO_CAPTURE; false stops any countdown
     * and resets the fill and instruction text.
     */
    public void setShouldAllowScanStart(boolean shouldAllowScanStart) {
        this.shouldAllowScanStart = shouldAllowScanStart;

        if (shouldAllowScanStart) {
            startScanCountdown();
        } else {
            cancelScanCountdown();
        }
    }

    /**
     * Attaches the view before adding listeners; does nothing until onResume has fetched a module.
     */
    private void attachFragmentToCaptureModule() {
        if (captureModule == null) {
            return;
        }

        captureModule.attachView(faceCaptureView);

        // Attach the fragment as a listener for changes
        captureModule.addCameraStateChangeListener(this);
        captureModule.addStatusMessageChangeListener(this);
        captureModule.addCaptureSystemStateChangeListener(this);
        captureModule.addTargetPoseChangeListener(this);
        captureModule.addCapturePredicatesChangeListener(this);
    }

    /**
     * Removes the listeners before detaching the view, the reverse of
     * attachFragmentToCaptureModule.
     */
    private void detachFragmentFromCaptureModule() {
        if (captureModule == null) {
            return;
        }

        captureModule.removeCameraStateChangeListener(this);
        captureModule.removeStatusMessageChangeListener(this);
        captureModule.removeCaptureSystemStateChangeListener(this);
        captureModule.removeTargetPoseChangeListener(this);
        captureModule.removeCapturePredicatesChangeListener(this);

        captureModule.detachView();
    }

    private Captu getCaptu() {
        return GameFaceApplication.getInstance().getCaptu();
    }

    /**
     * Checks for failed preconditions and provides appropriate error messaging
     */
    private void alertPreconditionUnmet() {
        if (failedPreconditions == null) {
            return;
        }

        String errorMsg = null;

        // Checks in a fixed order and reports only the first match: failing both FACE_CORRECT_SIZE
        // and FRAMERATE_OK gives the face-size message. A failed frame rate is reported with the
        // lighting message, and other predicates are only logged.
        if (failedPreconditions.contains(FaceCaptureSystem.CapturePredicate.FACE_DETECTED)) {
            errorMsg = getResources().getString(R.string.precondition_error_face_detected);
        } else if (failedPreconditions.contains(FaceCaptureSystem.CapturePredicate.FACE_CORRECT_SIZE)) {
            errorMsg = getResources().getString(R.string.precondition_error_face_size);
        } else if (failedPreconditions.contains(FaceCaptureSystem.CapturePredicate.FRAMERATE_OK)) {
            errorMsg = getResources().getString(R.string.precondition_error_lighting);
        } else if (failedPreconditions.contains(FaceCaptureSystem.CapturePredicate.IMAGE_QUALITY_OK)) {
            errorMsg = getResources().getString(R.string.precondition_error_image_quality);
        } else {
            Log.d(TAG, "Trouble meeting preconditions: " + failedPreconditions.toString());
        }

        if (errorMsg != null && scanListener != null) {
            scanListener.onPreconditionError(errorMsg);
        }
    }

    private void startPreconditionsTimer() {
        if (preconditionHandler == null) {
            return;
        }

        // Cancelling first keeps at most one pending report and restarts the full 7000 ms.
        cancelPreconditionsTimer();

        // Check for failed preconditions after the timeout
        preconditionHandler.postDelayed(preconditionRunnable, PRECONDITIONS_TIMEOUT);
    }

    private void cancelPreconditionsTimer() {
        if (preconditionHandler == null) {
            return;
        }

        preconditionHandler.removeCallbacks(preconditionRunnable);
    }

    /**
     * Starts the countdown animation then begins the capture session
     */
    private void startScanCountdown() {
        if (countdownHandler == null) {
            return;
        }

        // Removing before posting restarts the 3000 ms from now, and start() replays the fill from
        // level 0.
        if (currentCaptureSystemState == CaptureSystem.State.READY_TO_CAPTURE && shouldAllowScanStart) {
            // Start the capture after the countdown, cancellable scan
            countdownHandler.removeCallbacks(countdownRunnable);
            countdownHandler.postDelayed(countdownRunnable, COUNTDOWN_TIME);

            // Ask the user to hold still during the countdown
            setInstructionHeaderText(R.string.instructions_hold_still);
            countdownProgressAnimator.start();
        }
    }

    /**
     * Resets the fill to 0 and the instruction to aligning the face even when no countdown was
     * running.
     */
    private void cancelScanCountdown()  {
        if (countdownHandler == null) {
            return;
        }

        // Reset countdown progress
        countdownProgressAnimator.cancel();
        progressClip.setLevel(0);

        // Reset instruction
        countdownHandler.removeCallbacks(countdownRunnable);
        setInstructionHeaderText(R.string.instructions_align_your_face);
    }

    /**
     * Returns true if the Face Outline should be shown for a given state
     */
    private boolean showFaceOutlineForState(CaptureSystem.State state) {
        // A hidden UI wins over any state; a null state shows the outline.
        if (uiVisible == false) {
            return false;
        }

        if (state == null) {
            return true;
        }

        // Outline is shown before capturing starts and after a failed capture
        switch (state) {
            case NOT_READY_TO_CAPTURE:
            case READY_TO_CAPTURE:
            case CAPTURE_FAILED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Show or hide the face outline
     */
    private void setFaceOutlineVisibility(int visibility) {
        if (faceOutline != null) {
            faceOutline.setVisibility(visibility);
        }
        if (faceOutlineProgress != null) {
            faceOutlineProgress.setVisibility(visibility);
        }
    }

    /**
     * Scale and align the face outline to the detected face
     */
    private void resetFaceRect() {
        if (faceCaptureView == null) {
            return;
        }

        FaceCaptureRenderer captureRenderer = (FaceCaptureRenderer) faceCaptureView.getCaptureRenderer();
        if (captureRenderer == null) {
            return;
        }

        Rect outlineSize = captureRenderer.getTargetFaceRect();
        Log.d(TAG, "Renderer outline: (" + outlineSize.left + ", " + outlineSize.top + ", " + outlineSize.right + ", " + outlineSize.bottom + ")");

        if (faceOutline == null) {
            return;
        }

        if (showFaceOutlineForState(currentCaptureSystemState)) {
            Log.d(TAG, "Show Face Outline");
            setFaceOutlineVisibility(View.VISIBLE);
        }

        Point winSize = new Point();
        // Display size in pixels; only the width is used, for the right margin.
        getActivity().getWindowManager().getDefaultDisplay().getSize(winSize);

        float outlineWidth = faceOutline.getDrawable().getIntrinsicWidth();
        float outlineHeight = faceOutline.getDrawable().getIntrinsicHeight();

        // Maintain aspect ratio of outline
        float screenWidth = winSize.x;
        float rectWidth = outlineSize.width();

        float newWidth = rectWidth;
        float ratio = newWidth / outlineWidth;
        float newHeight = Math.round(ratio * outlineHeight);

        float rectTop = outlineSize.top;
        float rectMidY = rectTop + (outlineSize.height() / 2.0f);
        float newTop = Math.round(rectMidY - (newHeight / 2));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int offset = (int) getResources().getDimension(R.dimen.face_scanner_outline_offset);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) newWidth, (int) newHeight);
        // Left margin from the rect's left, top margin moved up by the offset, right margin the
        // screen width minus the rect's right: 1080 wide and right 740 gives 340.
        lp.setMargins((int) outlineSize.left,
                (int) newTop - offset,
                (int) screenWidth - outlineSize.right,
                (int) newTop + offset);

        faceOutline.setLayoutParams(lp);
        // Outline and progress share one set of params, so the fill lies exactly over the outline.
        faceOutlineProgress.setLayoutParams(lp);

        Log.d(TAG, "Place face outline at (" + lp.leftMargin + ", "
                + lp.topMargin + ", " + lp.rightMargin
                + ", " + lp.bottomMargin + ")");

        // Align the arrow to the outline
        int alignmentOffset = 25;
        // 25 dp in pixels: at density 2.0 the arrow sits 50 px below the outline's top margin.
        int arrowOffset = Math.round(alignmentOffset * metrics.density);

        RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        arrowLayout.setMargins(0, (int) (lp.topMargin + arrowOffset), 0, 0);

        arrowView.setLayoutParams(arrowLayout);
    }

    private void alertError(ErrorDialogFragmentBuilder.Style errorDialogStyle) {
        // Error without a custom message.
        alertError(errorDialogStyle, "");
    }

    private void alertError(ErrorDialogFragmentBuilder.Style errorDialogStyle, String errorMsg) {
        // Vibration happens only when there is a host to show the error.
        if (scanListener != null) {
            vibrateWithPattern(VIBRATION_PATTERN_SCAN_ERROR);
            scanListener.onScanError(errorDialogStyle, errorMsg);
        }
    }

    @SuppressLint("deprecation")
    private void vibrateWithPattern(long[] vibrationPattern) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once; API 26 and later use VibrationEffect
        // instead of the older vibrate call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(vibrationPattern, -1);
        } else {
            vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));
        }
    }

    private void showArrowAnimation(PoseDirection poseDirection) {
        // Left keeps the arrow drawable's own orientation; Right turns it 180 degrees.
        float rotationAngle = 0.0f;

        if (poseDirection == PoseDirection.Right) {
            rotationAngle = 180.0f;
        }

        arrowView.setRotation(rotationAngle);
        arrowView.setVisibility(View.VISIBLE);
        // The arrow's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable arrowAnim = (AnimationDrawable) arrowView.getDrawable();
        arrowAnim.start();
    }

    private void hideArrowAnimation() {
        arrowView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the arrow and the rotation progress view; the outline and instruction text are left as
     * they are.
     */
    public void hideGuidanceUI() {
        hideArrowAnimation();
        rotationProgressView.setState(RotationProgressView.State.HIDDEN);
    }

    private void setInstructionHeaderText(int stringId) {
        instructionText.setText(stringId);
    }

    /**
     * Starts a capture session
     */
    private void startCaptureSession() {
        // Starts module capture, then creates and starts a new session under the lock, replacing
        // any earlier reference.
        captureModule.startCapture();

        // Create a unique capture session
        synchronized (sessionLock) {
            captureSession = GameFaceApplication.getInstance().getCaptureSessionManager().createNewSession();
            captureSession.start();
        }
    }

    /**
     * Returns whether a capture session is active
     */
    public boolean isCapturing() {

        return currentCaptureSystemState != null &&
                (currentCaptureSystemState.equals(CaptureSystem.State.CAPTURING) ||
                        currentCaptureSystemState.equals(CaptureSystem.State.READY_TO_CAPTURE));
    }

    /**
     * Cancels a capture session
     */
    public void resetCaptureSession() {
        if (captureModule != null) {
            captureModule.resetCapture();
        }

        synchronized (sessionLock) {
            if (captureSession != null) {
                captureSession.cancel();
            }
            captureSession = null;
        }
    }

    /**
     * Gets the active capture session
     */
    private CaptureSession getCaptureSession() {
        synchronized (sessionLock) {
            return captureSession;
        }
    }

    /**
     * Processes the current capture area/session & returns capture file via listener
     */
    private void finaliseCaptureSession() {
        // The complete animation may end after the state has moved on; export then goes ahead only
        // if capture is still complete.
        if (currentCaptureSystemState != CaptureSystem.State.CAPTURE_COMPLETE) {
            // something's gone very wrong, don't progress
            return;
        }

        if (scanListener != null) {
            scanListener.onScanProcessing();
        }

        // Finalise all images
        captureModule.finaliseCapture(new CaptureSystem.FinalisationCallback() {
            @Override
            public void onFinalised() {
                // Export the capture to the session path
                captureModule.exportCapture(new File(getCaptureSession().getPath()), new CaptureSystem.ExportCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // Cleanup runs only when a host received the file; the module is closed
                        // and nulled so onResume fetches a new one.
                        if (scanListener != null) {
                            scanListener.onScanComplete(file);

                            // clean up capture
                            detachFragmentFromCaptureModule();
                            captureModule.close();
                            captureModule = null;
                        }
                    }

                    @Override
                    public void onFailure(CaptuException ex) {
                        // An export failure is reported as a render error; the module stays
                        // attached.
                        Log.d(TAG, "Exception exporting capture: " + ex.getMessage());
                        alertError(ErrorDialogFragmentBuilder.Style.RENDER_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Public interface method for retrying scanning
     */
    public void reset() {
        resetCaptureSession();
        hideUI();
        hideGuidanceUI();
        stopPreconditionCheck();
    }
}
