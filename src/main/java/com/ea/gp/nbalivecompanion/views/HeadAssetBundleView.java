/*
 * Shows the head bitmap from a loaded bundle in the inherited base image view, hiding that view
 * when no head bitmap is present. On load, it also reads the head asset's intrinsic size from the
 * shared PaperDollAssetManager.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.managers.HeadLayoutManager;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;

import java.util.Map;

public class HeadAssetBundleView extends AssetBundleView {
    public HeadAssetBundleView(Context context) {
        super(context);
    }
    public HeadAssetBundleView(Context context, AttributeSet attrs) { super(context, attrs); }
    public HeadAssetBundleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * A null map entry turns the view GONE, so it takes no space. A present bitmap sets VISIBLE
     * first, which undoes an earlier GONE when a later bundle does carry the type.
     */
    private void setImageViewBitmap(final Map<AssetType, Bitmap> bitmaps, final ImageView imageView, final AssetType type) {
        final Bitmap bitmap;


        bitmap = bitmaps.get(type);

        if (bitmap != null) {

            imageView.setVisibility(ImageView.VISIBLE);

            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setVisibility(ImageView.GONE);
        }
    }

    @Override
    public void onAssetBundleLoaded(final Map<AssetType, Bitmap> bitmaps) {

        setImageViewBitmap(bitmaps, baseImageView, AssetType.Head);

        // Figure out the natural aspect of the asset
        final PaperDollAssetManager paperDollAssetManager = PaperDollAssetManager.getInstance(this.getContext());

        final AssetBundle bundle = getAssetBundle();
        // The bundle is dereferenced without a check, so one must be set before this callback
        // runs.
        final Asset baseAsset = bundle.getAssetForType(AssetType.Head);

        // These are the same intrinsic-size lookups PaperDollView uses when sizing its head view.
        final int assetWidth = paperDollAssetManager.getIntrinsicWidthForPaperDollAsset(baseAsset);
        final int assetHeight = paperDollAssetManager.getIntrinsicHeightForPaperDollAsset(baseAsset);

        if(GameFaceApplication.getInstance().getUserDataManager().getUser().getPlayer().getRender() != null ) {

            final int originalHeadWidth = baseImageView.getMeasuredWidth();
            final int originalHeadHeight = baseImageView.getMeasuredHeight();


            final float headScale = originalHeadWidth / (float) assetWidth;
            final HeadLayoutManager layoutManager = HeadLayoutManager.newInstance(assetWidth,
                    assetHeight, originalHeadWidth, originalHeadHeight, headScale);
        }
    }
}
