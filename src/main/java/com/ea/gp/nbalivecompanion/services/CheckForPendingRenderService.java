/*
 * Polls the server for the user's pending render each time the service is started: a start sends a
 * request through the data request manager, and that manager's listener callbacks here decide the
 * outcome. A finished or failed render notifies the user, clears the poll alarm and stops the
 * service, while a render still in progress leaves the alarm set so it can start the service
 * again. The listener is registered in onCreate and removed in onDestroy, so results arrive only
 * while the service exists.
 */
package com.ea.gp.nbalivecompanion.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.managers.DataRequestManager;
import com.ea.gp.nbalivecompanion.managers.NBANotificationManager;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;

/**
 * A Service that requests the state of a pending render and notifies the user once the render
 * has finished or failed.
 */
public class CheckForPendingRenderService extends Service implements DataRequestManager.PreviewRequestListener {

    /**
     * True from the moment a request is sent until a result arrives, so overlapping starts do not
     * send a second request.
     */
    private boolean awaitingPendingRenderCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        GameFaceApplication.getInstance().getDataRequestManager().addListener(this, DataRequestManager.PreviewRequestListener.class);
    }

    /**
     * Starts a pending render check unless one is already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!awaitingPendingRenderCheck) {
            checkForPendingRender();
        } else {
            // With a check already pending, a start without an intent just stops the service
            // instead of queuing more work.
            if (intent == null) {
                stopSelf();
            }
        }
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameFaceApplication.getInstance().getDataRequestManager().removeListener(this, DataRequestManager.PreviewRequestListener.class);
    }

    @Override
    public void onPreviewsLoaded(PlayerRender previews) {
        NBANotificationManager nbaNotificationManager = GameFaceApplication.getInstance().getNBANotificationManager();
        // An error clears the saved in-progress flag and passes a null render to the notifier.
        if (previews.hasError()) {
            GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(false);
            awaitingPendingRenderCheck = false;
            nbaNotificationManager.alertUserOfRenderState(null);
            AlarmManagerUtil.cancelRenderPollAlarm(this);
            stopSelf();
        } else if (!previews.isRenderInProgress()) {
            awaitingPendingRenderCheck = false;
            nbaNotificationManager.alertUserOfRenderState(previews);
            AlarmManagerUtil.cancelRenderPollAlarm(this);
            stopSelf();
        } else {
            // Still rendering: the flag is saved and the alarm is left active for the next poll.
            GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(true);
            awaitingPendingRenderCheck = true;
            stopSelf();
        }
    }

    @Override
    public void onPreviewRequestFailed(Boolean isRenderInProgress, String error) {
        awaitingPendingRenderCheck = false;
        GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(isRenderInProgress);

        // The alarm survives a failed request only when the render is reported as still in
        // progress, so polling retries later.
        if (!isRenderInProgress) {
            AlarmManagerUtil.cancelRenderPollAlarm(this);
        }

        stopSelf();
    }

    private void checkForPendingRender() {
        awaitingPendingRenderCheck = true;
        GameFaceApplication.getInstance().getDataRequestManager().getPendingRender();
    }
}
