/*
 * Base for the appearance customization screens. onCreate reads the arguments built by
 * createCustomizationFragmentBundle, and onCreateView inflates the subclass layout, binds the
 * asset picker and fills it with assets of the current type. The host activity receives save or
 * cancel results through AssetPickerListener. Changing the type through setAssetPickerType queries
 * PaperDollAssetManager again and pushes the new list into the picker, so it needs an attached
 * activity and a bound view. Subclasses supply the layout id and drive the type changes and
 * listener calls.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.views.AssetPickerView;

import java.util.List;

/**
 * A superclass for all appearance customization fragments.
 * This class is responsible for routing lifecycle calls,
 * action at startup and shutdown, and managing select member variables
 * related to asset picking and routing the results of asset picking back to its listeners
 */
public abstract class AppearanceCustomizeFragment extends Fragment {
    /**
     * These keys are shared by createCustomizationFragmentBundle and onCreate, so both must use
     * the same constants.
     */
    static public final String BUNDLE_KEY_ASSET_TYPE = "assetType";
    static public final String BUNDLE_KEY_ASSET_BUNDLE = "assetBundle";

    @InjectView(R.id.assetPickerView)
    AssetPickerView assetPickerView;

    /**
     * The current asset category must be non-null by the time onCreateView runs, because switching
     * on a null enum throws NullPointerException.
     */
    private AssetType assetPickerType;
    /**
     * Set in onAttach and cleared in onDetach, so callers must null-check it.
     */
    private AssetPickerListener assetPickerListener;
    /**
     * Holds the last list loaded for the current type; a type other than Hair, FacialHair or Skin
     * leaves it unchanged.
     */
    private List<Asset> assetList;
    private AssetBundle assetBundle;

    /**
     * Creates the bundle that has the appearance customization params.
     * This bundle is used to create the fragment instances.
     *
     * @param assetType   {@link com.ea.gp.nbalivecompanion.models.AssetType}, that needs to be selected initially.
     * @param assetBundle the {@link com.ea.gp.nbalivecompanion.models.AssetBundle} of the player.
     * @return the bundle that holds the customization params.
     */
    public static Bundle createCustomizationFragmentBundle(AssetType assetType, AssetBundle assetBundle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_ASSET_TYPE, assetType);
        bundle.putParcelable(BUNDLE_KEY_ASSET_BUNDLE, assetBundle);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or missing keys leave the fields null, as with a fragment made only
        // through the no-arg constructor.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(BUNDLE_KEY_ASSET_TYPE)) {
                assetPickerType = (AssetType) arguments.getSerializable(BUNDLE_KEY_ASSET_TYPE);
            }
            if (arguments.containsKey(BUNDLE_KEY_ASSET_BUNDLE)) {
                assetBundle = arguments.getParcelable(BUNDLE_KEY_ASSET_BUNDLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final int resId = getFragmentResId();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(resId, container, false);
        // Binding has to come before the next two lines, which use assetPickerView.
        ButterKnife.inject(this, rootView);
        assetPickerView.setAssetBundle(assetBundle);
        updateAssetPickerType();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views of the destroyed hierarchy; setAssetPickerType must not be called
        // after this until the view is recreated.
        ButterKnife.reset(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement AssetPickerListener, otherwise attaching fails with
            // a ClassCastException naming the activity.
            assetPickerListener = (AssetPickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AssetPickerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        assetPickerListener = null;
    }

    public AssetType getAssetPickerType() {
        return assetPickerType;
    }

    /**
     * Sets the asset type that needs to be customized.
     */
    public void setAssetPickerType(AssetType assetPickerType) {
        this.assetPickerType = assetPickerType;
        // Reloads the picker at once, so this is only valid between onCreateView and onDestroyView
        // while the fragment is attached.
        updateAssetPickerType();
    }

    protected AssetPickerListener getAssetPickerListener() {
        return assetPickerListener;
    }

    protected AssetBundle getAssetBundle() {
        return assetBundle;
    }

    protected abstract int getFragmentResId();

    private void updateAssetPickerType() {
        // The asset manager singleton gets the application context rather than the activity.
        final Context appContext = getActivity().getApplicationContext();
        final PaperDollAssetManager paperDollAssetManager = PaperDollAssetManager.getInstance(appContext);
        switch (assetPickerType) {
            case Hair:
                assetList = paperDollAssetManager.getHairAssets();
                break;
            case FacialHair:
                assetList = paperDollAssetManager.getFacialHairAssets();
                break;
            case Skin:
                // Skin options depend on the current player's skintone id, read from the user held
                // by the application's UserDataManager.
                final UserDataManager userDataManager = GameFaceApplication.getInstance().getUserDataManager();
                final Player currentPlayer = userDataManager.getUser().getPlayer();
                final int playerSkintone = currentPlayer.getSkintoneId();
                assetList = paperDollAssetManager.getSkinAssetsForSkintone(playerSkintone);
                break;
        }
        // The list is pushed even when it was not replaced, so after every call the picker shows
        // assetList.
        assetPickerView.setAssetList(assetList);
    }

    /**
     * Implemented by the host activity; complete passes the asset bundle the fragment was created
     * with, and cancel passes nothing.
     */
    public interface AssetPickerListener {
        void onAssetPickerComplete(final AssetBundle assetBundle);

        void onAssetPickerCanceled();
    }
}
