/*
 * Guided appearance setup that steps through Hair, FacialHair and Skin in that order. The next and
 * previous controls move one step through setAssetPickerType, which also moves the progress bar
 * and label. Previous on Hair cancels and next on Skin completes, both through the host's
 * AssetPickerListener. An optional edit step changes the progress maximum and hides the previous
 * controls, and it can be set before or after the view exists.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.views.GameFaceTextView;

/**
 * Step-by-step appearance customization that walks through hair, facial hair and body
 * with a progress bar and previous/next navigation.
 */
public class InitialAppearanceCustomizeFragment extends AppearanceCustomizeFragment {
    /**
     * Progress maximum when the edit step is counted. Steps fill 1 to 3, so Skin shows 3 of 4 here
     * and 3 of 3 without edit.
     */
    public static final int MAX_PROGRESS_WITH_EDIT = 4;
    public static final int MAX_PROGRESS_WITHOUT_EDIT = 3;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.assetTypeText)
    TextView tvAssetType;
    @InjectView(R.id.prevArrow)
    ImageView prevArrow;
    @InjectView(R.id.prevText)
    GameFaceTextView prevText;
    /**
     * Defaults to false, which gives a maximum of 3 until setShouldShowEdit(true) is called.
     */
    private boolean shouldShowEdit;

    public InitialAppearanceCustomizeFragment() {
    }

    public static InitialAppearanceCustomizeFragment newInstance(AssetType assetType, AssetBundle assetBundle) {
        InitialAppearanceCustomizeFragment fragment = new InitialAppearanceCustomizeFragment();
        fragment.setArguments(createCustomizationFragmentBundle(assetType, assetBundle));
        return fragment;
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.fragment_appearance_initial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, rootView);
        // Applies a shouldShowEdit value that was set before the view existed.
        updateProgressMaxValue();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Sets whether or not the edit action is being presented.
     *
     * @param shouldShowEdit - Whether the edit step is shown.
     */
    public void setShouldShowEdit(boolean shouldShowEdit) {
        this.shouldShowEdit = shouldShowEdit;
        // May run before onCreateView: updateProgressMaxValue does nothing while progressBar is
        // unbound, and onCreateView applies the flag later.
        updateProgressMaxValue();
    }

    private void updateProgressMaxValue() {
        // progressBar is null while the view is not bound, that is, before onCreateView or after
        // onDestroyView.
        if (progressBar != null) {
            if (shouldShowEdit) {
                progressBar.setMax(MAX_PROGRESS_WITH_EDIT);
                if (prevArrow != null) {
                    // When the edit step is shown, going back is not offered.
                    prevArrow.setVisibility(View.GONE);
                }
                if (prevText != null) {
                    prevText.setVisibility(View.GONE);
                }
            } else {
                // Turning the flag off only lowers the maximum; previous controls hidden earlier
                // stay hidden.
                progressBar.setMax(MAX_PROGRESS_WITHOUT_EDIT);
            }
        }
    }

    @OnClick(R.id.prevArrow)
    protected void prevArrowPressed() {
        handlePrevArrowPressed();
    }

    @OnClick(R.id.prevText)
    protected void prevTextPressed() {
        handlePrevArrowPressed();
    }

    @OnClick(R.id.nextText)
    protected void nextTextPressed() {
        handleNextArrowPressed();
    }

    @OnClick(R.id.nextArrow)
    protected void nextArrowPressed() {
        handleNextArrowPressed();
    }

    @Override
    public void setAssetPickerType(AssetType assetType) {
        super.setAssetPickerType(assetType);
        // Maps each type to its step number and label; for example, FacialHair gives progress 2
        // and the facial hair string, and any other type leaves both at 0.
        int progress = 0;
        int assetNameResId = 0;
        switch (assetType) {
            case Hair:
                progress = 1;
                assetNameResId = R.string.appearance_asset_type_hair;
                break;
            case FacialHair:
                progress = 2;
                assetNameResId = R.string.appearance_asset_type_facial_hair;
                break;
            case Skin:
                progress = 3;
                assetNameResId = R.string.appearance_asset_type_body;
                break;
        }
        // Needs the bound view, so this override is only valid while the view exists.
        progressBar.setProgress(progress);
        tvAssetType.setText(assetNameResId);
    }

    /**
     * Steps back from Skin to FacialHair and from FacialHair to Hair; on Hair the listener's
     * cancel ends the flow, and the press is ignored when detached.
     */
    private void handlePrevArrowPressed() {
        AssetType assetType = getAssetPickerType();
        switch (assetType) {
            case Hair:
                AssetPickerListener listener = getAssetPickerListener();
                if (listener != null) {
                    listener.onAssetPickerCanceled();
                }
                break;
            case FacialHair:
                setAssetPickerType(AssetType.Hair);
                break;
            case Skin:
                setAssetPickerType(AssetType.FacialHair);
                break;
        }
    }

    /**
     * Steps forward from Hair to FacialHair and from FacialHair to Skin; on Skin the listener
     * receives the bundle from the arguments.
     */
    private void handleNextArrowPressed() {
        AssetType assetType = getAssetPickerType();
        switch (assetType) {
            case Hair:
                setAssetPickerType(AssetType.FacialHair);
                break;
            case FacialHair:
                setAssetPickerType(AssetType.Skin);
                break;
            case Skin:
                AssetPickerListener listener = getAssetPickerListener();
                if (listener != null) {
                    listener.onAssetPickerComplete(getAssetBundle());
                }
                break;
        }
    }
}
