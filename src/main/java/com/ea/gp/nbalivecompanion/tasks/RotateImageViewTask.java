/*
 * Spins a PlayerSpinnerView using a background loop that, about every 33 ms, publishes how far to
 * turn based on the time elapsed. onProgressUpdate then applies each increment on the UI thread.
 * The loop runs until the task is cancelled, whether from outside, by an interruption, or once the
 * view has been garbage collected.
 */
package com.ea.gp.nbalivecompanion.tasks;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.ea.gp.nbalivecompanion.views.PlayerSpinnerView;

import java.lang.ref.WeakReference;

public class RotateImageViewTask extends AsyncTask<Void, Float, Void> {

    private static final long REFRESH_INTERVAL = 33;
    private static final long INVALID_START_TIME = -1;

    private final WeakReference<PlayerSpinnerView> spinnerViewRef;
    private final float rotationVelocity;
    private long lastUpdateTime;

    public RotateImageViewTask(PlayerSpinnerView spinnerView, float rotationVelocity) {
        this.spinnerViewRef = new WeakReference<>(spinnerView);
        this.lastUpdateTime = INVALID_START_TIME;
        this.rotationVelocity = rotationVelocity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (!isCancelled()) {
            // The first pass seeds the clock, so the first increment is near zero instead of
            // covering the whole uptime.
            if (lastUpdateTime == INVALID_START_TIME) {
                lastUpdateTime = SystemClock.uptimeMillis();
            }

            long currentTime = SystemClock.uptimeMillis();
            long timeDiff = SystemClock.uptimeMillis() - lastUpdateTime;

            // rotation velocity is per second, so scale this value by the time since
            // the last update to determine how much we should rotate our image this update.
            float incrementAmount = rotationVelocity * (timeDiff / 1000f);
            // With rotationVelocity 90 and 33 ms elapsed, this publishes 90 * 0.033 = 2.97.
            publishProgress(incrementAmount);
            lastUpdateTime = currentTime;

            try {
                Thread.sleep(REFRESH_INTERVAL);
            } catch (InterruptedException e) {
                // Cancelling makes isCancelled() true, so the loop exits after this pass.
                cancel(true);
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Float... changes) {
        float rotationChange = changes[0];
        PlayerSpinnerView spinnerView = spinnerViewRef.get();

        if (spinnerView != null) {
            spinnerView.incrementRotationAngle(rotationChange);
        } else {
            // The weak reference was cleared, so nothing is left to rotate, and cancelling stops
            // the background loop.
            cancel(true);
        }
    }
}
