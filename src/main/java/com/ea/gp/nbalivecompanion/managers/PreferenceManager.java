/*
 * Reads and writes app settings in a single private SharedPreferences file through two generic
 * helpers that choose the typed accessor from the value's runtime class. Most save methods then
 * notify registered PreferenceChangeListeners with the changed key. The render-notification flag,
 * scan count, completion date and both opt-in flags are saved without notifying. Player metadata
 * is stored as one Gson JSON string. Writes go through apply, so the new value is visible to reads
 * at once while the disk write happens in the background.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.models.Player;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

/**
 * PreferenceManager provides an interface for loading and saving user/app data to Shared Preferences.
 * Avoid duplicating this data in memory by querying for it each time it's needed.
 *
 */
public class PreferenceManager extends ListenerManager<PreferenceManager.PreferenceChangeListener> {

    /**
     * Passed to notifyListener together with the listener class. It matches the name of the single
     * method declared by PreferenceChangeListener.
     */
    private static final String ON_PREFERENCE_CHANGE                     = "onPreferenceChange";
    /**
     * Every read, write and clear uses this file name with MODE_PRIVATE, so all keys below share
     * one file.
     */
    private static final String SHARED_PREFERENCES_NAME                  = "default";
    public  static final String PLAYER_METADATA                          = "PLAYER_METADATA";
    public  static final String TRANSACTION_ID                           = "TRANSACTION_ID";
    public  static final String LAST_CAPTURE_SESSION_DIR                 = "LAST_CAPTURE_SESSION_DIR";
    public  static final String NUM_SCANS                                = "NUM_SCANS";

     public  static final String IN_CUSTOMIZATION                        = "IN_CUSTOMIZATION";
    private static final String LAST_RENDER_COMPLETION_DATE              = "LAST_RENDER_COMPLETION_DATE";
    private static final String LAST_RENDER_GENDER                       = "LAST_RENDER_GENDER";
    private static final String LAST_RENDER_SKINTONE                     = "LAST_RENDER_SKINTONE";
    public  static final String GCM_REGISTRATION_ID                      = "GCM_REGISTRATION_ID";
    public static final String GCM_REGISTERED_APP_VERSION                = "GCM_REGISTERED_APP_VERSION";
    public static final String USER_OFFLINE                              = "USER_OFFLINE";
    public static final String RENDER_IN_PROGRESS                        = "RENDER_IN_PROGRESS";
    public static final String RENDER_PENDING_APPROVAL                   = "RENDER_PENDING_APPROVAL";
    public static final String USER_HAS_RENDER                           = "USER_HAS_RENDER";
    public static final String USE_DEV_RENDER_PIPELINE                   = "USE_DEV_RENDER_PIPELINE";
    /**
     * This is a prefix rather than a full key; createUserApprovalPrefKey appends a persona id to
     * it, giving one flag per persona.
     */
    public static final String USER_COMPLETED_INITIAL_FLOW               = "USER_COMPLETED_INITIAL_FLOW_";
    public static final String RENDER_NOTIFICATION_IS_ACTIVE             = "RENDER_NOTIFICATION_IS_ACTIVE";
    public static final String SHOULD_CAUSE_RENDER_UPLOADS_TO_FAIL       = "SHOULD_CAUSE_RENDER_UPLOADS_TO_FAIL";
    private static final String ACCEPTED_PRIVACY_POLICY                  = "USER_ACCEPTED_PRIVACY_POLICY";
    private static final String OPT_IN_CRASHLYTICS                       = "OPT_IN_CRASHLYTICS";
    private static final String OPT_IN_TELEMETRY                         = "OPT_IN_TELEMETRY";

    private final Context context;

    /**
     * The context is stored as given. Each access fetches the SharedPreferences object again
     * rather than caching it.
     */
    public PreferenceManager(Context ctx) {
        context = ctx;
        initializeListenerMap();
    }

    @Override
    public void initializeListenerMap() {
        listenerMap.put(PreferenceChangeListener.class.getName(), new ArrayList<PreferenceChangeListener>());
    }

