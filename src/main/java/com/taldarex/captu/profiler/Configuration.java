/*
 * Pairs an API endpoint with an API key; DEFAULT takes both from BuildConfig, where the endpoint
 * comes from the backend.url system property when it is set.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.NonNull;

final class Configuration {
    private static final String DEFAULT_ENDPOINT = BuildConfig.DEFAULT_API_ENDPOINT;
    private static final String DEFAULT_KEY = BuildConfig.DEFAULT_API_KEY;

    /**
     * Created once when the class loads, so later changes to that property do not affect it.
     */
    static final Configuration DEFAULT = new Configuration(DEFAULT_ENDPOINT, DEFAULT_KEY);

    @NonNull
    private final String endpoint;
    @NonNull
    private final String apiKey;

    Configuration(@NonNull String endpoint, @NonNull String apiKey) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
    }

    @NonNull
    public String getEndpoint() {
        return endpoint;
    }

    @NonNull
    public String getApiKey() {
        return apiKey;
    }
}
