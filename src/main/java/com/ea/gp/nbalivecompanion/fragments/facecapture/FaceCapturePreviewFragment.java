/*
 * Shows a built face model in a preview view and lets the user approve it, rescan, or read about
 * skin tone. The host activity must implement OnPreviewListener, which receives the load,
 * continue, rescan and render-error events. The model path comes in through setModelLocation, and
 * each onResume either builds the model from that path, with this fragment as the build callback,
 * or redisplays the cached model. The buttons stay disabled from view creation until a model that
 * passes the quality check is shown. A failed build or a poor-quality model is tracked and
 * reported to the host as a render error instead.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.constants.RenderErrorType;
import com.ea.gp.nbalivecompanion.databinding.FragmentFaceCapturePreviewBinding;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper;
import com.ea.gp.nbalivecompanion.views.SkintonePicker;
import com.jakewharton.rxbinding2.view.RxView;
import com.taldarex.captu.Captu;
import com.taldarex.captu.FaceModel;
import com.taldarex.captu.FaceModelRenderer;
import com.taldarex.captu.ModelBuilder;
import com.taldarex.captu.ModelRenderer;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

public class FaceCapturePreviewFragment extends BaseFragment implements ModelBuilder.BuildCallback<FaceModel>,
        ModelRenderer.StateChangeListener {

    private static final String TAG = FaceCapturePreviewFragment.class.getName();

    /**
     * Argument keys, written by newInstance and read back in onCreateView, so the two must stay
     * paired.
     */
    private static final String EXTRA_SKU = "com.ea.gp.nbalivecompanion.EXTRA_SKU";
    private static final String EXTRA_GENDER = "com.ea.gp.nbalivecompanion.EXTRA_GENDER";

    private File modelLocation;
    /**
     * Model from the last build that passed the quality check. setModelLocation clears it when the
     * path changes, so the next resume rebuilds instead of showing a stale model.
     */
    private FaceModel faceModel;

    private String sku;
    private Gender gender;
    /**
     * Holds the click subscriptions. onResume makes a new one each time because onPause disposes
     * it, and a disposed CompositeDisposable immediately disposes anything added to it later.
     */
    private CompositeDisposable disposable;
    private TrackingHelper trackingHelper;

    private FragmentFaceCapturePreviewBinding binding;
    private OnPreviewListener previewListener;

    public interface OnPreviewListener {
        /** Called when the preview is loaded and displayed. */
        void onPreviewLoaded();

        /** Called when OK is clicked. */
        void onContinueClick();

        /** Called when Rescan is clicked. */
        void onRescanClick();

        /** Called when there's an unrecoverable error during render. */
        void onRenderError();
    }

    /**
     * Sku and gender go into the arguments bundle so they survive recreation of the fragment by
     * the system.
     */
    public static FaceCapturePreviewFragment newInstance(String sku, Gender gender) {
        Bundle args = new Bundle();
        args.putString(EXTRA_SKU, sku);
        args.putSerializable(EXTRA_GENDER, gender);

        FaceCapturePreviewFragment fragment = new FaceCapturePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentFaceCapturePreviewBinding.inflate(inflater, container, false);

        trackingHelper = GameFaceApplication.getInstance().getTrackingHelper();

        sku = getArguments().getString(EXTRA_SKU);
        gender = (Gender) getArguments().getSerializable(EXTRA_GENDER);

        // Kept disabled until onSuccess accepts a model, so no click can reach the listener before
        // a preview exists.
        disableButtons();

        binding.modelPreview.addRendererStateChangeListener(this);

        binding.modelPreview.setOpaque(false);

        return binding.getRoot();
    }

    public void onResume() {
        super.onResume();

        disposable = new CompositeDisposable();
        setupClickListeners();

        binding.modelPreview.onResume();

        // Building or redisplaying happens only when a location has been set. A resume before
        // setModelLocation shows nothing and leaves the buttons disabled.
        if (modelLocation != null) {
            configureFaceModel();
        }


        binding.modelPreview.setDrawFlags(FaceModelRenderer.DrawFlag.ONLY_TEXTURED);
    }

    private void setupClickListeners() {
        disposable.add(RxView.clicks(binding.infoButton)
                .subscribe(o -> handleInfoClick()));

        disposable.add(RxView.clicks(binding.continueButton)
                .subscribe(o -> handleContinueClick()));

        disposable.add(RxView.clicks(binding.rescanButton)
                .subscribe(o -> handleRescanClick()));
    }

    public void onPause() {
        binding.modelPreview.onPause();
        disposable.dispose();
        super.onPause();
    }

    public void onDestroy() {
        binding.modelPreview.removeRendererStateChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is the listener. A host that does not implement it fails here with
            // a descriptive message rather than later, on a click.
            previewListener = (OnPreviewListener) getActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnPreviewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        previewListener = null;
    }

    @Override
    public void onStateChanged(@NonNull ModelRenderer.State newState) {
        Log.d(TAG, "Renderer changed: " + newState);
    }

    @Override
    public void onSuccess(FaceModel faceModel) {
        Log.d(TAG, "Successfully built face model, " + faceModel.toString());

        // Only models passing isQualityOK are kept and shown. A poor model records BAD_FACE_MODEL
        // and asks the host to handle a render error, without ever enabling the buttons.
        if (faceModel.isQualityOK()) {
            this.faceModel = faceModel;

            displayFaceModel(faceModel);
            // The callback thread is not assumed to be the main one, so enabling is posted to the
            // main looper, just as displayFaceModel moves to the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::enableButtons);
        }
        else {
            trackingHelper.trackRenderError(sku, gender.getValue(), RenderErrorType.BAD_FACE_MODEL);

            Log.d(TAG, "FaceModel quality is not ok.  Need to rescan.");
            alertError();
        }
    }

    @Override
    public void onFailure(ModelBuilder.BuildException e) {
        // Tracked as BUILD_FAILURE, which keeps build errors apart from quality rejections.
        trackingHelper.trackRenderError(sku, gender.getValue(), RenderErrorType.BUILD_FAILURE);

        Log.e(TAG, "Exception building face model " + e.getMessage());
        alertError();
    }

    /**
     * Cancelled builds are neither tracked nor reported, so the buttons stay disabled.
     */
    @Override
    public void onCancel(ModelBuilder.BuildException e) { }

    private void disableButtons() {
        binding.infoButton.setEnabled(false);
        binding.continueButton.setEnabled(false);
        binding.rescanButton.setEnabled(false);
    }

    private void enableButtons() {
        binding.infoButton.setEnabled(true);
        binding.continueButton.setEnabled(true);
        binding.rescanButton.setEnabled(true);
    }

    protected void handleInfoClick() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.skintone_purpose_message));
        // With cancelling turned off, neither the back key nor an outside touch closes the dialog.
        // The key listener below restores back-to-close, acting only on the release of a press
        // that was not cancelled, so one press closes it once.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.save_error_call_to_action),(dialog, id) -> {
            dialog.cancel();
        });
        alertDialogBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dialog.cancel();
                return true;
            }
            return false;
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    protected void handleContinueClick() {
        // Records the approval, with the picker's current static skin-tone value, before handing
        // control to the host.
        trackingHelper.trackPreviewApproval(sku, gender.getValue(), SkintonePicker.GetSkintoneValue() );

        previewListener.onContinueClick();
    }

    /**
     * Rejection is tracked the same way as approval, but as a rejected preview, and then the host
     * is asked to rescan.
     */
    protected void handleRescanClick() {
        trackingHelper.trackPreviewRejected(sku, gender.getValue(), SkintonePicker.GetSkintoneValue() );

        previewListener.onRescanClick();
    }

    /**
     * The same path keeps the cached model, while any other path, including null, drops it.
     * Nothing is built here; the build happens on the next onResume through configureFaceModel.
     */
    public void setModelLocation(File location) {
        if (modelLocation != null && modelLocation.equals(location)) {
            return;
        }

        modelLocation = location;
        faceModel = null;
    }

    private Captu getCaptu() {
        return GameFaceApplication.getInstance().getCaptu();
    }

    /**
     * With no cached model, a builder for the current path is created and started, and the outcome
     * comes back through onSuccess, onFailure or onCancel. A cached model is redisplayed directly.
     */
    private void configureFaceModel() {
        if (faceModel == null) {
            Log.i(TAG, "Building face model at " + modelLocation);

            ModelBuilder<FaceModel> builder = getCaptu().getModelBuilder(FaceModel.class, modelLocation);
            builder.setBuildCallback(this);
            builder.build();
        } else {
            displayFaceModel(this.faceModel);
        }
    }

    /**
     * Skips the work when the fragment is detached, since there is then no activity to run on. The
     * runnable checks previewListener again because onDetach may clear it before the runnable
     * runs.
     */
    private void displayFaceModel(final FaceModel faceModel) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if (binding.modelPreview != null) {
                binding.modelPreview.setFaceModel(faceModel);
                binding.modelPreview.setMaxModelRotation(20);
            }

            if (previewListener != null) {
                previewListener.onPreviewLoaded();
            }
        });
    }

    /**
     * A null listener means the fragment is detached, so the error goes nowhere.
     */
    private void alertError() {
        if (previewListener != null) {
            previewListener.onRenderError();
        }
    }
}
