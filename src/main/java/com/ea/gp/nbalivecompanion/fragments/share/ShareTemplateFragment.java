/*
 * Shows the signed-in player's name over a rendering surface and turns that screen into one
 * shareable image when the continue button is tapped. A tap disables the button and asks the
 * surface's renderer for a screenshot, passing this fragment as the listener. The renderer then
 * calls back either onScreenshotRendered or onScreenshotFailed. On success, the layout is drawn to
 * a bitmap, the captured frame is painted over it at the surface's top offset, and the result goes
 * to the application's sharing manager. On failure, an error dialog appears. The button is enabled
 * again after the share call, or when the dialog is answered or cancelled, so only one capture
 * runs at a time.
 */
package com.ea.gp.nbalivecompanion.fragments.share;

import android.app.Fragment;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.constants.UIInteractionType;
import com.ea.gp.nbalivecompanion.databinding.FragmentShareTemplateBinding;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment;
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.utils.PermissionUtils;
import com.ea.gp.nbalivecompanion.views.hdl.RendererWrapper;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Fragment showing the share template
 *
 */
public class ShareTemplateFragment extends Fragment implements RendererWrapper.OnScreenshotRenderedListener {

    //Member variables
    private boolean shareEnabled;
    /**
     * Created anew in onResume and disposed in onPause, so clicks are handled only while the
     * fragment is resumed.
     */
    private CompositeDisposable disposable;
    /**
     * Set in onCreateView. Every other method reads it, so none of them may run before the view
     * exists.
     */
    private FragmentShareTemplateBinding binding;

    public static ShareTemplateFragment newInstance() {
        return new ShareTemplateFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_share_template, container, false);

        // Any null along this chain throws a NullPointerException while the view is being created.
        Player player = GameFaceApplication.getInstance().getUserDataManager().getUser().getPlayer();
        // Bind the player name!
        binding.firstName.setText(player.getFirstName());
        binding.lastName.setText(player.getLastName());
        // UI setup
        if (PermissionUtils.Companion.isAllPermissionsGranted(getActivity())) {
            // The surface is initialised only when every required permission is already granted.
            // Otherwise the request is sent and the surface stays uninitialised for this view.
            binding.surfaceView.init(getActivity());
            // Places the SurfaceView's surface above the window, so its frames are drawn over the
            // rest of the layout.
            binding.surfaceView.setZOrderOnTop(true);
        } else {
            PermissionUtils.Companion.requestRequiredPermissions(getActivity());
        }
        // The button starts enabled even when permissions were only just requested.
        enableShareButton();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        disposable = new CompositeDisposable();
        disposable.add(RxView.clicks(binding.continueButton)
                .subscribe(o -> handleContinueClick()));
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap, which uses 4 bytes per
     * pixel. For example, a 1080x1920 view needs about 8.3 MB. A width or height of zero makes
     * createBitmap throw, so call this only after layout.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    @Override
    public void onPause() {
        super.onPause();

        disposable.dispose();
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    private void handleContinueClick() {
        // The flag drops taps that arrive while a capture is still in flight.
        if (shareEnabled) {
            GameFaceApplication.getInstance().getTrackingHelper().trackUIInteraction(UIInteractionType.SHARE_INTENT_CLICKED, this);

            // Disabling before the request keeps a second tap from starting another screenshot
            // before the first one answers.
            disableShareButton();
            generateScreenshots();
        }
    }

    public void enableShareButton() {
        shareEnabled = true;
        binding.continueButton.setEnabled(true);
    }

    public void disableShareButton() {
        shareEnabled = false;
        binding.continueButton.setEnabled(false);
    }

    private void generateScreenshots() {
        // The surface frame is the surface's rectangle with origin 0,0. The result arrives later
        // through this fragment's listener methods.
        binding.surfaceView.getRenderWrapper().requestScreenshot(binding.surfaceView.getHolder().getSurfaceFrame(), this);
    }

    private void combineBitmaps(Bitmap capture) {
        // Take a screenshot of the view
        final Bitmap tempBitmap = loadBitmapFromView(binding.getRoot());

        // Create new bitmap
        final Bitmap comboBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), tempBitmap.getConfig());

        // View.draw does not include a SurfaceView's surface content, so the captured frame has to
        // be composited by hand.
        final Canvas tempCanvas = new Canvas(comboBitmap);
        tempCanvas.drawBitmap(tempBitmap, new Matrix(), null);
        // The layout is drawn first, then the capture is painted over it at x 0 and y equal to the
        // surface's top within its parent. With a top of 300, the capture covers rows from 300
        // down.
        tempCanvas.drawBitmap(capture, 0, binding.surfaceView.getTop(), null);

        // Now do the share
        shareScreenshot(comboBitmap);
    }

    private void showErrorDialog() {
        // Show error dialog
        ErrorDialogFragment errorDialog = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.SCREENSHOT_GENERATED_ERROR);

        GameFaceApplication.getInstance().getTrackingHelper().trackUIInteraction(UIInteractionType.SHARE_ERROR, this);

        // The listener is attached after show. Both the action button and cancel enable the share
        // button again, which lets the user retry.
        errorDialog.show(getFragmentManager(), "");
        errorDialog.setErrorDialogListener(new ErrorDialogFragment.ErrorDialogListener() {
            @Override
            public void onCallToActionButtonClick() {
                // Allow the user to retry
                enableShareButton();
            }

            @Override
            public void onCancel() { enableShareButton(); }
        });
    }

    @Override
    public void onScreenshotRendered(@NotNull final Bitmap capture) {
        combineBitmaps(capture);
    }

    @Override
    public void onScreenshotFailed() {
        showErrorDialog();
    }

    private void shareScreenshot(Bitmap comboBitmap) {
        // Replaces the process VM policy with one built with no detections set.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        GameFaceApplication app = (GameFaceApplication)getActivity().getApplication();
        app.getSharingManager().shareToNativeOptions(comboBitmap);

        // The button change is posted to the UI thread. runOnUiThread runs it at once when the
        // caller is already on that thread.
        getActivity().runOnUiThread(this::enableShareButton);
    }
}
