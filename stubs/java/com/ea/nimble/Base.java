/*
 * Stand-in for the identity/lifecycle SDK's entry point (com.ea.nimble.Base): hands out the SDK's components and,
 * once it is given the application context, announces that component setup has finished.
 */
package com.ea.nimble;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ea.nimble.identity.NimbleIdentity;

public final class Base
{
    public static final String NOTIFICATION_SETUP_FINISHED = "nimble.notification.componentIndependentSetupFinished";

    private static Context applicationContext;

    private Base()
    {
    }

    /**
     * Returns the component registered under the id, or null for an id this SDK does not have.
     */
    public static Object getComponent(String componentId)
    {
        if (NimbleIdentity.COMPONENT_ID.equals(componentId))
        {
            return NimbleIdentity.getComponent();
        }
        return null;
    }

    /**
     * Sets the SDK up for the application the context belongs to: the identity component restores its saved
     * login, then the setup-finished notification is sent as a local broadcast. The broadcast is posted on the
     * main looper, so a receiver registered later in the same main-thread task (e.g. Application.onCreate)
     * still gets it. Repeated calls for the same application do nothing.
     */
    public static synchronized void setup(Context context)
    {
        final Context application = context.getApplicationContext();
        if (application == applicationContext)
        {
            return;
        }
        applicationContext = application;
        NimbleIdentity.setup(application);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(NOTIFICATION_SETUP_FINISHED));
            }
        });
    }
}
