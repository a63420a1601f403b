/*
 * Provides a Drawable that paints nothing but reports the width and height of an asset bundle's
 * head asset, so a view holding it is sized as that asset would be. Each size query goes through
 * PaperDollAssetManager, and a null bundle reports zero by zero.
 */
package com.ea.gp.nbalivecompanion.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;

public class AssetBundlePlaceholderDrawable extends Drawable
{
    public static AssetBundlePlaceholderDrawable newInstance(Context context, AssetBundle assetBundle)
    {
        return new AssetBundlePlaceholderDrawable(context, assetBundle);
    }

    AssetBundle assetBundle;

    Context context;

    //public constructor
    public AssetBundlePlaceholderDrawable(Context context, AssetBundle assetBundle)
    {
        // Keeps the application context rather than the caller's, so the drawable does not hold on
        // to an activity; it is handed to PaperDollAssetManager.getInstance on every size query.
        this.context = context.getApplicationContext();
        this.assetBundle = assetBundle;
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        //non-drawable , only for use as placeholder to allow for height and width to be set on attached view
    }

    @Override
    public int getIntrinsicWidth()
    {
        if (assetBundle == null)
        {
            return 0;
        }

        // Only the Head asset is measured, so other asset types in the bundle never affect the
        // reported size.
        return PaperDollAssetManager.getInstance(context).getIntrinsicWidthForPaperDollAsset(assetBundle.getAssetForType(AssetType.Head));
    }

    @Override
    public int getIntrinsicHeight()
    {
        if (assetBundle == null)
        {
            return 0;
        }

        return PaperDollAssetManager.getInstance(context).getIntrinsicHeightForPaperDollAsset(assetBundle.getAssetForType(AssetType.Head));
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        // TRANSPARENT matches draw leaving the canvas untouched.
        return PixelFormat.TRANSPARENT;
    }
}
