/*
 * Schedules and cancels a repeating wall-clock alarm that starts CheckForPendingRenderService
 * every POLL_INTERVAL milliseconds. Both the start and cancel methods get their PendingIntent from
 * getPollAlarmIntent, so they describe the same service with request code 0, and cancel can match
 * and remove the alarm that start registered.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ea.gp.nbalivecompanion.services.CheckForPendingRenderService;

public class AlarmManagerUtil
{
    private static final String TAG = AlarmManagerUtil.class.getName();
    private static final int POLL_START = 15000; //ms
    private static final int POLL_INTERVAL = 60000; //ms

    public static void startRenderPollAlarm(Context context, boolean fromLogin)
    {
        Log.d(TAG, "startRenderPollAlarm()");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getPollAlarmIntent(context);

        // After login the first poll fires 15 seconds from now, e.g. now + 15000 ms, otherwise 5
        // seconds from now.
        long triggerAtMillis = System.currentTimeMillis() + (fromLogin ? POLL_START : 5000);
        if(fromLogin) Log.d(TAG, "Adding delay");
        Log.d(TAG, "Starting the polling: " + triggerAtMillis + "\n");
        // RTC fires by wall-clock time and does not wake the device; setRepeating replaces any
        // alarm already set for an equal PendingIntent, so repeated starts keep one schedule.
        alarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, POLL_INTERVAL, alarmIntent);
    }

    public static void cancelRenderPollAlarm(Context context)
    {
        Log.d(TAG, "Cancelling the polling");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPollAlarmIntent(context));
    }

    protected static PendingIntent getPollAlarmIntent(Context context)
    {
        // Targets the service through the application context, so the intent identity does not
        // depend on which caller's context is passed in.
        Intent intent = new Intent(context.getApplicationContext(), CheckForPendingRenderService.class);
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