    public void savePlayerMetadata(Player playerData) {
        Gson jsonMapper = new Gson();
        // Gson serializes the Player's fields into one string, which is stored under
        // PLAYER_METADATA and replaces any earlier value.
        String jsonMetadata = jsonMapper.toJson(playerData);

        final SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PLAYER_METADATA, jsonMetadata);
        editor.apply();
    }

    public Player getPlayerMetadata() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string. Gson's fromJson returns null for empty input, so
        // nothing saved means a null Player.
        String playerMetadataJson = sharedPreferences.getString(PLAYER_METADATA, "");


        Gson jsonMapper = new Gson();
        return jsonMapper.fromJson(playerMetadataJson, Player.class);
    }

    public String getTransactionId() {
        return getPreferences(TRANSACTION_ID, "");
    }

    @WorkerThread
    public void saveTransactionId(String id) {
        savePreferences(TRANSACTION_ID, id);

        final String[] changedItems = new String[]{TRANSACTION_ID};
        // The changed key is handed to listeners only after savePreferences has applied the value,
        // so a listener that reads it sees the new value.
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public String getGcmRegistrationId() {
        return getPreferences(GCM_REGISTRATION_ID, "");
    }


    @WorkerThread
    public void saveGcmRegistrationId(String id) {
        savePreferences(GCM_REGISTRATION_ID, id);

        final String[] changedItems = new String[]{GCM_REGISTRATION_ID};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public int getGcmRegisteredAppVersion() {
        // Integer.MIN_VALUE is returned when no version has been saved.
        return getPreferences(GCM_REGISTERED_APP_VERSION, Integer.MIN_VALUE);
    }

    @WorkerThread
    public void saveGcmRegisteredAppVersion(int version) {
        savePreferences(GCM_REGISTERED_APP_VERSION, version);

        final String[] changedItems = new String[]{GCM_REGISTERED_APP_VERSION};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public boolean isUserOffline() {
        return getPreferences(USER_OFFLINE, false);
    }

    @WorkerThread
    public void setUserOffline(boolean isOffline) {
        savePreferences(USER_OFFLINE, isOffline);

        final String[] changedItems = new String[]{USER_OFFLINE};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public boolean getRenderInProgress() {
        return getPreferences(RENDER_IN_PROGRESS, false);
    }

    @WorkerThread
    public void saveRenderInProgress(boolean renderInProgress) {
        savePreferences(RENDER_IN_PROGRESS, renderInProgress);

        final String[] changedItems = new String[]{RENDER_IN_PROGRESS};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public boolean getRenderPendingApproval() {
        return getPreferences(RENDER_PENDING_APPROVAL, false);
    }

    @WorkerThread
    public void saveRenderPendingApproval(boolean renderPendingApproval) {
        savePreferences(RENDER_PENDING_APPROVAL, renderPendingApproval);

        final String[] changedItems = new String[]{RENDER_PENDING_APPROVAL};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    @WorkerThread
    public void saveLastRenderGender(int gender) {
        savePreferences(LAST_RENDER_GENDER, gender);

        final String[] changedItems = new String[]{LAST_RENDER_GENDER};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public int getLastRenderGender() {
        // When nothing has been saved, the result falls back to Gender.MALE's int value.
        return getPreferences(LAST_RENDER_GENDER, Gender.MALE.getValue());
    }

    @WorkerThread
    public void saveLastRenderSkintone(int skintone) {
        savePreferences(LAST_RENDER_SKINTONE, skintone);

        final String[] changedItems = new String[]{LAST_RENDER_SKINTONE};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public int getLastRenderSkintone() {
        // Returns 3 when no skintone has been saved.
        return getPreferences(LAST_RENDER_SKINTONE, 3);
    }

    public boolean getUserHasRender() {
        return getPreferences(USER_HAS_RENDER, false);
    }

    @WorkerThread
    public void saveUserHasRender(boolean userHasRender) {
        savePreferences(USER_HAS_RENDER, userHasRender);
        final String[] changedItems = new String[]{USER_HAS_RENDER};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public String getLastCaptureDirectory() {
        // A null default goes through the String branch of getPreferences, because the null check
        // is made before any other type test; a missing key therefore returns null.
        return getPreferences(LAST_CAPTURE_SESSION_DIR, null);
    }

    @WorkerThread
    public void saveLastCaptureDirectory(String captureSessionDirectory) {
        savePreferences(LAST_CAPTURE_SESSION_DIR, captureSessionDirectory);

        final String[] changedItems = new String[]{LAST_CAPTURE_SESSION_DIR};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public boolean getUseDevRenderPipeline() {
        return getPreferences(USE_DEV_RENDER_PIPELINE, false);
    }

    @WorkerThread
    public void saveUseDevRenderPipeline(boolean useDevRenderPipeline) {
        savePreferences(USE_DEV_RENDER_PIPELINE, useDevRenderPipeline);
        final String[] changedItems = new String[]{USE_DEV_RENDER_PIPELINE};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public boolean getShouldCauseRenderUploadsToFail() {
        return getPreferences(SHOULD_CAUSE_RENDER_UPLOADS_TO_FAIL, false);
    }

    @WorkerThread
    public void saveShouldCauseRenderUploadsToFail(boolean shouldCauseRenderUploadsToFail) {
        savePreferences(SHOULD_CAUSE_RENDER_UPLOADS_TO_FAIL, shouldCauseRenderUploadsToFail);
        final String[] changedItems = new String[]{SHOULD_CAUSE_RENDER_UPLOADS_TO_FAIL};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    @WorkerThread
    public void saveUserCompletedInitialApprovalFlow(String personaId) {
        // The key is built per persona, for example "abc" becomes
        // "USER_COMPLETED_INITIAL_FLOW_abc". A null personaId is concatenated as the text "null".
        String preferenceKey = createUserApprovalPrefKey(personaId);
        savePreferences(preferenceKey, true);
        // The key is passed directly here rather than wrapped in a String array as the other save
        // methods do.
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, preferenceKey);
    }

    public boolean getUserCompletedInitialApprovalFlow(String personaId) {
        String preferenceKey = createUserApprovalPrefKey(personaId);
        return getPreferences(preferenceKey, false);
    }

    public boolean getRenderNotificationIsActive() {
        return getPreferences(RENDER_NOTIFICATION_IS_ACTIVE, false);
    }

    @WorkerThread
    public void saveRenderNotificationIsActive(boolean isActive) {
        // Saved without notifying listeners, as are the scan count, completion date and opt-in
        // flags.
        savePreferences(RENDER_NOTIFICATION_IS_ACTIVE, isActive);
    }

    @WorkerThread
    public void saveNumberOfScans(int numScans) {
        savePreferences(NUM_SCANS, numScans);
    }

    public int getNumberOfScans() {
        return getPreferences(NUM_SCANS, 0);
    }

    public boolean isInCustomization() {
        return getPreferences(IN_CUSTOMIZATION, false);
    }

    /**
     * Unlike most save methods, this one carries no WorkerThread annotation, but it still notifies
     * listeners.
     */
    public void saveInCustomization(boolean inCustomization) {
        savePreferences(IN_CUSTOMIZATION, inCustomization);

        final String[] changedItems = new String[]{IN_CUSTOMIZATION};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    @WorkerThread
    public void saveLastCompletionDate(Date lastCompletionDate) {
        // Stored as epoch milliseconds in a long. A null date throws a NullPointerException when
        // getTime is called.
        savePreferences(LAST_RENDER_COMPLETION_DATE, lastCompletionDate.getTime());
    }

    @WorkerThread
    public void saveUserAcceptedPrivacyPolicy(boolean userAccepted) {
        savePreferences(ACCEPTED_PRIVACY_POLICY, userAccepted);

        final String[] changedItems = new String[]{ACCEPTED_PRIVACY_POLICY};
        notifyListener(PreferenceChangeListener.class, PreferenceManager.ON_PREFERENCE_CHANGE, changedItems);
    }

    public boolean userAcceptedPrivacyPolicy() {
        return getPreferences(ACCEPTED_PRIVACY_POLICY, false);
    }

    public boolean isOptedInToCrashlytics() {
        // Defaults to true, so the user counts as opted in until false is saved explicitly; the
        // telemetry flag below follows the same rule.
        return getPreferences(OPT_IN_CRASHLYTICS, true);
    }

    public void setOptInToCrashlytics(boolean optIn) {
        savePreferences(OPT_IN_CRASHLYTICS, optIn);
    }

    public boolean isOptedInToTelemetry() {
        return getPreferences(OPT_IN_TELEMETRY, true);
    }

    public void setOptInToTelemetry(boolean optIn) {
        savePreferences(OPT_IN_TELEMETRY, optIn);
    }

    @Nullable
    public Date getLastCompletionDate() {
        // The default must be the long literal 0L so that getPreferences takes its Long branch; a
        // plain 0 would box to Integer and read with getInt. Zero serves as the "never saved"
        // sentinel, so a stored time of exactly 0 also comes back as null.
        long lastCompletionTime = getPreferences(LAST_RENDER_COMPLETION_DATE, 0L);

        if (lastCompletionTime != 0L) {
            return new Date(lastCompletionTime);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T getPreferences(String key, T defaultValue) {
        T result = null;

        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (defaultValue instanceof String || defaultValue == null) {
            result = (T)sharedPreferences.getString(key, (String)defaultValue);
        } else if (defaultValue instanceof Boolean) {
            // The primitive result is boxed and passed through Object before the cast to T, since
            // a primitive cannot be cast to a type variable directly.
            result = (T)(Object)sharedPreferences.getBoolean(key, (Boolean) defaultValue );
        } else if (defaultValue instanceof Float) {
            result = (T)(Object)sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = (T)(Object)sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            result = (T)(Object)sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            throw new RuntimeException("Invalid Shared Preferences Value - can only handle: " +
                    Boolean.class.getSimpleName() + ", " +
                    String.class.getSimpleName() + ", " +
                    Float.class.getSimpleName() + ", " +
                    Integer.class.getSimpleName() + ", " +
                    Long.class.getSimpleName() + ".");
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @WorkerThread
    private synchronized <T> void savePreferences(String key, T value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String || value == null) {
            editor.putString(key, (String)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new RuntimeException("Invalid Shared Preferences Value - can only handle: " +
                    Boolean.class.getSimpleName() + ", " +
                    String.class.getSimpleName() + ", " +
                    Float.class.getSimpleName() + ", " +
                    Integer.class.getSimpleName() + ", " +
                    Long.class.getSimpleName() + ".");
        }
        // apply updates the in-memory values at once and writes to disk asynchronously; it reports
        // no success or failure to the caller.
        editor.apply();
    }

    private static String createUserApprovalPrefKey(String personaId) {
        return USER_COMPLETED_INITIAL_FLOW + personaId;
    }

    @SuppressLint("CommitPrefEdits")
    public void clear() {
        // Removes every key in the file, including the privacy acceptance and opt-in flags, so
        // afterwards every getter returns its default and both opt-ins read as true. No listeners
        // are notified.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public interface PreferenceChangeListener {
        /**
         * Receives the key that changed; the callers in this class pass one of the key constants
         * or a per-persona approval key.
         */
        void onPreferenceChange(String key);
    }
}
