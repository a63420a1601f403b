/*
 * Callback contract through which the asset pager reads and reports selection.
 */
package com.ea.gp.nbalivecompanion.fragments.customization.adapters;

public interface AssetThumbnailDelegate {
    void onAssetSelected(int index);

    int getCurrentlySelectedIndex();
}
