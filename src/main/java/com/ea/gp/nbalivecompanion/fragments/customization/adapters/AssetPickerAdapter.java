/*
 * Pages a list of assets three to a page, showing each asset as a thumbnail whose bundle starts
 * from a shared base bundle with that asset put into it. instantiateItem fills a page's three
 * slots, hides slots past the end of the list and wires clicks, while destroyItem resets the slots
 * and pushes the page onto a stack that later instantiateItem calls pop from before inflating a
 * new one. previouslySelectedView is shared by page setup and clicks, so marking a thumbnail
 * selected first clears the one marked before it. The delegate supplies the current selected index
 * and is told of each click.
 */
package com.ea.gp.nbalivecompanion.fragments.customization.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.utils.BodyThumbAssetMeasureStrategy;
import com.ea.gp.nbalivecompanion.views.AssetBundleView;

import java.util.ArrayDeque;
import java.util.List;

public class AssetPickerAdapter extends PagerAdapter {

    /**
     * Drives both the page count and the slot loop; the id arrays in instantiateItem and
     * destroyItem each hold exactly three ids, so this value and those arrays must change
     * together.
     */
    static final int THUMBNAILS_PER_PAGE = 3;

    List<Asset> assets;

    LayoutInflater layoutInflater;

    AssetThumbnailDelegate assetThumbnailDelegate;

    Context context;

    AssetBundle baseAssetBundle;

    AssetBundleView previouslySelectedView;

    /**
     * Pages handed back by destroyItem, reused last-in-first-out; a popped page keeps whichever
     * layout (body or head) it was first inflated with.
     */
    ArrayDeque<View> recycledViews;

    public static AssetPickerAdapter newInstance(Context context,
                                                 List<Asset> assets,
                                                 AssetBundle baseAssetBundle,
                                                 AssetThumbnailDelegate assetThumbnailDelegate) {

        return new AssetPickerAdapter(context, assets, baseAssetBundle, assetThumbnailDelegate);
    }

    public AssetPickerAdapter(Context context,
                              List<Asset> assets,
                              AssetBundle baseAssetBundle,
                              AssetThumbnailDelegate assetThumbnailDelegate) {

        super();

        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.assets = assets;
        this.assetThumbnailDelegate = assetThumbnailDelegate;
        this.baseAssetBundle = baseAssetBundle;
        this.recycledViews = new ArrayDeque<>();
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last page still counts: 7 assets give 7/3 = 2.33, so 3 pages, the
        // third showing one asset; an empty list gives 0 pages.
        return (int) Math.ceil((float) assets.size() / (float) THUMBNAILS_PER_PAGE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View page;

        // Index of this page's first asset, e.g. page 2 starts at asset 6.
        final int assetIndexPlaceholder = position * THUMBNAILS_PER_PAGE;

        if (recycledViews.isEmpty()) {
            // The layout is chosen only from the page's first asset: Skin gives the body thumbnail
            // layout, any other type the head one.
            int layoutId = assets.get(assetIndexPlaceholder).getAssetType() == AssetType.Skin ?
                    R.layout.item_body_thumbnail : R.layout.item_head_thumbnail;
            page = layoutInflater.inflate(layoutId, container, false);
        } else {
            page = recycledViews.pop();
        }

        final int[] assetViewIds = {
                R.id.assetThumbnail1,
                R.id.assetThumbnail2,
                R.id.assetThumbnail3
        };

        for (int i = 0; i < THUMBNAILS_PER_PAGE; i++) {
            final int assetIndex = assetIndexPlaceholder + i;

            AssetBundleView assetView = (AssetBundleView) page.findViewById(assetViewIds[i]);

            // Slots past the end of the list are made INVISIBLE, which keeps their space in the
            // layout so the shown slots stay in place.
            if (assetIndex < assets.size()) {
                assetView.setVisibility(View.VISIBLE);

                Asset asset = assets.get(assetIndex);

                // Each slot gets its own bundle from clone, and this slot's asset is put into that
                // copy rather than into baseAssetBundle.
                AssetBundle assetBundle = baseAssetBundle.clone();
                assetBundle.putAsset(asset);


                if (asset.getAssetType() == AssetType.Skin) {
                    // Adjust measurements for view based on context
                    assetView.setAssetMeasureStrategy(new BodyThumbAssetMeasureStrategy(context));
                }

                assetView.setAssetBundle(assetBundle);

                // Selection is recomputed from the delegate each time a page is built, so a page
                // scrolled back into view shows the current choice.
                boolean isSelected =
                        assetThumbnailDelegate.getCurrentlySelectedIndex() == assetIndex;

                assetView.setSelected(isSelected);

                // Only one tracked view stays selected: whatever was tracked before is cleared,
                // then this slot becomes the tracked one.
                if (isSelected) {
                    clearPreviousSelectionIfNecessary();
                    previouslySelectedView = assetView;
                }

                final AssetBundleView finalAssetView = assetView;

                assetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // assetIndex is the absolute list index captured when the page was bound,
                        // not the slot number 0 to 2.
                        handleAssetViewClick(finalAssetView, assetIndex);
                    }
                });
            } else {
                assetView.setVisibility(View.INVISIBLE);
            }
        }

        container.addView(page);
        return page;
    }

    private void clearPreviousSelectionIfNecessary() {
        if (previouslySelectedView != null) {
            previouslySelectedView.setSelected(false);
            previouslySelectedView = null;
        }
    }

    /**
     * Clears the old highlight, highlights the clicked view and tracks it, then reports the index
     * to the delegate if one is set.
     */
    private void handleAssetViewClick(AssetBundleView assetView, int assetIndex) {
        clearPreviousSelectionIfNecessary();

        assetView.setSelected(true);  // select asset

        previouslySelectedView = assetView;

        if (assetThumbnailDelegate != null) {
            assetThumbnailDelegate.onAssetSelected(assetIndex);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // object is the page returned by instantiateItem, so the cast to ViewGroup holds for pages
        // inflated from these layouts.
        ViewGroup parent = (ViewGroup) object;

        container.removeView(parent);

        final int[] ids = {
                R.id.assetThumbnail1,
                R.id.assetThumbnail2,
                R.id.assetThumbnail3
        };

        // Each slot's cancel is called and its listener and selection cleared before the page is
        // stacked, so a reused page starts with no click handling or highlight.
        for (int id : ids) {
            AssetBundleView assetView = (AssetBundleView) parent.findViewById(id);
            assetView.cancel();
            assetView.setOnClickListener(null);
            assetView.setSelected(false);
        }

        recycledViews.push(parent);
    }

    /**
     * @return number of thumbnails rendered per page.
     */
    public int numThumbnailsPerPage() {
        return THUMBNAILS_PER_PAGE;
    }

}
