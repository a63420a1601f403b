/*
 * Sizes a body thumbnail to the width chosen by the default measure strategy, with height scaled
 * so the PaperDollAssetManager intrinsic aspect ratio is kept; the default height is discarded.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;
import android.graphics.Rect;

import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.views.AssetBundleView;

public class BodyThumbAssetMeasureStrategy extends AssetBundleView.DefaultAssetMeasureStrategy {

    public BodyThumbAssetMeasureStrategy(Context context) {
        super(context);
    }

    @Override
    public Rect computeAssetBounds(Asset asset, int widthMeasureSpec, int heightMeasureSpec) {
        Rect defaultBounds = super.computeAssetBounds(asset, widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = defaultBounds.width();
        PaperDollAssetManager assetManager = PaperDollAssetManager.getInstance(getContext());
        int intrinsicWidth = assetManager.getIntrinsicWidthForPaperDollAsset(asset);
        int intrinsicHeight = assetManager.getIntrinsicHeightForPaperDollAsset(asset);
        // Float division keeps fractional scales. Example: a 300 px default width and a 600x900
        // intrinsic asset give scale 0.5 and bounds 300x450.
        float scale = (widthSpecSize / ((float) intrinsicWidth));
        int newWidth = (int) (intrinsicWidth * scale);
        int newHeight = (int) (intrinsicHeight * scale);
        return new Rect(0, 0, newWidth, newHeight);
    }
}
