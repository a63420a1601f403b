/*
 * Builds the Retrofit RestAdapter behind the API client. It points at the configured endpoint,
 * converts bodies with the supplied Gson, and adds an Authorization header to every request.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

final class RestAdapters {
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String AUTH_SCHEME_CAPTU = "CAPTU";

    private RestAdapters() {
        throw new AssertionError("No instances");
    }

    static RestAdapter create(@NonNull final Configuration configuration, @NonNull Gson gson) {
        return new RestAdapter.Builder()
                .setEndpoint(configuration.getEndpoint())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The header is rebuilt on every request from configuration.getApiKey() at
                        // that moment, so it is not captured once when the adapter is built.
                        request.addHeader(HEADER_AUTHORIZATION, createAuthorization(configuration.getApiKey()));
                    }
                })
                .setConverter(new GsonConverter(gson))
                .build();
    }

    private static String createAuthorization(@NonNull String apiKey) {
        try {
            // The value is the scheme word, a space, then the Base64 of the key's UTF-8 bytes.
            // NO_WRAP keeps line breaks out of the header value.
            return String.format("%s %s", AUTH_SCHEME_CAPTU,
                    Base64.encodeToString(apiKey.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new RuntimeException(e);
        }
    }
}
