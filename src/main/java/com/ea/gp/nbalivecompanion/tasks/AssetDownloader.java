package com.ea.gp.nbalivecompanion.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.PlayerHead;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.network.CustomRetryPolicyImageLoader;
import com.ea.gp.nbalivecompanion.network.OkHttpStack;
import com.ea.gp.nbalivecompanion.utils.DummyImageCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * AssetDownloader is a utility class that wraps an ImageLoader and a queue of download requests.
 * On load, the downloader asynchronously loads each asset from its accompanying downloadUrl. A failed
 * Volley request is attempted again until MAX_NUM_RETRIES attempts have been made. Upon load completion a callback
 * will be invoked to notify users with any remaining load errors.
 */
public class AssetDownloader implements BatchAssetSaveTask.OnCompleteListener {
    public interface DownloadCompleteListener {
        void onAssetDownloadComplete(List<Asset> failedDownloads);
    }
    private static final String TAG = AssetDownloader.class.getCanonicalName();

    /* The maximum number of download attempts that the downloader makes for an asset before failing. */
    private static final int MAX_NUM_RETRIES = 2;

    /* The maximum number of pending network requests to enqueue at one time. */
    private static final int MAX_REQUESTS_PER_BATCH = 10;

    /* The maximum amount of time to wait for a download response from the network. */
    private static final int MAX_TIMEOUT_MS = 5 * 1000;

    private Queue<Asset> pendingAssetQueue;

    Map<Asset, Bitmap> successfulDownloadMap;

    private CustomRetryPolicyImageLoader imageLoader;

    private int numInflightRequests;

    List<Asset> failedDownloads;

    private Map<Asset, Integer> retryLog;

    Context context;

    private DownloadCompleteListener listener;

    private static RequestQueue requestQueue;

    /**
     * The context is reduced to the application context so the downloader does not keep the caller
     * alive. The isShort flag is not read here.
     */
    public AssetDownloader(Context context, boolean isShort) {
        this.context = context.getApplicationContext();
        // All downloaders share one static request queue. DummyImageCache is passed where
        // ImageLoader expects a cache.
        this.imageLoader = new CustomRetryPolicyImageLoader(getRequestQueue(this.context), DummyImageCache.newInstance());
        this.imageLoader.setTimeout(MAX_TIMEOUT_MS);

        this.pendingAssetQueue = new ArrayDeque<>();
        this.failedDownloads = new ArrayList<>();
    }

    public void loadAssets(ArrayList<PlayerHead> assets) {
        pendingAssetQueue.addAll(assets);
        downloadNextImageBatch();
    }

    public void loadAssets(PlayerHead asset) {
        pendingAssetQueue.add(asset);
        downloadNextImageBatch();
    }

    public void load3DAssets(PlayerRender render) {
           listener.onAssetDownloadComplete(new ArrayList<Asset>());
    }

    /**
     * Starts up to MAX_REQUESTS_PER_BATCH downloads, then waits until every one of them has
     * succeeded or finally failed. Each batch's results are saved before the next batch starts, so
     * downloads and disk writes never overlap. For example, 23 pending assets run as batches of
     * 10, 10 and 3, then an empty pass calls the listener.
     */
    private void downloadNextImageBatch() {
        // These are reset for every batch. failedDownloads is not reset, so the listener gets
        // failures from all batches.
        this.successfulDownloadMap = new HashMap<>();
        this.retryLog = new HashMap<>();
        this.numInflightRequests = Math.min(pendingAssetQueue.size(), MAX_REQUESTS_PER_BATCH);

        // An empty queue, whether from the start or after the last batch, is the only path that
        // reports completion.
        if (numInflightRequests == 0) {
            Log.d(TAG, String.format("Batch image load complete. %d images failed to load.", failedDownloads.size()));
            notifyDownloadComplete();
        } else {
            Log.d(TAG, String.format("Loading next batch of images. %d images remain", pendingAssetQueue.size()));
            int remainingRequests = numInflightRequests;
            // Request up to MAX_REQUESTS_PER_BATCH downloads.
            while (remainingRequests > 0) {
                downloadAsset(pendingAssetQueue.remove());
                remainingRequests--;
            }
        }
    }

