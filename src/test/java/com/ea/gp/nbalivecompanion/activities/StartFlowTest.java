/*
 * Walks the launch sequence, which runs on timed delays: splash, legal screen, privacy acceptance,
 * then login. next advances the main looper by a given time and starts whatever the activity asked
 * for, so each delay is checked by how far the clock was moved. Further tests check that leaving
 * the legal screen early opens nothing and that the privacy screen needs its switch and is skipped
 * once accepted.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest
{
    /** Follows the screen the activity opens once its delay has passed. */
    private static Activity next(Activity activity, Duration delay)
    {
        AppHost.idle(delay);
        Intent intent = AppHost.nextStarted(activity);
        // Null when the activity started nothing within the delay.
        return intent == null ? null : AppHost.start(intent);
    }

    @Test
    public void launcherLeadsThroughLegalScreenToPrivacyScreen()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ea.gp.nbalivecompanion");
        Activity splash = AppHost.start(launch);
        assertTrue(splash instanceof SplashActivity);

        // The splash moves on after 1.1 s of looper time.
        Activity legal = next(splash, Duration.ofMillis(1100));
        assertTrue(legal instanceof LegalScreenActivity);
        // After 1 s the legal screen has started nothing yet.
        assertNull("legal screen waits 2 s", next(legal, Duration.ofMillis(1000)));

        // A further 1.1 s, 2.1 s in all, opens the privacy screen, and the legal screen finishes
        // itself.
        Activity privacy = next(legal, Duration.ofMillis(1100));
        assertTrue(privacy instanceof Eula2AcceptScreenActivity);
        assertTrue(legal.isFinishing());
        assertTrue(AppHost.visibleTexts(privacy).contains(privacy.getString(R.string.privacy_accept_text)));
    }

    @Test
    public void legalScreenLeftWithBackBeforeItsDelayOpensNothing()
    {
        ActivityController<LegalScreenActivity> legal = Robolectric.buildActivity(LegalScreenActivity.class).setup();
        legal.get().onBackPressed();
        // Destroyed before its delay ends; idling 2.1 s afterwards must still start nothing.
        legal.pause().stop().destroy();
        AppHost.idle(Duration.ofMillis(2100));
        assertNull(AppHost.nextStarted(legal.get()));
    }

    @Test
    public void privacyPolicyIsAcceptedOnlyWithTheSwitchOnAndThenSkipped()
    {
        Activity privacy = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Eula2AcceptScreenActivity.class));
        View accept = privacy.findViewById(R.id.accept_button);
        View acceptSwitch = privacy.findViewById(R.id.accept_switch);

        // Starts disabled, and a click on a disabled view does nothing, so no screen opens and
        // nothing is stored.
        assertFalse(accept.isEnabled());
        accept.performClick();
        assertNull(AppHost.nextStarted(privacy));
        assertFalse(GameFaceApplication.getInstance().getPreferenceManager().userAcceptedPrivacyPolicy());

        // Turning the switch on enables the accept button.
        acceptSwitch.performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        Intent login = AppHost.nextStarted(privacy);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(GameFaceApplication.getInstance().getPreferenceManager().userAcceptedPrivacyPolicy());
        assertTrue(privacy.isFinishing());

        // With the policy already accepted, the legal screen goes straight to login after its
        // delay.
        Activity legal = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LegalScreenActivity.class));
        AppHost.idle(Duration.ofMillis(2100));
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(legal).getComponent().getClassName());
    }
}
