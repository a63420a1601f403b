/*
 * Registers the device with Google Cloud Messaging off the main thread and reports the outcome to
 * GcmListener subscribers. register starts an AsyncTask whose doInBackground makes the blocking
 * register call with the sender id and stores the result in registrationId. onPostExecute, back on
 * the main thread, saves a non-empty id with the app's version code to the preference manager and
 * then notifies completion. An IOException clears the id and notifies failure from the background
 * thread itself. checkPlayServicesAvailable is a separate check that callers can run before
 * register.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

public class GcmManager extends ListenerManager<GcmManager.GcmListener> {
    private static final String TAG = GcmManager.class.getName();

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String ON_REGISTRATION_COMPLETE = "onRegistrationComplete";
    public static final String ON_REGISTRATION_FAILED = "onRegistrationFailed";

    private final GoogleCloudMessaging gcm;
    /**
     * Written on the background thread in doInBackground and read afterwards in onPostExecute.
     */
    private String registrationId;
    private final Context context;

    // Interfaces
    public interface GcmListener {
        void onRegistrationComplete();
        void onRegistrationFailed(String message);
    }


    // Public methods
    public GcmManager(Context context) {
        this.context = context;

        gcm = GoogleCloudMessaging.getInstance(context);

        initializeListenerMap();
    }

    @Override
    public void initializeListenerMap() {
        listenerMap.put(GcmListener.class.getName(), new ArrayList<GcmListener>());
    }


    public boolean checkPlayServicesAvailable() {
        // Any result other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Services are unavailable.");
            return false;
        }

        return true;
    }

    public void register() {
        registerInBackground();
    }

    // Private methods
    private static int getAppVersion(Context context) {
        // Returns this app's own versionCode. The checked lookup failure is rethrown unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        // The three nulls become the task's Void varargs and are ignored.
        new GcmRegistrationTask().execute(null, null, null);
    }

    private void saveRegistrationId() {
        PreferenceManager pm = GameFaceApplication.getInstance().getPreferenceManager();
        Log.e(TAG, "Registration ID: " + registrationId);

        // The version code is stored together with the id it was obtained under.
        pm.saveGcmRegistrationId(registrationId);
        pm.saveGcmRegisteredAppVersion(getAppVersion(context));

        notifyListener(GcmListener.class, ON_REGISTRATION_COMPLETE);
    }

    private void handleRegistrationError(Throwable throwable) {
        throwable.printStackTrace();
        // The listener receives throwable.toString(), which is the exception class name followed
        // by its message.
        notifyListener(GcmListener.class, ON_REGISTRATION_FAILED, throwable.toString());
    }

    // Private classes
    private class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // register blocks on network I/O, which is why it runs inside doInBackground.
                registrationId = gcm.register(SENDER_ID);
                Log.i(TAG, "Registration complete, ID: " + registrationId);
            } catch (IOException e) {
                registrationId = null;
                handleRegistrationError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a non-empty id is saved. A failed register clears registrationId, so an id from
            // an earlier call is not saved again.
            if (!TextUtils.isEmpty(registrationId)) {
                saveRegistrationId();
            }
        }
    }
}
