package com.ea.gp.nbalivecompanion.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.utils.AssetLoadSpec;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * PaperDollAssetBundleTask provides an interface for asynchronously loading all the assets currently
 * selected by the user.
 * Internally, the task will execute for every input Asset type and call PaperDollAssetManager.getBitmapForPaperDollAsset
 * to retrieve the Bitmap of the asset.
 */
public class PaperDollAssetBundleTask extends AsyncTask<AssetLoadSpec, Void, Map<AssetType, Bitmap>> {

    /**
     * An interface that allows client code to receive post-execution callbacks for this AsyncTask.
     */
    public interface BundleLoadCompleteListener {
        void onBundleLoadComplete(Map<AssetType, Bitmap> loadedBundle);
    }

    /**
     * The listener is held weakly so a pending task does not keep the caller alive. If the
     * listener is collected before completion, the result is discarded.
     */
    WeakReference<BundleLoadCompleteListener> taskCompleteListenerRef;

    Context appContext;

    /**
     * Creates and returns a new PaperDollAssetBundleTask instance.
     * @param context The context of the caller.
     * @param listener A BundleLoadCompleteListener to receive the AsyncTask's post-execution onBundleLoadComplete
     *                 callbacks.
     * @return The newly created PaperDollAssetBundleTask.
     */
    public static PaperDollAssetBundleTask newInstance(Context context, BundleLoadCompleteListener listener) {
        return new PaperDollAssetBundleTask(context, listener);
    }

    public PaperDollAssetBundleTask(Context context, BundleLoadCompleteListener listener) {
        this.taskCompleteListenerRef = new WeakReference<>(listener);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Asynchronously retrieves all the bitmaps for the provided set of assets.
     * @param assetLoadSpecs A set of specs for each asset to retrieve.
     * @return The collection of loaded assets accompanied by their respective AssetTypes.
     */
    @Override
    protected Map<AssetType, Bitmap> doInBackground(AssetLoadSpec... assetLoadSpecs) {
        Map<AssetType, Bitmap> loadedAssets = new HashMap<>();
        PaperDollAssetManager assetManager = PaperDollAssetManager.getInstance(appContext);

        for (AssetLoadSpec assetLoadSpec : assetLoadSpecs) {
            Asset asset = assetLoadSpec.getAsset();

            if (asset != null) {
                // Runs on a worker thread. Each bitmap is requested at the width and height given
                // in its spec.
                Bitmap bitmap = assetManager.getBitmapForPaperDollAsset(asset, assetLoadSpec.getRequestedWidth(),
                        assetLoadSpec.getRequestedHeight());
                loadedAssets.put(asset.getAssetType(), bitmap);
            }
        }

        return loadedAssets;
    }

    @Override
    protected void onPostExecute(Map<AssetType, Bitmap> loadedAssets) {
        // The listener may already have been collected. In that case the loaded bitmaps are simply
        // not delivered.
        BundleLoadCompleteListener bundleLoadCompleteListener = taskCompleteListenerRef.get();
        if (bundleLoadCompleteListener != null) {
            bundleLoadCompleteListener.onBundleLoadComplete(loadedAssets);
        }
    }
}
