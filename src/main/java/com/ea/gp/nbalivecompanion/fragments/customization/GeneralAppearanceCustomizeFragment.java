/*
 * Free-form appearance editor in which three tab buttons switch the picker between hair, facial
 * hair and skin and highlight the active one. Save and cancel report straight to the host
 * activity. It adds the three button bindings to the base fragment's picker binding and supplies
 * the general layout id.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;

public class GeneralAppearanceCustomizeFragment extends AppearanceCustomizeFragment {
    @InjectView(R.id.hairButton)
    ImageView hairButton;
    @InjectView(R.id.bodyButton)
    ImageView bodyButton;
    @InjectView(R.id.facialHairButton)
    ImageView facialHairButton;

    /**
     * The framework needs a public no-arg constructor to recreate the fragment; the arguments then
     * restore its state.
     */
    public GeneralAppearanceCustomizeFragment() {
    }

    /**
     * The arguments carry the starting type and bundle, so both survive recreation.
     */
    public static GeneralAppearanceCustomizeFragment newInstance(AssetType assetType, AssetBundle assetBundle) {
        GeneralAppearanceCustomizeFragment fragment = new GeneralAppearanceCustomizeFragment();
        fragment.setArguments(createCustomizationFragmentBundle(assetType, assetBundle));
        return fragment;
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.fragment_appearance_general;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates getFragmentResId() and loads the picker before the buttons here
        // are bound.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base reset; both clear the bindings of the destroyed view.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.hairButton)
    protected void onHairButtonPressed() {
        setAssetPickerType(AssetType.Hair);
    }

    @OnClick(R.id.facialHairButton)
    protected void onFacialHairButtonPressed() {
        setAssetPickerType(AssetType.FacialHair);
    }

    @OnClick(R.id.bodyButton)
    protected void onBodyButtonPressed() {
        setAssetPickerType(AssetType.Skin);
    }

    /**
     * Sets the asset type and updates the button state.
     */
    @Override
    public void setAssetPickerType(AssetType assetType) {
        // The base call reloads the picker first. The buttons must be bound, so this is only valid
        // while the view exists.
        super.setAssetPickerType(assetType);
        // All three buttons are set to blue and then the selected one turns white; for example,
        // Skin leaves head and beard blue and body white.
        hairButton.setImageResource(R.drawable.appearance_head_blue);
        facialHairButton.setImageResource(R.drawable.appearance_beard_blue);
        bodyButton.setImageResource(R.drawable.appearance_body_blue);
        switch (assetType) {
            case Hair:
                hairButton.setImageResource(R.drawable.appearance_head_white);
                break;
            case FacialHair:
                facialHairButton.setImageResource(R.drawable.appearance_beard_white);
                break;
            case Skin:
                bodyButton.setImageResource(R.drawable.appearance_body_white);
                break;
        }
    }

    @OnClick(R.id.cancelButton)
    protected void onCancelButtonClicked() {
        AssetPickerListener listener = getAssetPickerListener();
        if (listener != null) {
            listener.onAssetPickerCanceled();
        }
    }

    @OnClick(R.id.saveButton)
    protected void onSaveButtonClicked() {
        // Saving hands the bundle from the arguments to the listener; a detached fragment has no
        // listener and the press is ignored.
        AssetPickerListener listener = getAssetPickerListener();
        if (listener != null) {
            listener.onAssetPickerComplete(getAssetBundle());
        }
    }
}
