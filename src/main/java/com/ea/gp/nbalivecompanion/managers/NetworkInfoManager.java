/*
 * Tells callers whether a network is up by asking ConnectivityManager each time. Only the
 * application context is kept between calls.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device currently has a usable network connection.
 */
public class NetworkInfoManager {

    private final Context context;

    /**
     * Only the application context is kept.
     */
    public NetworkInfoManager(Context context) {
        // Holding the application context instead of an activity keeps no screen alive for as long
        // as the manager lives.
        this.context = context.getApplicationContext();
    }

    /**
     * True when there is an active network that is connected or connecting. The state is read
     * afresh on every call.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case counts as no network.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so a request may start before
        // the link is fully up.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
