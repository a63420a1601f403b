/*
 * Shows a preview render for the user to approve or reject: it downloads the head for the default
 * skin type, requests the render's metadata, and draws both on the paper doll. Each callback sets
 * its own flag, headLoaded or metaDataLoaded, and updateLoadingStatus shows the doll only when
 * both are true, so the two loads may finish in either order. The preview can be supplied before
 * or after the view exists; setPreview loads at once when attached, otherwise onCreateView starts
 * the load. Approval, rejection and load failures go to the host activity through
 * PreviewUserApprovalListener.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.managers.DataRequestManager;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.PlayerHead;
import com.ea.gp.nbalivecompanion.models.PlayerMetaData;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.SkinType;
import com.ea.gp.nbalivecompanion.tasks.AssetDownloader;
import com.ea.gp.nbalivecompanion.views.PaperDollView;

import java.util.List;

public class PlayerReadyFragment extends Fragment implements AssetDownloader.DownloadCompleteListener, DataRequestManager.MetaDataListener{
    private static final String TAG = PlayerReadyFragment.class.getName();

    /**
     * The same skin type picks the head in loadPreview and the skin asset in showPreview, so the
     * two parts match.
     */
    private static final SkinType DEFAULT_SKIN_TYPE = SkinType.Muscular;

    @InjectView(R.id.paperDoll)
    protected PaperDollView paperDoll;

    @InjectView(R.id.progressBar)
    protected ProgressBar progressBar;

    @InjectView(R.id.rescanButton)
    protected Button rescanButton;

    @InjectView(R.id.renderAssetProgressBar)
    protected ProgressBar renderAssetProgressBar;

    @InjectView(R.id.customizeButton)
    protected Button customizeButton;

    /**
     * A new downloader replaces this one on each loadPreview call.
     */
    private AssetDownloader headAssetDownloader;

    /**
     * Null until loadPreview finds a head of the default type; showPreview puts it into the asset
     * bundle.
     */
    private PlayerHead defaultHead;
    private PlayerRender preview;

    /**
     * Both flags are reset to false by loadPreview; the preview counts as ready only when both are
     * true.
     */
    private boolean headLoaded;
    private boolean metaDataLoaded;

    /**
     * Set in onAttach and cleared in onDetach; every use checks for null, so clicks or errors
     * after detach are dropped.
     */
    private PreviewUserApprovalListener previewUserApprovalListener;

    public static PlayerReadyFragment newInstance() {
        return new PlayerReadyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_ready, container, false);
        ButterKnife.inject(this, v);

        PreferenceManager preferenceManager = GameFaceApplication.getInstance().getPreferenceManager();
        // With an existing render the button reads as reject, otherwise as rescan; both labels
        // lead to the same onRescanClicked handler.
        int resId = preferenceManager.getUserHasRender() ? R.string.button_reject : R.string.button_rescan;

        rescanButton.setText(getResources().getString(resId));

        // Covers a preview passed through setPreview before the view was created.
        if (preview != null) {
            loadPreview();
        }

        return v;
    }

    public void setPreview(PlayerRender preview) {
        this.preview = preview;

        if (getActivity() != null) {
            loadPreview();
        }
    }

    /**
     * Undoes the busy state left by onCustomizeClicked: restores the label, re-enables the button
     * and hides the render progress bar.
     */
    public void enableCustomizeButton() {
        customizeButton.setText(getResources().getString(R.string.button_customize));
        customizeButton.setEnabled(true);
        renderAssetProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time if the host activity does not implement the listener, with a
            // message naming that activity.
            previewUserApprovalListener = (PreviewUserApprovalListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PreviewUserApprovalListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        previewUserApprovalListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A metadata request still running must not call back this fragment.
        GameFaceApplication.getInstance().getDataRequestManager()
                .removeListener(this, DataRequestManager.MetaDataListener.class);
        ButterKnife.reset(this);
    }

    @OnClick(R.id.customizeButton)
    protected void onCustomizeClicked() {
        // After reporting approval the button is blanked and disabled so it cannot be approved
        // twice, and the render progress bar stays up until enableCustomizeButton is called.
        if (previewUserApprovalListener != null) {
            previewUserApprovalListener.onPreviewApprovedByUser();

            customizeButton.setText("");
            customizeButton.setEnabled(false);
            renderAssetProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.rescanButton)
    protected void onRescanClicked() {
        if (previewUserApprovalListener != null) {
            previewUserApprovalListener.onPreviewRejectedByUser();
        }
    }

    // listener for head download complete

    @Override
    public void onAssetDownloadComplete(final List<Asset> failedDownloads) {
        if (getActivity() != null) {
            // An empty failure list means the head arrived; any failed asset reports a load error
            // instead of showing the doll.
            final boolean success = failedDownloads.size() == 0;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headLoaded = success;

                    if (headLoaded) {
                        updateLoadingStatus();
                    } else {
                        displayPreviewLoadError();
                    }
                }
            });
        }
    }

    // listener for metadata

    @Override
    public void onMetaDataLoaded(PlayerMetaData metadata) {
        // Metadata is stored on the current preview, and the listener is removed after the first
        // delivery; without a preview the result is ignored.
        if (preview != null) {
            preview.setMetaData(metadata);

            GameFaceApplication.getInstance().getDataRequestManager()
                    .removeListener(this, DataRequestManager.MetaDataListener.class);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        metaDataLoaded = true;
                        updateLoadingStatus();
                    }
                });
            }
        }
    }

    @Override
    public void onMetaDataLoadFailed(String error) {
        // Reports the failure and stops listening, so no later metadata result reaches this
        // fragment.
        displayPreviewLoadError();

        GameFaceApplication.getInstance().getDataRequestManager()
                .removeListener(this, DataRequestManager.MetaDataListener.class);
    }

    /**
     * Resets both flags and shows the spinner over a hidden doll; INVISIBLE keeps the doll's
     * layout space while it loads.
     */
    private void loadPreview() {
        headLoaded = false;
        metaDataLoaded = false;

        progressBar.setVisibility(View.VISIBLE);
        paperDoll.setVisibility(View.INVISIBLE);

        // for the preview, we just fetch the default "muscular" skinned head

        PaperDollAssetManager dollAssetManager = PaperDollAssetManager.getInstance(getActivity());
        PlayerHead.HeadType defaultHeadType = dollAssetManager.getHeadTypeForSkinType(DEFAULT_SKIN_TYPE);
        defaultHead = null;

        // The first head whose type matches the default head type wins.
        for (PlayerHead head : preview.getHeads()) {
            if (head.getHeadType() == defaultHeadType) {
                defaultHead = head;
                break;
            }
        }

        // When no head matches, nothing is requested and the spinner stays visible.
        if (defaultHead != null) {
            defaultHead.getAssetKey();

            String imageUrl = defaultHead.getDownloadUrl();

            Log.d(TAG, "Loading default head at url: " + imageUrl);

            Context appContext = getActivity().getApplicationContext();
            headAssetDownloader = new AssetDownloader(appContext, true);
            headAssetDownloader.setListener(this);
            defaultHead.setIsPreview(true);
            headAssetDownloader.loadAssets(defaultHead);

            // The metadata request uses the preview's own URL, and this fragment then registers as
            // a MetaDataListener to receive the result.
            GameFaceApplication.getInstance().getDataRequestManager()
                    .loadPlayerMetaData(preview.getMetaDataUrl());

            GameFaceApplication.getInstance().getDataRequestManager()
                    .addListener(this, DataRequestManager.MetaDataListener.class);
        } else {
            Log.d(TAG, "Default head not found: " + defaultHeadType);
        }
    }

    /**
     * For example, with the head loaded but metadata pending, ready is false, so the spinner stays
     * VISIBLE and the doll INVISIBLE; once metadata arrives, the spinner becomes GONE, the doll
     * VISIBLE, and showPreview runs.
     */
    private void updateLoadingStatus() {
        boolean ready = metaDataLoaded && headLoaded;

        int progressVisibility = ready ? View.GONE : View.VISIBLE;
        int paperDollVisibility = ready ? View.VISIBLE : View.INVISIBLE;

        progressBar.setVisibility(progressVisibility);
        paperDoll.setVisibility(paperDollVisibility);

        if (ready) {
            showPreview();
        }
    }

    private void showPreview() {
        // The doll draws from the preview's metadata rather than its own, and the bundle holds
        // just the default head plus the skin asset for the default skin type in the metadata's
        // skintone.
        paperDoll.setOverrideMetaData(preview.getMetaData());

        // we need to assemble the assets that make up the player
        AssetBundle previewAssetBundle = AssetBundle.newInstance();

        PaperDollAssetManager dollAssetManager = PaperDollAssetManager.getInstance(getActivity());

        previewAssetBundle.putAsset(defaultHead);

        Asset skinAsset = dollAssetManager.getSkinAsset(DEFAULT_SKIN_TYPE, preview.getMetaData().getSkintone());
        previewAssetBundle.putAsset(skinAsset);

        paperDoll.setAssetBundle(previewAssetBundle);
    }

    /**
     * The error is only reported while the fragment is attached.
     */
    private void displayPreviewLoadError() {
        if (previewUserApprovalListener != null) {
            previewUserApprovalListener.onPreviewLoadFailed();
        }
    }

    /**
     * The host activity implements this: the buttons drive approve and reject, and failed head or
     * metadata loads drive onPreviewLoadFailed.
     */
    public interface PreviewUserApprovalListener {
        public void onPreviewApprovedByUser();
        public void onPreviewRejectedByUser();
        public void onPreviewLoadFailed();
    }
}
