/*
 * Subclasses Volley's ImageLoader to replace the retry policy on every image request it builds.
 * timeoutMs is read as each request is made. Retries and backoff keep Volley's defaults.
 */
package com.ea.gp.nbalivecompanion.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageLoader whose image requests use a DefaultRetryPolicy with the timeout set by setTimeout,
 * instead of the short timeout and retries ImageRequest picks for itself. Until setTimeout is
 * called, the timeout is DefaultRetryPolicy.DEFAULT_TIMEOUT_MS.
 */
public class CustomRetryPolicyImageLoader extends ImageLoader {

    private int timeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

    public CustomRetryPolicyImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Applies to requests made after this call.
     */
    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ImageView.ScaleType scaleType, String cacheKey) {
        // The parent builds the request with its listeners and cache key; only the retry policy is
        // swapped afterwards.
        Request<Bitmap> request = super.makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
        // On each retry DefaultRetryPolicy grows the timeout by itself times the backoff
        // multiplier. With a multiplier of 1, a 4000 ms timeout becomes 8000 ms for the second
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }
}