    /**
     * Determines whether {@param asset} should be queued for another download attempt.
     * @param asset The asset in question.
     * @return true if {@param asset} should be retried; otherwise returns false.
     */
    private boolean shouldRetryDownload(Asset asset) {
        // retryLog counts attempts already made, and downloadAsset always records one before any
        // response arrives. With MAX_NUM_RETRIES at 2, the first error triggers a retry and the
        // second error is final, giving two attempts in total.
        return retryLog.get(asset) < MAX_NUM_RETRIES;
    }

    /**
     * Downloads the image associated with {@param asset}.
     * @param asset The asset to download.
     */
    private void downloadAsset(final Asset asset) {
        // An asset with nothing to download fails at once, so the batch still completes.
        if (asset.getDownloadUrl() == null) {
            handleDownloadFailure(asset);
            return;
        }

        // Only the first attempt creates the entry. A retry keeps the existing count so attempts
        // add up.
        if (!retryLog.containsKey(asset)) {
            retryLog.put(asset, 0);
        }

        final String requestUrl = asset.getDownloadUrl();

        ImageLoader.ImageListener downloadListener = createDownloadListenerForAsset(asset);

        imageLoader.get(requestUrl, downloadListener);

        // Incremented after the request is issued. This is still before any callback, because the
        // response is delivered asynchronously.
        retryLog.put(asset, retryLog.get(asset) + 1);
    }

    private ImageLoader.ImageListener createDownloadListenerForAsset(final Asset asset) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // Volley's ImageLoader can call onResponse with a null bitmap before the real
                // result arrives. Only a non-null bitmap counts as completing this asset.
                if (bitmap != null) {
                    handleDownloadSuccess(asset, bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A retry does not decrement numInflightRequests, so the batch stays open until
                // the asset finally succeeds or fails.
                if (shouldRetryDownload(asset)) {
                    downloadAsset(asset);
                } else {
                    handleDownloadFailure(asset);
                }
            }
        };
    }

    private void handleDownloadSuccess(Asset asset, Bitmap bitmap) {
        numInflightRequests--;
        successfulDownloadMap.put(asset, bitmap);
        flushDownloadsIfNecessary();
    }

    private void handleDownloadFailure(Asset asset) {
        numInflightRequests--;
        failedDownloads.add(asset);
        flushDownloadsIfNecessary();
    }

    /**
     * Only the response that brings the in-flight count to zero starts the save, so each batch is
     * saved exactly once. A batch in which every download failed still runs an empty save, and
     * that save's callback starts the next batch.
     */
    private void flushDownloadsIfNecessary() {
        if (numInflightRequests == 0) {
            // First flush successfully downloaded assets.
            List<BatchAssetSaveTask.SaveParams> saveParams = new ArrayList<>();
            for (Map.Entry<Asset, Bitmap> entry : successfulDownloadMap.entrySet()) {
                saveParams.add(new BatchAssetSaveTask.SaveParams(entry.getKey(), entry.getValue()));
            }

            // Invoke the save params async task and notify when done.
            BatchAssetSaveTask.SaveParams[] paramsAsArray = saveParams.toArray(new BatchAssetSaveTask.SaveParams[saveParams.size()]);
            BatchAssetSaveTask saveTask = new BatchAssetSaveTask(context);
            saveTask.setListener(this);
            saveTask.execute(paramsAsArray);
        }
    }

    private void notifyDownloadComplete() {
        if (listener != null) {
            listener.onAssetDownloadComplete(failedDownloads);
        }
    }

    public void setListener(DownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBatchSaveComplete(List<Asset> failedSaves) {
        failedDownloads.addAll(failedSaves);
        downloadNextImageBatch();
    }

    /**
     * The method is synchronized so concurrent constructors create only one queue. It is built
     * with the first caller's application context.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        }

        return requestQueue;
    }
}
