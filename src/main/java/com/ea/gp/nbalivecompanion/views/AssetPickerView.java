/*
 * Shows a paged strip of asset thumbnails beside a doll preview and a head preview, and keeps a
 * shared AssetBundle in step with the user's pick. Callers set the bundle and then the list. The
 * list's first item fixes the asset type, which decides whether the doll or the head is visible,
 * and the bundle's current asset of that type picks the starting selection. Each selection is put
 * into the bundle, and the affected preview is handed the bundle again so it reloads.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.customization.adapters.AssetPickerAdapter;
import com.ea.gp.nbalivecompanion.fragments.customization.adapters.AssetThumbnailDelegate;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.models.SkinAsset;
import com.ea.gp.nbalivecompanion.models.SkinType;

import java.util.List;

public class AssetPickerView extends RelativeLayout implements AssetThumbnailDelegate {

    /**
     * INVALID_INDEX equals the -1 that List.indexOf returns for a missing element, so an asset not
     * in the list falls back to index 0 without a separate check.
     */
    private static final int DEFAULT_SELECTION_INDEX = 0;
    private static final int INVALID_INDEX = -1;
    private static final AssetType DEFAULT_ASSET_TYPE = AssetType.Hair;

    AssetType assetType;
    List<Asset> assetList;
    int currentSelectionIndex;
    private IAssetBundleView headView;
    private IAssetBundleView dollView;
    private AssetBundle assetBundle;
    private ViewPager viewPager;

    public AssetPickerView(Context context) {
        super(context);
        init(null, 0);
    }

    public AssetPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AssetPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The inflated layout must hold dollView and headView views that implement IAssetBundleView,
     * or the casts throw. The default Hair type then shows the head and hides the doll.
     */
    private void init(@Nullable AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_asset_picker, this);
        dollView = (IAssetBundleView) findViewById(R.id.dollView);
        headView = (IAssetBundleView) findViewById(R.id.headView);
        viewPager = findViewById(R.id.viewPager);

        RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) ((View) headView).getLayoutParams();
        headLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appearance_bottom_margin));
        ((View) headView).setLayoutParams(headLayoutParams);

        setAssetType(DEFAULT_ASSET_TYPE);
    }

    /**
     * Repeating the current index does nothing, so the previews reload only when the selection
     * changes.
     */
    @Override
    public void onAssetSelected(int selectedIndex) {
        if (currentSelectionIndex != selectedIndex) {
            currentSelectionIndex = selectedIndex;
            updateSelectionPreview();
        }
    }

    @Override
    public int getCurrentlySelectedIndex() {
        return currentSelectionIndex;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
        updateLayoutState();
    }

    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
        handleAssetListChanged();
    }

    /**
     * Call this before setAssetList, because the selection code writes into the bundle without a
     * null check. Both previews receive this same object and see its later changes.
     */
    public void setAssetBundle(AssetBundle bundle) {
        this.assetBundle = bundle;
        dollView.setAssetBundle(bundle);
        headView.setAssetBundle(bundle);
    }

    private void handleAssetListChanged() {
        if (assetList != null && assetList.size() > 0 && viewPager != null) {
            // All assets should be of the same type.
            AssetType type = assetList.get(0).getAssetType();
            setAssetType(type);
            Context ctx = getContext().getApplicationContext();
            AssetPickerAdapter adapter = AssetPickerAdapter.newInstance(ctx, assetList, assetBundle, this);

            // Select the default item if any. If one doesn't exist, then default to just
            // picking something.
            currentSelectionIndex = INVALID_INDEX;
            Asset currentAsset = null;

            if (assetBundle != null) {
                currentAsset = assetBundle.getAssetForType(type);
            }

            if (currentAsset != null) {
                currentSelectionIndex = assetList.indexOf(currentAsset);
            }

            if (currentSelectionIndex == INVALID_INDEX) {
                currentSelectionIndex = DEFAULT_SELECTION_INDEX;
            }

            updateSelectionPreview();

            viewPager.setAdapter(adapter);

            // Integer division maps the selection to its page; for example, index 7 with 4
            // thumbnails per page gives page 1.
            int targetPageIndex = currentSelectionIndex / adapter.numThumbnailsPerPage();
            viewPager.setCurrentItem(targetPageIndex);
        }
    }

    /**
     * Requires assetList and assetBundle to be set and the index to be in range. Handing the
     * bundle to AssetBundleView cancels that view's pending load and starts a new one.
     */
    private void updateSelectionPreview() {
        Asset selectedAsset = assetList.get(currentSelectionIndex);
        assetBundle.putAsset(selectedAsset);

        if (selectedAsset.getAssetType() == AssetType.Skin) {
            // A Skin-typed asset must be a SkinAsset for this cast. Its skin type picks the
            // matching head asset, which is stored too so head and body match.
            SkinType skinType = ((SkinAsset) selectedAsset).getSkinType();
            Asset headAsset = PaperDollAssetManager.getInstance(getContext()).getHeadAssetForSkinType(skinType);
            assetBundle.putAsset(headAsset);

            // Making a skin selection affects everything, so update the doll too.
            dollView.setAssetBundle(assetBundle);
        } else {
            // Non-skin picks refresh only the head view.
            headView.setAssetBundle(assetBundle);
        }
    }

    private void updateLayoutState() {
        View dollV = (View) dollView;
        View headV = (View) headView;
        // INVISIBLE, unlike GONE, keeps each hidden preview's layout space, so the visible one
        // does not shift.
        switch (assetType) {
            case Hair:
            case FacialHair:
                dollV.setVisibility(View.INVISIBLE);
                headV.setVisibility(View.VISIBLE);
                break;
            case Skin:
                dollV.setVisibility(View.VISIBLE);
                headV.setVisibility(View.INVISIBLE);
                break;
            default:
                // Other types leave the visibility unchanged.
                break;
        }
    }
}
