/*
 * On each connectivity broadcast, checks whether a network is available and records the user's
 * offline flag in preferences; when the connection drops it also opens the no-connection screen.
 */
package com.ea.gp.nbalivecompanion.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.activities.NoConnectionActivity;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;

public class DefaultConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GameFaceApplication.getInstance().getNetworkInfoManager().isNetworkAvailable()) {
            onConnectionGained();
        } else {
            onConnectionLost(context);
        }
    }

    private void onConnectionGained() {
        PreferenceManager preferenceManager = GameFaceApplication.getInstance().getPreferenceManager();
        preferenceManager.setUserOffline(false);
    }

    /**
     * The screen opens only on the change from online to offline, because the flag is set after
     * the check, so repeated loss broadcasts do not relaunch it. NEW_TASK is needed because a
     * receiver context is not an activity.
     */
    private void onConnectionLost(Context context) {
        PreferenceManager preferenceManager = GameFaceApplication.getInstance().getPreferenceManager();
        if (!preferenceManager.isUserOffline()) {
            Intent intent = new Intent(context, NoConnectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        preferenceManager.setUserOffline(true);
    }
}
