package com.ea.gp.nbalivecompanion.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.utils.DiskImageCache;
import com.ea.gp.nbalivecompanion.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * BatchAssetSaveTask is a simple AsyncTask that writes assets to disk on a background thread.
 * When passing in the AsyncTask's required SaveParams, users can specify a list of assets
 * and their downloaded Bitmap images to extract and store to disk.
 * After creating the task, anyone who wishes to receive post-execution callbacks should set
 * an OnCompleteListener through the '{@link #setListener}' method. When the task is complete,
 * {@link OnCompleteListener#onBatchSaveComplete} will be invoked with a list of any Assets
 * that failed to be saved to disk correctly. Note that this is possible even if the asset
 * downloaded successfully.
 */
public class BatchAssetSaveTask extends AsyncTask<BatchAssetSaveTask.SaveParams, Void, List<Asset>> {
    private static final String TAG = BatchAssetSaveTask.class.getCanonicalName();

    private Context context;

    private OnCompleteListener listener;

    public BatchAssetSaveTask(Context context) {
        // The application context is kept so a queued task does not hold a reference to the
        // calling component.
        this.context = context.getApplicationContext();
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Asset> doInBackground(SaveParams... paramsArray) {
        PaperDollAssetManager assetManager = PaperDollAssetManager.getInstance(context);
        List<Asset> failedSaves = new ArrayList<>();
        DiskImageCache imageCache = DiskImageCache.getInstance(context);
        for (SaveParams params : paramsArray) {
            Asset asset = params.getAsset();

            final File destinationFile = imageCache.getFileForImageWithKey(asset.getAssetKey());
            final File parentDirectory = destinationFile.getParentFile();
            Bitmap downloadedBitmap = params.getBitmap();

            // The order matters. A null bitmap fails before any directory is created, and the
            // bitmap is written only after the parent directory is ensured.
            boolean saveSuccess = downloadedBitmap != null && FileUtil.ensureDirectory(parentDirectory)
                    && FileUtil.saveBitmapToDisk(destinationFile, downloadedBitmap);

            // The asset is registered as available only after its file has been written. A
            // downloaded asset can therefore still end up in failedSaves.
            if (saveSuccess) {
                assetManager.addAvailableAsset(asset);
            } else {
                Log.d(TAG, "Failed to save image with key: " + asset.getAssetKey());
                failedSaves.add(asset);
            }
        }

        return failedSaves;
    }

    @Override
    protected void onPostExecute(List<Asset> failedSaves) {
        // This runs on the main thread. If no listener is set, the list of failed saves is
        // silently dropped.
        if (listener != null) {
            listener.onBatchSaveComplete(failedSaves);
        }
    }

    public static class SaveParams {
        private final Asset asset;
        private final Bitmap bitmap;

        public SaveParams(Asset asset, Bitmap bitmap) {
            this.asset = asset;
            this.bitmap = bitmap;
        }

        public Asset getAsset() {
            return asset;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public interface OnCompleteListener {
        void onBatchSaveComplete(List<Asset> failedSaves);
    }
}
