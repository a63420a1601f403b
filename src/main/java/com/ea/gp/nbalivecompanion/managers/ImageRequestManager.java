/*
 * Fetches images through Volley and returns them either as a Bitmap held in memory or as a File in
 * a disk cache. One shared instance owns a lazily built request queue, which two ImageLoaders use:
 * one backed by an LRU bitmap cache for memory loads, and one backed by a DummyImageCache for disk
 * loads. Each request carries a listener that retries on network errors, skips Volley's
 * placeholder callback, and then lets its subclass deliver the result. Disk loads skip the network
 * when the key is already cached, unless a refresh is forced.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ea.gp.nbalivecompanion.network.OkHttpStack;
import com.ea.gp.nbalivecompanion.utils.DiskImageCache;
import com.ea.gp.nbalivecompanion.utils.DummyImageCache;
import com.ea.gp.nbalivecompanion.utils.LruBitmapCache;

import java.io.File;

/**
 *  {@link ImageRequestManager} handles image requests:
 *  downloading resources to memory or to disk, and retrieving images from disk
 */
public class ImageRequestManager {

    private static final String TAG = ImageRequestManager.class.getName();

    /**
     * Synchronized so that two threads calling at once cannot each build an instance. The first
     * caller's context is used only to reach the application context.
     */
    public static synchronized ImageRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageRequestManager(context);
        }
        return instance;
    }

    private DiskImageCache diskImageCache;
    private static ImageRequestManager instance;
    private ImageLoader inMemoryImageLoader;
    private ImageLoader onDiskImageLoader;

    private RequestQueue requestQueue;
    private final Context appContext;

    public interface ImageRequestCallback<T> {
        void onImageLoadError(String errorMessage);
        void onImageLoadComplete(T value);
    }

    /**
     * Base listener for memory and disk requests. The same listener object is passed back into
     * every retry, so attempts counts retries for one logical request.
     */
    private abstract class ImageRequestListener<T> implements ImageLoader.ImageListener {

        private final int MAX_ATTEMPTS = 2;
        protected final String imageUrl;
        protected final ImageRequestCallback<T> callback;
        int attempts;

        public ImageRequestListener(String imageUrl, @Nullable ImageRequestCallback<T> callback) {
            this.imageUrl = imageUrl;
            this.callback = callback;
            this.attempts = 0;
        }

        protected abstract void retryImageRequest();
        protected abstract void handleResponse(ImageLoader.ImageContainer response, boolean isImmediate);

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "Image error loading: " + imageUrl + "\n " + error.getMessage());
            // Only network errors are retried, and only while attempts is below MAX_ATTEMPTS.
            // Retries happen at attempts 0 and 1, so a request can be sent three times before the
            // callback sees the error. Every other error type goes straight to the callback, and
            // with a null callback it is only logged.
            if (error instanceof NetworkError && attempts < MAX_ATTEMPTS) {
                Log.d(TAG, "Image network error, trying again");
                retryImageRequest();
                attempts++;
            } else if (callback != null) {
                callback.onImageLoadError(error.getMessage());
            }
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Log.d(TAG, "Image loaded: " + response.getRequestUrl());
            // Volley's ImageLoader calls back at once with a null bitmap when the image is not
            // cached. That call is skipped, so subclasses see only a real bitmap.
            if (isImmediate && response.getBitmap() == null) {
                return;
            }
            handleResponse(response, isImmediate);
        }

        public ImageRequestCallback<T> getCallback() {
            return callback;
        }
    }

    private class MemoryImageRequestListener extends ImageRequestListener<Bitmap> {

        public MemoryImageRequestListener(String imageUrl, @Nullable ImageRequestCallback<Bitmap> callback) {
            super(imageUrl, callback);
        }

        @Override
        protected void handleResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (callback != null) {
                callback.onImageLoadComplete(response.getBitmap());
            }
        }

        @Override
        protected void retryImageRequest() {
            // Reissues the request with this same listener so the attempts count carries over.
            sendImageToMemRequest(imageUrl, this);
        }
    }

    private class DiskImageRequestListener extends ImageRequestListener<File> {

        private String imageKey;
        private boolean forceRefresh;

        public DiskImageRequestListener(String imageUrl, String imageKey, @Nullable ImageRequestCallback<File> callback,
                                        boolean forceRefresh) {
            super(imageUrl, callback);
            this.imageKey = imageKey;
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected void handleResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // The bitmap is stored under the key first, so the callback then receives the cache's
            // file for that same key.
            diskImageCache.putBitmap(imageKey, response.getBitmap());
            if (callback != null) {
                Log.d(TAG, "Image loaded to disk with key: " + imageKey);
                callback.onImageLoadComplete(diskImageCache.getFileForImageWithKey(imageKey));
            }
        }

        @Override
        protected void retryImageRequest() {
            downloadImageToDisk(imageUrl, this, forceRefresh);
        }

        public String getImageKey() {
            return imageKey;
        }
    }

    public ImageRequestManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        // Both loaders call getRequestQueue. The first call builds the queue and the second
        // returns it, so the two loaders share one queue.
        this.inMemoryImageLoader = new ImageLoader(getRequestQueue(),
                LruBitmapCache.getInstance(LruBitmapCache.getCacheSize(appContext)));
        this.onDiskImageLoader = new ImageLoader(getRequestQueue(),
                DummyImageCache.newInstance());
        this.diskImageCache = DiskImageCache.getInstance(appContext.getApplicationContext());
    }

    private RequestQueue getRequestQueue() {
        // lazy initialize the request queue
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext,
                    new OkHttpStack());
        }

        return requestQueue;
    }

    public void downloadImageToMemory(String imageUrl, ImageRequestCallback<Bitmap> callback) {
        sendImageToMemRequest(imageUrl, new MemoryImageRequestListener(imageUrl, callback));
    }

    private void sendImageToMemRequest(String imageUrl, MemoryImageRequestListener imageListener) {
        Log.d(TAG, "Load image into memory: " + imageUrl);
        // A null or empty URL sends nothing, and neither the listener nor its callback is ever
        // called.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            inMemoryImageLoader.get(imageUrl, imageListener);
        }
    }

    private void downloadImageToDisk(String imageUrl, DiskImageRequestListener imageListener, boolean forceRefresh) {
        Log.d(TAG, "Load image to disk: " + imageUrl);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            String imageKey = imageListener.getImageKey();
            // The network is used when a refresh is forced or the key is missing. Otherwise the
            // cached file is reported without making a request.
            if (forceRefresh || !diskImageCache.hasImageWithKey(imageKey)) {
                onDiskImageLoader.get(imageUrl, imageListener);
            } else {
                postImageToDiskResponseAsync(imageListener, diskImageCache.getFileForImageWithKey(imageKey));
            }
        }
    }

    private void postImageToDiskResponseAsync(final DiskImageRequestListener imageListener, final File file) {
        // Looper.myLooper() returns the calling thread's looper, so the callback runs on that
        // thread but only after this method returns, matching the deferred timing of a network
        // load. The calling thread must have a Looper.
        Handler handler = new Handler(Looper.myLooper());
        final ImageRequestCallback<File> callback = imageListener.getCallback();
        handler.post(new Runnable() {
           @Override
           public void run() {
               if (callback != null) {
                   callback.onImageLoadComplete(file);
               }
           }
        });
    }

    public ImageLoader getInMemoryImageLoader() {
        return this.inMemoryImageLoader;
    }

    /**
     * Reads only the disk cache and never the network. Returns null when nothing is stored under
     * the key.
     */
    public File loadImage(String imageKey) {
        if (diskImageCache.hasImageWithKey(imageKey)) {
            return diskImageCache.getFileForImageWithKey(imageKey);
        } else {
            return null;
        }
    }
}
