/*
 * Posts and cancels the app's render-status notification and, when the app is in the foreground,
 * opens the matching screen directly. The constructor keeps the application context and the system
 * NotificationManager, then registers the render channel, so the channel exists before anything is
 * posted on Android O and above. Each public render method first returns early for a logged-out
 * user, then cancels the render poll alarm; some of them restart it. Every notification uses one
 * ID, so a new one replaces the old. cancelNotification removes it and clears the stored flag that
 * hasActiveNotification reads.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.CustomizationActivity;
import com.ea.gp.nbalivecompanion.activities.TabContentActivity;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;
import com.ea.gp.nbalivecompanion.utils.LifecycleHandler;

public class NBANotificationManager {

    private static final String CHANNEL_RENDER_ID = "com.ea.gp.nbalivecompanion.RENDER_CHANNEL";
    /**
     * Shared by every post and by cancel, so a newer notification replaces the older one.
     */
    public static final int NOTIFICATION_ID = 11;

    private static final String TAG = NBANotificationManager.class.getSimpleName();

    private Context context;
    private NotificationManager notificationManager;

    public NBANotificationManager(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        registerNotificationChannels();
    }

    // region setup methods

    /**
     * registerNotificationChannel() Used to register the custom notification channels on Android oreo
     * and above.  This is a required step (The call to createNotificationChannel) in order to allow
     * the OS to understand the nature of notifications that will be posted on a new channel
     */
    private void registerNotificationChannels() {
        // Notification channels exist only from API 26 (O). Below that level no channel is
        // created, and NotificationCompat ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = context.getString(R.string.channel_render_title);
            // High importance allows heads-up display. Private lockscreen visibility hides the
            // notification's content on a secure lock screen.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_RENDER_ID, name,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    // endregion

    // region notification methods

    public boolean hasActiveNotification() {
        // Reads a saved preference flag rather than asking the system, so the result is only as
        // current as the last save.
        return GameFaceApplication.getInstance().getPreferenceManager().getRenderNotificationIsActive();
    }

    public void notifyUserIfRenderFinished() {
        if (!GameFaceApplication.getInstance().getAuthenticationManager().getIsLoggedIn()) {
            return;
        }

        // cancel the render poll alarm
        AlarmManagerUtil.cancelRenderPollAlarm(context);

        // reschedule job to check for render
        AlarmManagerUtil.startRenderPollAlarm(context, false);

        context.getResources().getString(R.string.notification_render_complete_message);

        // launch app
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, TabContentActivity.class));
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        // SINGLE_TOP and CLEAR_TOP bring a running TabContentActivity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Launches whether or not the app is in the foreground, unlike the other two render
        // methods.
        context.startActivity(intent);
    }

    public void showRenderNotification(String sku, boolean isRenderReady) {
        if (!GameFaceApplication.getInstance().getAuthenticationManager().getIsLoggedIn()) {
            Log.i(TAG, "User is not logged in, not showing notifcation");
            return;
        }

        // Turn off poller
        AlarmManagerUtil.cancelRenderPollAlarm(context);

        String message = getRenderDisplayMessage(isRenderReady);
        Intent intent = getRenderIntent(isRenderReady);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with a matching intent
        // updates the existing pending intent instead of creating another one.
        PendingIntent pendingIntent = getRenderPendingIntent(intent);
        String title = getTitleFromSku(sku);

        // The poller is restarted only for a ready render; after an error it stays cancelled.
        if (isRenderReady) {
            // Turn poller back on immediately
            AlarmManagerUtil.startRenderPollAlarm(context, false);
        }

        showNotification(title, message, CHANNEL_RENDER_ID, pendingIntent);

        // The flags are added after the PendingIntent was built, so they affect only this direct
        // launch. NEW_TASK is required because the context is not an Activity.
        if (LifecycleHandler.isApplicationInForeground()) {
            // App is in foreground, open the render screen directly
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public void alertUserOfRenderState(PlayerRender preview) {
        if (!GameFaceApplication.getInstance().getAuthenticationManager().getIsLoggedIn()) {
            Log.i(TAG, "User is not logged in, not showing notifcation");
            return;
        }

        // Turn off poller
        AlarmManagerUtil.cancelRenderPollAlarm(context);

        Intent intent;
        // A null preview opens the tab screen built by TabContentActivity's factory. Otherwise the
        // preview goes to CustomizationActivity as a parcelable under PREVIEW_EXTRA.
        if (preview == null) {
            intent = TabContentActivity.Companion.getInstance(context, true);
        } else {
            intent = new Intent(context, CustomizationActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("PREVIEW_EXTRA", preview);
            intent.putExtras(extras);
        }

        // No notification is posted here, so in the background this method only cancels the
        // poller.
        if (LifecycleHandler.isApplicationInForeground()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public void cancelNotification() {
        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        manager.cancel(NOTIFICATION_ID);
        GameFaceApplication.getInstance().getPreferenceManager().saveRenderNotificationIsActive(false);
    }

    private void showNotification(String title,
                                  String message,
                                  String channelId,
                                  PendingIntent pendingIntent) {

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);

        // Auto-cancel removes the notification when the user taps it. The large icon is decoded
        // from resources on every call.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setAutoCancel(true)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.notification_icon_small)
                        .setContentTitle(title)
                        .setContentText(message)
                        // Set the intent that will fire when the user taps the notification
                        .setContentIntent(pendingIntent);

        // Add as notification
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private String getRenderDisplayMessage(boolean isRenderReady) {
        if (isRenderReady) {
            return context.getResources().getString(R.string.notification_render_complete_message);
        }

        return context.getResources().getString(R.string.notification_render_error_message);
    }

    private Intent getRenderIntent(boolean isRenderReady) {
        Intent intent;
        // A ready render relaunches TabContentActivity the way a launcher tap does. A failed one
        // uses the factory intent with true.
        if (isRenderReady) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(context, TabContentActivity.class));
        } else {
            intent = TabContentActivity.Companion.getInstance(context, true);
        }
        return intent;
    }

    private PendingIntent getRenderPendingIntent(Intent intent) {
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getTitleFromSku(String sku) {
        // Switching on a null sku throws NullPointerException. Any sku other than NBA18 falls back
        // to the NBA19 title; for example, NBA20 gets the NBA19 title.
        switch (sku) {
            case "NBA18" : return context.getResources().getString(R.string.notification_render_title_sku_nba18);
            case "NBA19" : return context.getResources().getString(R.string.notification_render_title_sku_nba19);
        }

        return context.getResources().getString(R.string.notification_render_title_sku_nba19);
    }

    // endregion
}
