/*
 * Pre-Oreo IntentService twin of the GCM handler: each delivered intent is checked on a worker
 * thread, send errors and deleted-message notices are logged, and messages from the expected
 * sender become render notifications. The extras decide the route. A RENDER_COMPLETION type yields
 * a notification with the given sku and parsed success flag, while a missing type falls back to
 * scanning a plain message text.
 */
package com.ea.gp.nbalivecompanion.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.managers.NBANotificationManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * IntentService variant of <code>GcmIntentService</code> that handles Google Cloud Messaging
 * messages on devices before Android Oreo.
 */
public class GcmIntentServicePreOreo extends IntentService {

    private static final String TAG = GcmIntentServicePreOreo.class.getSimpleName();

    private static final String NOTIFICATION_TYPE = "notificationType";
    private static final String NOTIFICATION_TYPE_RENDER = "RENDER_COMPLETION";

    private static final String FIELD_SKU = "sku";
    private static final String FIELD_RENDER_SUCCESSFUL = "renderSuccessful";

    /**
     * The tag names the worker thread that IntentService creates.
     */
    public GcmIntentServicePreOreo() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent has no extras or message type, so it is ignored.
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Logged at error level for every normal message, before the sender check.
                Log.e(TAG, "Message received from server");
                String sender = extras.getString("from");
                // Only the exact sender id string passes, and messages without a from field are
                // dropped.
                if (!TextUtils.isEmpty(sender) && sender.equals("YOUR_GCM_SENDER_ID"))  {
                    determineNotificationType(extras);
                }
            }
        }
    }

    private void determineNotificationType(Bundle extras) {
        String notificationType = extras.getString(NOTIFICATION_TYPE);
        NBANotificationManager nbaNotificationManager = GameFaceApplication.getInstance().getNBANotificationManager();
        if (!TextUtils.isEmpty(notificationType)) {
            if (notificationType.equals(NOTIFICATION_TYPE_RENDER)) {
                String renderSuccessful = extras.getString(FIELD_RENDER_SUCCESSFUL);
                String sku = extras.getString(FIELD_SKU);
                // A renderSuccessful value other than "true" in any case, including a missing one,
                // counts as failure; unknown types are ignored.
                nbaNotificationManager.showRenderNotification(sku, Boolean.valueOf(renderSuccessful));
            }
        } else {
            showOldRenderNotification(extras);
        }
    }

    @Deprecated()
    private void showOldRenderNotification(Bundle extras) {
        String message = extras.getString("message");
        NBANotificationManager nbaNotificationManager = GameFaceApplication.getInstance().getNBANotificationManager();
        if (!TextUtils.isEmpty(message)) {
            // Legacy payloads lack a sku, so "NBA19" is fixed; a message such as "Render SUCCESS"
            // lowercases to contain "success" and is treated as a success.
            nbaNotificationManager.showRenderNotification("NBA19", message.toLowerCase().contains("success"));
        }
    }
}
