/*
 * Robolectric tests of signing in, a refused sign-in and logging out, run against one FakeBackend
 * that the whole class shares. The login page lives in a web view. A sign-in is simulated by
 * passing a proxy WebResourceRequest to the web view client's shouldOverrideUrlLoading, as the web
 * view would when the page redirects. The backend answers on other threads, so await alternates
 * real sleeps with looper idling until a condition holds. Results are checked on the started
 * activities, backend request counts, the authentication manager, stored preferences and files.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager;
import com.ea.gp.nbalivecompanion.stubs.AppHost;
import com.ea.gp.nbalivecompanion.stubs.FakeBackend;
import com.ea.nimble.identity.NimbleIdentity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    /**
     * Started once before all tests and stopped after them. Every test shares its state and
     * request counts.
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

    /** Opens the login screen and waits out the dribble loader; returns the login page's web view. */
    private static WebView openLoginPage(Activity login)
    {
        // Advances the looper clock by 2 s so the delayed page load has happened before the web
        // view is read.
        AppHost.idle(Duration.ofMillis(2000));
        WebView webView = login.findViewById(R.id.webView);
        // The loaded URL must start with the backend's auth endpoint, which confirms the app is
        // pointed at the fake server.
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().startsWith(backend.url() + "/connect/auth?"));
        return webView;
    }

    /** The page navigates to the URL, as the web view does when the user signs in; true if the app caught it. */
    private static boolean navigate(WebView webView, String url)
    {
        // The proxy answers getUrl with the parsed URL and null for every other method. A client
        // that calls a method returning a primitive would fail unboxing that null, so only getUrl
        // and object-returning methods are usable.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        return Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    /** Runs the main looper while the server answers, until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // At most 100 rounds of 100 ms, about 10 s. On timeout it returns silently and leaves the
        // failure to the asserts that follow.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            AppHost.idle(Duration.ofMillis(100));
        }
    }

    @Test
    public void signingInOpensTheHomeTabsLoggedIn() throws Exception
    {
        Activity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        WebView webView = openLoginPage(login);

        // The backend builds the redirect from the current auth URL. True means the app
        // intercepted it instead of letting the page load it.
        assertTrue(navigate(webView, backend.issueLoginRedirect(Shadows.shadowOf(webView).getLastLoadedUrl())));
        await(login::isFinishing);

        assertEquals(TabContentActivity.class.getName(), AppHost.nextStarted(login).getComponent().getClassName());
        // The backend must have seen exactly two auth requests and one token exchange during this
        // test.
        assertEquals(2, backend.requestCount("GET /connect/auth"));
        assertEquals(1, backend.requestCount("POST /connect/token"));
        GameFaceApplication application = GameFaceApplication.getInstance();
        assertTrue(application.getAuthenticationManager().getIsLoggedIn());
        // The stored username must be the name of the first persona that the identity SDK returns
        // for the origin authenticator.
        String persona = NimbleIdentity.getComponent().getAuthenticatorById("origin").getPersonas().get(0).getName();
        assertEquals(persona, application.getUserDataManager().getUser().getUsername());
    }

    @Test
    public void aRefusedCodeShowsTheErrorAndLogsNobodyIn() throws Exception
    {
        Activity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        WebView webView = openLoginPage(login);

        // The current auth URL with an added fid value the backend has not issued. The app still
        // intercepts it.
        assertTrue(navigate(webView, Shadows.shadowOf(webView).getLastLoadedUrl() + "&fid=not-issued"));

        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(login.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no activity and leaves the user logged out.
        assertNull(AppHost.nextStarted(login));
        assertFalse(GameFaceApplication.getInstance().getAuthenticationManager().getIsLoggedIn());
        openLoginPage(login); // a fresh page to try again
    }

    @Test
    public void logoutFromTheInfoTabClearsTheUserAndReturnsToTheLoginPage() throws Exception
    {
        GameFaceApplication application = GameFaceApplication.getInstance();
        AuthenticationManager authenticationManager = application.getAuthenticationManager();
        // Logs in directly through the manager with a code, skipping the web page. The zero idle
        // runs the posted login work before the check.
        authenticationManager.login("code-of-a-user");
        AppHost.idle(Duration.ZERO);
        assertTrue(authenticationManager.getIsLoggedIn());
        application.getPreferenceManager().saveUserAcceptedPrivacyPolicy(true);
        // A file in the external files directory. Its absence after logout shows that logout
        // deletes it.
        File head = new File(application.getExternalFilesDir(null), "mobile-head.obj");
        assertTrue(head.createNewFile());

        Activity tabs = AppHost.start(TabContentActivity.Companion.getInstance(application, false));
        tabs.findViewById(R.id.action_info).performClick();
        AppHost.idle(Duration.ofMillis(500));
        tabs.findViewById(R.id.logout_button).performClick();
        AppHost.idle(Duration.ofMillis(500));
        // Logout asks for confirmation in a dialog; its call-to-action button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.callToActionButton).performClick();
        await(tabs::isFinishing);

        Intent splash = AppHost.nextStarted(tabs);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(authenticationManager.getIsLoggedIn());
        // Logout also clears the stored privacy-policy acceptance, which is why the policy screen
        // appears again below.
        assertFalse(application.getPreferenceManager().userAcceptedPrivacyPolicy());
        assertFalse(head.exists());

        // the launcher path: splash, legal screen, privacy policy (accepted again), then the login page
        Activity splashScreen = AppHost.start(splash);
        // The idle durations advance the clock past the delays before the splash and legal screens
        // move on to the next screen.
        AppHost.idle(Duration.ofMillis(1100));
        Activity legal = AppHost.start(AppHost.nextStarted(splashScreen));
        AppHost.idle(Duration.ofMillis(2100));
        Activity privacy = AppHost.start(AppHost.nextStarted(legal));
        // The accept button is pressed only after the switch is turned on.
        privacy.findViewById(R.id.accept_switch).performClick();
        privacy.findViewById(R.id.accept_button).performClick();
        Activity login = AppHost.start(AppHost.nextStarted(privacy));
        assertTrue(login instanceof LoginActivity);
        openLoginPage(login);
    }
}
