/*
 * Contract for views that hold an asset bundle and can cancel a pending load for it.
 */
package com.ea.gp.nbalivecompanion.views;

import com.ea.gp.nbalivecompanion.models.AssetBundle;

public interface IAssetBundleView
{
    public AssetBundle getAssetBundle();
    public void setAssetBundle(AssetBundle assetBundle);

	public void cancel();
}
