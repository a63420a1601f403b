/*
 * Routes each incoming push intent to a service picked by API level. The intent object itself is
 * passed on, so its action and extras reach the service exactly as received.
 */
package com.ea.gp.nbalivecompanion.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ea.gp.nbalivecompanion.services.GcmIntentService;
import com.ea.gp.nbalivecompanion.services.GcmIntentServicePreOreo;

/**
 * Receives the push messages and hands each one, extras unchanged, to the handler for this API
 * level: GcmIntentService as enqueued work from Oreo on, GcmIntentServicePreOreo below it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GcmIntentService.enqueueWork(context, intent);
        } else {
            // Below Oreo the same intent is retargeted with setComponent to the pre-Oreo service
            // and then started directly.
            context.startService(intent.setComponent(new ComponentName(context, GcmIntentServicePreOreo.class)));
        }
    }
}
