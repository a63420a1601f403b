/*
 * Robolectric tests of three information screens. The legal agreements screen opens the EULA and
 * privacy policy in a web view. The usage-sharing switch turns page-view tracking off and on. A
 * no-connection screen comes and goes with connectivity broadcasts. Screens are started through
 * AppHost. After each click or broadcast the main looper is idled with a zero duration, so posted
 * work runs before the asserts. Tracking is checked through the events recorded in
 * ShadowTrackingHelper.EVENTS.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.help.UsageSharingActivity;
import com.ea.gp.nbalivecompanion.stubs.AppHost;
import com.ea.gp.nbalivecompanion.stubs.ShadowTrackingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks the button and opens the screen it starts. */
    private static Activity open(Activity activity, int id)
    {
        // Assumes the click starts one activity. It starts the next intent queued on the given
        // activity.
        activity.findViewById(id).performClick();
        AppHost.idle(Duration.ZERO);
        return AppHost.start(AppHost.nextStarted(activity));
    }

    @Test
    public void legalAgreementsShowTheEulaAndThePrivacyPolicy()
    {
        Activity legal = AppHost.start(new Intent(app, LegalAgreementsActivity.class));
        int[] buttons = {R.id.eula_view_button, R.id.privacy_policy_button};
        int[] urls = {R.string.eula_tos_url, R.string.eula_privacy_url};
        // buttons[i] and urls[i] are paired by index, so the two arrays must stay the same length
        // and order.
        for (int i = 0; i < buttons.length; i++)
        {
            Activity page = open(legal, buttons[i]);
            assertTrue(page instanceof AgreementWebViewActivity);
            WebView webView = page.findViewById(R.id.web_view);
            assertEquals(page.getString(urls[i]), shadowOf(webView).getLastLoadedUrl());
            // The page must finish on its close button, or the next loop round would start from a
            // page still open.
            page.findViewById(R.id.close_button).performClick();
            AppHost.idle(Duration.ZERO);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void usageSharingSwitchTurnsTelemetryOffAndOn()
    {
        Activity usage = AppHost.start(UsageSharingActivity.Companion.getInstance(app));
        CompoundButton optIn = usage.findViewById(R.id.opt_in_data_collection_switch);
        // A fresh app starts with usage sharing on.
        assertTrue(optIn.isChecked());

        // The first click turns sharing off. Events are cleared after the click, so only events
        // from opening the next screen are counted, and there are none.
        optIn.performClick();
        ShadowTrackingHelper.EVENTS.clear();
        AppHost.start(new Intent(app, LegalAgreementsActivity.class));
        assertEquals("[]", ShadowTrackingHelper.EVENTS.toString());

        // With sharing back on, opening the same screen records exactly one page view. The
        // expected text is the event list's toString.
        optIn.performClick();
        AppHost.start(new Intent(app, LegalAgreementsActivity.class));
        assertEquals("[TrackPageView(View,Legal Agreements)]", ShadowTrackingHelper.EVENTS.toString());
    }

    @Test
    public void noConnectionScreenShowsWhileTheNetworkIsLost()
    {
        AppHost.start(TabContentActivity.Companion.getInstance(app, false));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later to simulate reconnecting.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A null active network plus the connectivity broadcast simulates losing the network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(Duration.ZERO);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), started.getComponent().getClassName());
        Activity noConnection = AppHost.start(started);
        // Back must not close the screen while the network is still lost.
        noConnection.onBackPressed();
        assertFalse(noConnection.isFinishing());

        // Restoring the saved network and broadcasting again makes the screen finish on its own.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(Duration.ZERO);
        assertTrue(noConnection.isFinishing());

        // lost again, and back while the screen is paused: it closes on resuming
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(Duration.ZERO);
        // Built through a controller so the screen can be paused before the network returns.
        ActivityController<NoConnectionActivity> paused =
                Robolectric.buildActivity(NoConnectionActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(Duration.ZERO);
        // While paused, regaining the network does not finish the screen; it finishes only once
        // resumed.
        assertFalse(paused.get().isFinishing());
        paused.resume();
        assertTrue(paused.get().isFinishing());
    }
}
