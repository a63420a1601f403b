/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging): registration gives an id
 * made for this install (kept in memory), and a message intent's type is read from its "message_type" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    private GoogleCloudMessaging()
    {
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return INSTANCE;
    }

    /**
     * Returns this install's registration id; fails when no sender id is given.
     */
    public String register(String... senderIds) throws IOException
    {
        if (senderIds == null || senderIds.length == 0)
        {
            throw new IOException("No sender id");
        }
        // Every call gives the same process-wide id, whatever the sender ids, with no network
        // call, unlike the real register, which gets its id from the server.
        return REGISTRATION_ID;
    }

    /**
     * Returns the intent's "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has none.
     */
    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
