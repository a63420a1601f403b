/*
 * Drives the face-scan screens end to end under Robolectric. Each test logs in against a
 * FakeBackend shared by the whole class and grants the camera permission, then walks gender
 * choice, tutorial, capture, preview and upload. scanToPreview brings a FaceCaptureActivity to an
 * enabled continue button; the tests then click on and check what the backend received, which
 * preferences and alarms were set, and which screen starts next. Camera and network work runs on
 * other threads, so every wait goes through await, which pumps the main looper in short steps and
 * records each newly visible text into seen for the order checks.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.services.CheckForPendingRenderService;
import com.ea.gp.nbalivecompanion.stubs.AppHost;
import com.ea.gp.nbalivecompanion.stubs.FakeBackend;
import com.ea.gp.nbalivecompanion.views.RotationProgressView;
import com.ea.gp.nbalivecompanion.views.SkintonePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan as a user makes it: gender, tutorial, a capture from the simulated camera's frames, the preview and the
 * upload to the stand-in backend. Frames arrive in real time, so the waits run the main looper while they come.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest
{
    /**
     * Shared by every test in the class: started in startBackend before the first test and stopped
     * in stopBackend after the last.
     */
    private static FakeBackend backend;

    private final GameFaceApplication app = GameFaceApplication.getInstance();
    /**
     * Texts noticed by await, in the order they first appeared and without duplicates; inOrder and
     * the wait-time check read it, and JUnit's fresh instance per test starts it empty.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Set by scanToPreview or by a test that builds the capture screen itself; stays null
     * otherwise, so leaveTheCapture has nothing to tear down.
     */
    private ActivityController<FaceCaptureActivity> captureController;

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

    /** A logged-in user (the render service wants one) who has let the app use the camera. */
    @Before
    public void logIn() throws Exception
    {
        AuthenticationManager am = app.getAuthenticationManager();
        List<String> heard = new ArrayList<>();
        am.addListener(new AuthenticationManager.SimpleAuthenticationListener()
        {
            // Trades the code that getNucleusCode delivers for a login, whose success then lands
            // in heard.
            @Override public void onNucleusCodeReceived(String code) { am.login(code); }
            @Override public void onLoginSuccess() { heard.add("logged in"); }
        }, AuthenticationManager.AuthenticationListener.class);
        // The origin login URL needs an Activity, and a built but never set-up one is enough; the
        // backend answers with a redirect carrying the code.
        am.getNucleusCode(backend.issueLoginRedirect(am.getOriginLoginUrl(Robolectric.buildActivity(Activity.class).get())));
        // A null activity means nothing is recorded into seen while the login completes; the 30 s
        // limit of await still applies.
        await(null, () -> !heard.isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Leaving the screen closes the simulated camera, which stays open for the next test otherwise. */
    @After
    public void leaveTheCapture()
    {
        if (captureController != null)
        {
            // Follows the normal lifecycle order, because stop and destroy are only valid after
            // pause.
            captureController.pause().stop().destroy();
        }
    }

    @Test
    public void scanFromGenderChoiceToTheHomeTabs() throws Exception
    {
        FaceCaptureActivity capture = scanToPreview();

        // inOrder needs each text's first appearance in seen to come after the previous one, so
        // all five must have shown in this sequence during the capture.
        assertTrue(seen.toString(), inOrder(capture, R.string.instructions_hold_still, R.string.instructions_rotate_head_right,
                R.string.instructions_finish_by_turning_left, R.string.instructions_scan_complete, R.string.processing_scan));
        // view000.jpg of the simulated camera holds the lit face where it is sampled, nearest to tone 2
        assertEquals(2, ((SkintonePicker) capture.findViewById(R.id.skintonePicker)).getValue());

        // a rescan from the preview is the user's second scan
        capture.findViewById(R.id.rescanButton).performClick();
        // Waits for the old continue button to leave the view tree first; otherwise the next wait
        // would succeed at once on the previous preview's button.
        await(capture, () -> capture.findViewById(R.id.continueButton) == null);
        await(capture, () -> capture.findViewById(R.id.continueButton) != null && capture.findViewById(R.id.continueButton).isEnabled());
        capture.findViewById(R.id.continueButton).performClick();
        // awaitStarted also asserts that the capture screen is finishing once the tabs intent is
        // sent.
        Intent tabs = awaitStarted(capture);
        // Two scans were made (the first plus the rescan), and the render request sent to the
        // backend counts both.
        assertEquals(2, new JSONObject(backend.renderRequest()).getInt("numberOfClientScans"));
        // The wait-time text must have been shown with its {time} placeholder replaced by 2.
        assertTrue(seen.contains(capture.getString(R.string.uploading_scan_wait_time).replace("{time}", "2")));
        // Sorted so that the upload order does not matter; the capture description file plus five
        // views must all reach the backend.
        assertEquals(Arrays.asList("capture.txt", "view000.jpg", "view001.jpg", "view002.jpg", "view003.jpg", "view004.jpg"),
                backend.uploadedNames().stream().sorted().toList());
        PreferenceManager prefs = app.getPreferenceManager();
        assertTrue(prefs.getRenderInProgress());
        assertEquals(Gender.FEMALE.getValue(), prefs.getLastRenderGender());
        assertEquals(2, prefs.getLastRenderSkintone());
        // The next scheduled alarm's PendingIntent carries the intent that polls for the pending
        // render.
        Intent poll = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CheckForPendingRenderService.class.getName(), poll.getComponent().getClassName());

        // With renderInProgress stored, the tabs started from the captured intent show the
        // processing text.
        assertTrue(AppHost.visibleTexts(AppHost.start(tabs)).contains(app.getString(R.string.player_processing)));
    }

    @Test
    public void refusedUploadShowsTheErrorAndCanBeTriedAgain() throws Exception
    {
        FaceCaptureActivity capture = scanToPreview();
        // Tells the backend to refuse with status 503 before the upload is tried.
        backend.failNext(1, 503);
        capture.findViewById(R.id.continueButton).performClick();
        await(capture, () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.uploading_error_message), ((TextView) error.findViewById(R.id.errorMessage)).getText().toString());
        // Nothing starts and nothing is stored when the upload is refused.
        assertNull(AppHost.nextStarted(capture));
        assertTrue(backend.uploadedNames().isEmpty());

        // The dialog's button returns to the preview; after a second of looper time the uploading
        // text must be gone, so continue can be pressed again.
        error.findViewById(R.id.callToActionButton).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(AppHost.visibleTexts(capture).contains(app.getString(R.string.uploading_scan)));
        // The second attempt goes through, and the tabs screen starts.
        capture.findViewById(R.id.continueButton).performClick();
        assertEquals(TabContentActivity.class.getName(), awaitStarted(capture).getComponent().getClassName());
        assertTrue(backend.uploadedNames().contains("view000.jpg"));
    }

    @Test
    public void aScreenRecreatedDuringTheTutorialStartsItAgainAndItsLastButtonEndsIt()
    {
        // setup runs create, start and resume; page 2 is the last of the three tutorial pages that
        // scanToPreview counts.
        captureController = Robolectric.buildActivity(FaceCaptureActivity.class, FaceCaptureActivity.newInstance(app, Gender.MALE, "NBA19")).setup();
        ((ViewPager) captureController.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        AppHost.idle(Duration.ZERO);
        // After recreation the pager starts again from its first page, so the test moves it to the
        // last page once more.
        captureController.recreate();
        FaceCaptureActivity capture = captureController.get();
        ((ViewPager) capture.findViewById(R.id.viewPager)).setCurrentItem(2);
        AppHost.idle(Duration.ZERO);

        // The last page's button ends the tutorial: the pager leaves the layout and the
        // instruction text shows.
        capture.findViewById(R.id.got_it_button).performClick();
        AppHost.idle(Duration.ZERO);
        assertNull(capture.findViewById(R.id.viewPager));
        assertEquals(View.VISIBLE, capture.findViewById(R.id.instructionText).getVisibility());
    }

    @Test
    public void theTurnBackToTheCentreShowsItsOutlineCircleAtTheCentre()
    {
        captureController = Robolectric.buildActivity(FaceCaptureActivity.class, FaceCaptureActivity.newInstance(app, Gender.MALE, "NBA19")).setup();
        RotationProgressView progress = captureController.get().findViewById(R.id.rotationProgress);
        // With RIGHT_TO_CENTER at position 0, the outline must be centred: for a 400-pixel view
        // and a 100-pixel outline, leftMargin must be 150, so that 150 + 50 = 200 = 400 / 2.
        progress.setState(RotationProgressView.State.RIGHT_TO_CENTER);
        progress.updatePosition(0f);
        View outline = progress.getChildAt(0);
        int centre = ((RelativeLayout.LayoutParams) outline.getLayoutParams()).leftMargin + outline.getWidth() / 2;
        assertEquals(progress.getWidth() / 2, centre);
    }

    /** Picks female, pages through the tutorial, ends it and lets the capture run until the preview can be continued. */
    private FaceCaptureActivity scanToPreview() throws Exception
    {
        GenderSelectActivity genders = AppHost.start(new Intent(app, GenderSelectActivity.class));
        genders.findViewById(R.id.female_button).performClick();
        genders.findViewById(R.id.select_button).performClick();
        // Built through a controller rather than AppHost.start so that leaveTheCapture can pause
        // and destroy it and close the camera.
        captureController = Robolectric.buildActivity(FaceCaptureActivity.class, AppHost.nextStarted(genders)).setup();
        FaceCaptureActivity capture = captureController.get();

        ViewPager pager = capture.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // the user reads each page while the camera already sees the face; nothing is captured yet
        for (int page = 0; page < 3; page++)
        {
            pager.setCurrentItem(page);
            // About 0.7 s of real time per page, with the looper running, so camera frames arrive
            // while the tutorial is still open.
            long read = System.nanoTime() + 700_000_000L;
            await(null, () -> System.nanoTime() > read);
        }
        capture.findViewById(R.id.got_it_button).performClick();
        // The face outline must show as soon as the tutorial is ended.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.faceOutline).getVisibility());
        // A condition that is already true makes await record the texts visible right now and
        // return without idling.
        await(capture, () -> true);
        AppHost.idle(Duration.ZERO);
        assertNull(capture.findViewById(R.id.viewPager));

        await(capture, () -> capture.findViewById(R.id.continueButton) != null && capture.findViewById(R.id.continueButton).isEnabled());
        return capture;
    }

    /**
     * Returns false when a text never appeared, since indexOf gives -1, which is not past the
     * starting -1. For example, with seen = [A, B, C], asking for A then C gives 0 then 2 and
     * passes, while asking for C then A gives 2 then 0 and fails.
     */
    private boolean inOrder(Activity activity, int... texts)
    {
        int last = -1;
        for (int text : texts)
        {
            int at = seen.indexOf(activity.getString(text));
            if (at <= last)
            {
                return false;
            }
            last = at;
        }
        return true;
    }

    private Intent awaitStarted(Activity activity) throws InterruptedException
    {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        await(activity, () -> (started[0] = AppHost.nextStarted(activity)) != null);
        // Starting the next screen must also finish the one that started it.
        assertTrue(activity.isFinishing());
        return started[0];
    }

    /** Runs the main looper while the camera and network threads work, noting the texts shown; at most 30 s. */
    private void await(Activity activity, BooleanSupplier done) throws InterruptedException
    {
        // 30 seconds of real time, in nanoseconds.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (true)
        {
            if (activity != null)
            {
                AppHost.visibleTexts(activity).stream().filter(text -> !seen.contains(text)).forEach(seen::add);
            }
            if (done.getAsBoolean())
            {
                return;
            }
            // On timeout the message lists every text seen so far, to show how far the flow got.
            assertTrue("timed out; seen " + seen, System.nanoTime() < deadline);
            // The looper advances 10 ms and the thread then sleeps 10 ms of real time, so the
            // camera and network threads can make progress between checks.
            AppHost.idle(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
