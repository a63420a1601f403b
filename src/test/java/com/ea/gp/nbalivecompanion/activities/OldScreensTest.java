/*
 * Robolectric tests that start the older screens directly against a FakeBackend shared by the
 * class. Before each test, a user is logged in through the identity SDK. click idles 100 ms after
 * each press, and started returns the class name of the next activity started. Steps that wait on
 * real background work, the avatar download and the spinner animation, poll with real sleeps and
 * looper idling. Results are checked through views, started intents, stored preferences and
 * activity results.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity;
import com.ea.gp.nbalivecompanion.fragments.customization.UpdatePlayerInfoFragment;
import com.ea.gp.nbalivecompanion.fragments.hub.EditCardFragment;
import com.ea.gp.nbalivecompanion.stubs.AppHost;
import com.ea.gp.nbalivecompanion.stubs.FakeBackend;
import com.ea.gp.nbalivecompanion.utils.LogoutUtils;
import com.ea.gp.nbalivecompanion.views.PaperDollView;
import com.ea.gp.nbalivecompanion.views.PlayerSpinnerView;
import com.ea.nimble.identity.NimbleIdentity;
import com.ea.nimble.identity.NimbleIdentityLoginParams;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens, started directly: the card hub with its drawer menu, the old EULA screens, the customize options. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest
{
    /**
     * Started once before all tests and stopped after them, so every test shares it.
     */
    private static FakeBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception
    {
        backend = FakeBackend.start();
    }

    @AfterClass
    public static void stopBackend()
    {
        backend.stop();
    }

    /** A user logged in to the identity SDK. */
    @Before
    public void logIn()
    {
        // The login callback ignores its result. A failed login shows up only later, for example
        // as a missing display name.
        NimbleIdentity.getComponent().getAuthenticatorById("origin").login(new NimbleIdentityLoginParams.OriginOAuthCodeLoginParams("old-screens"), (authenticator, error) -> { });
        AppHost.idle(Duration.ZERO);
    }

    /** Clicks, then lets the posted work run (Butterknife's click handlers accept the next click only after that). */
    private static void click(View view)
    {
        view.performClick();
        AppHost.idle(Duration.ofMillis(100));
    }

    /**
     * AppHost.nextStarted can return null, so this throws NullPointerException when no activity
     * was started.
     */
    private static String started(Activity activity)
    {
        return AppHost.nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void hubShowsItsCardsAndTheMenuTheUsersNameAndAvatarAndLogsOut() throws Exception
    {
        Activity hub = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CardsHubActivity.class));
        String name = GameFaceApplication.getInstance().getAuthenticationManager().getCurrentUserDisplayName();
        ViewPager pager = hub.findViewById(R.id.viewPager);
        // The pager holds three cards and opens on the middle one, index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The visible texts must include the edit-card label, the user's display name and the
        // watch button.
        assertTrue(AppHost.visibleTexts(hub).containsAll(Arrays.asList(hub.getString(R.string.edit_card_text), name, hub.getString(R.string.button_watch))));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.paperDoll).getVisibility());
        // the card's paper doll, laid out, can be cleared
        ((PaperDollView) hub.findViewById(R.id.paperDoll)).setAssetBundle(null);

        click(hub.findViewById(R.id.menuButton));
        // Draws the window once into a 1x1 bitmap. The pixels are never checked; only the drawing
        // pass matters for the drawer check that follows.
        hub.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) hub.findViewById(R.id.drawerLayout)).isDrawerVisible(GravityCompat.END));
        assertEquals(name, ((TextView) hub.findViewById(R.id.username)).getText().toString());
        NetworkImageView avatar = hub.findViewById(R.id.userImage);
        // Polls at most 100 rounds of 50 ms idle plus 50 ms sleep, about 5 s, for the avatar
        // bitmap to arrive from the backend. The cast assumes the view holds a BitmapDrawable.
        for (int i = 0; i < 100 && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == null; i++)
        {
            AppHost.idle(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The image URL is the failure message, so a wrong avatar address shows in the report.
        assertTrue(avatar.getImageURL(), avatar.getImageURL().startsWith(backend.url() + "/avatar/user/"));
        assertTrue(((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);

        click(hub.findViewById(R.id.logoutButton));
        Intent login = AppHost.nextStarted(hub);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry the from-logout extra, and the hub must finish.
        assertTrue(login.getBooleanExtra("EXTRA_FROM_LOGOUT", false));
        assertTrue(hub.isFinishing());
    }

    /** After a logout has cleared the stored player, the card shows the paper doll; a render then started spins the spinner. */
    @Test
    public void playerCardWithNoStoredPlayerShowsThePaperDollAndSpinsOnceARenderStarts() throws Exception
    {
        // Clears the stored user data first, so the hub starts with no stored player.
        LogoutUtils.Companion.clearUserData(RuntimeEnvironment.getApplication());
        Activity hub = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CardsHubActivity.class));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.paperDoll).getVisibility());

        // Marking a render as in progress while the hub is open makes the spinner visible after a
        // short idle.
        GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(true);
        AppHost.idle(Duration.ofMillis(100));
        PlayerSpinnerView spinner = hub.findViewById(R.id.playerSpinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Copied so later changes to the view's matrix do not change the snapshot it is compared
        // with.
        Matrix still = new Matrix(spinner.getImageMatrix());
        // At most 250 rounds of 20 ms sleep plus 20 ms idle, about 10 s, waiting for the image
        // matrix to change.
        for (int i = 0; i < 250 && spinner.getImageMatrix().equals(still); i++)
        {
            Thread.sleep(20);
            AppHost.idle(Duration.ofMillis(20));
        }
        assertFalse(spinner.getImageMatrix().equals(still));
    }

    @Test
    public void aRecreatedHubKeepsItsMenuOpen()
    {
        ActivityController<CardsHubActivity> hub = Robolectric.buildActivity(CardsHubActivity.class).setup();
        click(hub.get().findViewById(R.id.menuButton));
        // Recreating through the controller rebuilds the activity from saved state. The drawer
        // must still be open at the end side.
        hub.recreate();
        assertTrue(((DrawerLayout) hub.get().findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void eulaViewShowsTheAgreementAndAcceptStoresTheFlagAndOpensLogin()
    {
        Activity eula = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EulaAcceptScreenActivity.class));
        click(eula.findViewById(R.id.eulaViewButton));
        Activity view = AppHost.start(AppHost.nextStarted(eula));
        assertEquals(view.getString(R.string.eula_tos_url), shadowOf((WebView) view.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(view.findViewById(R.id.close_button));
        assertTrue(view.isFinishing());

        click(eula.findViewById(R.id.eulaAcceptButton));
        assertEquals(LoginActivity.class.getName(), started(eula));
        // Acceptance is stored as the int 1 under pref_eula_accepted in the default shared
        // preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(eula).getInt("pref_eula_accepted", 0));
        assertTrue(eula.isFinishing());
    }

    @Test
    public void hubShareAndEditOpenTheirScreensAndTheOptionsEditTheDetailsOrRescan()
    {
        Activity hub = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CardsHubActivity.class));
        click(hub.findViewById(R.id.shareButton));
        assertEquals(ShareActivity.class.getName(), started(hub));
        // The edit button belongs to an EditCardFragment, so the hub's fragments are searched for
        // it. The next started intent then opens the options screen.
        for (Fragment card : ((CardsHubActivity) hub).getSupportFragmentManager().getFragments())
        {
            if (card instanceof EditCardFragment)
            {
                click(card.getView().findViewById(R.id.editButton));
            }
        }
        Intent edit = AppHost.nextStarted(hub);

        Activity options = AppHost.start(edit);
        assertEquals(View.VISIBLE, options.findViewById(R.id.optionHeadView).getVisibility());
        click(options.findViewById(R.id.optionEditInfoButton));
        assertTrue(options.getFragmentManager().findFragmentById(R.id.customizationFragmentContainer) instanceof UpdatePlayerInfoFragment);
        assertTrue(AppHost.visibleTexts(options).contains(options.getString(R.string.update_player_info_title)));

        // The same edit intent is started again to get a fresh options screen for the rescan path.
        options = AppHost.start(edit);
        click(options.findViewById(R.id.optionRescanButton));
        assertTrue(options.isFinishing());
        // Rescan finishes the options screen with a result. The test hands that result to the hub,
        // which then starts gender selection.
        shadowOf(hub).receiveResult(edit, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        assertEquals(GenderSelectActivity.class.getName(), started(hub));
    }
}
