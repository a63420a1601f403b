/*
 * Shows an asset bundle in a head view and passes two button presses on to a listener. The bundle
 * comes in as a Parcelable argument from newInstance, is read in onCreate, and is given to the
 * view in onCreateView. setAssetBundle can replace it later and updates the view only while the
 * view exists. Presses reach optionsListener only when one has been set with setOptionsListener.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.views.HeadAssetBundleView;

public class CustomizeOptionsFragment extends BaseFragment {

    /**
     * The one key used both to write the argument in newInstance and to read it back in onCreate.
     */
    private static final String BUNDLE_KEY_ASSET_BUNDLE   = "assetBundle";

    @Bind(R.id.optionHeadView)  HeadAssetBundleView headImageView;

    private AssetBundle assetBundle;

    OptionsListener optionsListener;

    public static CustomizeOptionsFragment newInstance(AssetBundle assetBundle) {

        CustomizeOptionsFragment fragment = new CustomizeOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_ASSET_BUNDLE, assetBundle);
        fragment.setArguments(args);

        return fragment;
    }

    public CustomizeOptionsFragment() {

        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // A fragment built without newInstance has no argument, so assetBundle stays null until
        // setAssetBundle is called.
        if (args != null && args.containsKey(BUNDLE_KEY_ASSET_BUNDLE)) {

            assetBundle = args.getParcelable(BUNDLE_KEY_ASSET_BUNDLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customize_options, container, false);
        ButterKnife.bind(this, view);
        // The stored bundle is applied again on each new view, so a value set while no view
        // existed still shows; it may be null here.
        headImageView.setAssetBundle(assetBundle);
        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Unbinding clears headImageView, so setAssetBundle between now and the next onCreateView
        // only stores the value.
        ButterKnife.unbind(this);
    }

    public void setAssetBundle(AssetBundle assetBundle) {

        this.assetBundle = assetBundle;
        // Null between onDestroyView and onCreateView; the stored value is applied when the view
        // is created.
        if (headImageView != null) {

            headImageView.setAssetBundle(assetBundle);
        }
    }

    public void setOptionsListener(OptionsListener listener) {

        this.optionsListener = listener;
    }

    @OnClick(R.id.optionRescanButton)
    protected void handleRescanButtonPress() {

        // With no listener set, the press is ignored.
        if (optionsListener != null) {

            optionsListener.onRescanButtonPressed();
        }
    }

    @OnClick(R.id.optionEditInfoButton)
    protected void handleEditInfoButtonPress() {

        if (optionsListener != null) {

            optionsListener.onEditInfoButtonPressed();
        }
    }

    /**
     * Callbacks for the two option buttons, set through setOptionsListener.
     */
    public interface OptionsListener {

        void onRescanButtonPressed();
        void onEditInfoButtonPressed();
    };
}
