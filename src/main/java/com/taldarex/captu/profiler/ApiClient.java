/*
 * Contract for submitting a Report; implementations signal failure by throwing ApiException.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.NonNull;

interface ApiClient {
    void submit(@NonNull Report report) throws ApiException;
}
