/*
 * End-to-end tests of the render review. uploadAScan logs a user in, uploads a scan, sets the
 * render-in-progress flag and poll alarm, and shows the home tabs. poll runs the service that the
 * pending alarm would start, and openReview polls until the app starts CustomizationActivity, then
 * builds that screen. approve fills the details form inside the review and submits it. One
 * FakeBackend serves the whole class, so tests read its request counts before and after an action
 * to count only their own calls.
 */
package com.ea.gp.nbalivecompanion.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.CustomizationActivity;
import com.ea.gp.nbalivecompanion.activities.TabContentActivity;
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager;
import com.ea.gp.nbalivecompanion.managers.GcmManager;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.stubs.AppHost;
import com.ea.gp.nbalivecompanion.stubs.FakeBackend;
import com.ea.gp.nbalivecompanion.stubs.ShadowRendererWrapper;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;
import com.ea.gp.nbalivecompanion.utils.FileUtil;
import com.ea.gp.nbalivecompanion.views.hdl.HDLSurfaceView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenderReviewTest
{
    private static FakeBackend backend;
    /**
     * This is reassigned in uploadAScan before every test.
     */
    private GameFaceApplication app;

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

    /** A user logs in and uploads a scan, the app starts polling and shows the home tabs. */
    @Before
    public void uploadAScan() throws Exception
    {
        app = GameFaceApplication.getInstance();
        AuthenticationManager auth = app.getAuthenticationManager();
        auth.addListener(new AuthenticationManager.SimpleAuthenticationListener()
        {
            @Override
            public void onNucleusCodeReceived(String code)
            {
                auth.login(code);
            }
        }, AuthenticationManager.AuthenticationListener.class);
        // The login URL is built by hand from the base auth URL and the client id, and the
        // backend's redirect carries the code that the listener above passes to login.
        auth.getNucleusCode(backend.issueLoginRedirect(app.getDataRequestManager().getBaseOriginAuthUrl()
                + "?response_type=code&client_id=" + auth.getOriginClientID() + "&machineProfileKey=k"));
        // The upload starts only after the login has completed.
        await(auth::getIsLoggedIn);

        File scan = new File(app.getCacheDir(), "scan");
        scan.mkdirs();
        Files.write(new File(scan, "view000.jpg").toPath(), new byte[] {10, 20, 30, 40, 50, 60});
        // The count is read first because the backend keeps counting across tests. The wait ends
        // once one more transaction PUT has reached it.
        int started = backend.requestCount("PUT /hdl/orchestrator/transaction");
        app.getDataRequestManager().upload(FileUtil.tarDirectory(scan, "images.tar"), Gender.MALE);
        await(() -> backend.requestCount("PUT /hdl/orchestrator/transaction") > started);
        // The flag and the alarm are set directly, so the first poll finds a render in progress
        // and an alarm to read its intent from.
        app.getPreferenceManager().saveRenderInProgress(true);
        AlarmManagerUtil.startRenderPollAlarm(app, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // getInstance builds the intent for the tabs, and AppHost starts it with the camera
        // permission already granted.
        AppHost.start(TabContentActivity.Companion.getInstance(app, false));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // The loop makes 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5 s of real
        // time. The assertion fails inside the loop on the 101st check.
        for (int i = 0; !condition.getAsBoolean(); i++)
        {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            AppHost.idle(Duration.ofMillis(50));
        }
    }

    private ShadowAlarmManager.ScheduledAlarm pollAlarm()
    {
        // This returns null when no alarm is pending, and the tests read that as polling having
        // stopped.
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /** The alarm fires: the service it starts runs until it stops itself, then the system ends it. */
    private void poll() throws InterruptedException
    {
        // This needs a pending alarm. Its PendingIntent's saved intent is the start intent that
        // the service gets below.
        Intent start = shadowOf(pollAlarm().operation).getSavedIntent();
        ServiceController<CheckForPendingRenderService> service = Robolectric.buildService(CheckForPendingRenderService.class, start);
        // The service is created and given one start command with flags 0 and start id 1, as the
        // system would on the alarm.
        service.create().startCommand(0, 1);
        // The service runs its request on its own and stops itself. Only then is it destroyed,
        // which is the step the system would take.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Polls until the render is announced, then opens the screen the app started and waits for the head. */
    private Activity openReview() throws InterruptedException
    {
        // At most two polls are made, stopping early once the alarm is gone. After a queued poll,
        // one more poll finds the render and cancels the alarm, which ends the loop at i = 1.
        for (int i = 0; i < 2 && pollAlarm() != null; i++)
        {
            poll();
        }
        // getNextStartedActivity takes the intent the poll started, so the assertion also shows
        // that the poll opened the review.
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomizationActivity.class.getName(), review.getComponent().getClassName());
        // the screen is paused and resumed before the five downloaded files are announced
        Activity activity = Robolectric.buildActivity(CustomizationActivity.class, review).create().start().resume().pause().resume().visible().get();
        await(() -> activity.findViewById(R.id.approve_button) != null);
        return activity;
    }

    private Intent awaitNextStarted() throws InterruptedException
    {
        // The intent is peeked while waiting and only taken once it is there, because
        // getNextStartedActivity removes it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pollsGoOnUntilTheRenderIsFoundAndItsReviewOpens() throws Exception
    {
        String nobody;
        // Binding port 0 picks a free loopback port, and closing the socket leaves an address
        // where nothing listens.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            nobody = "http://" + free.getInetAddress().getHostAddress() + ":" + free.getLocalPort();
        }
        // backend.url points at that address for one poll and is restored in the finally block, so
        // later polls reach the backend even if this one throws.
        System.setProperty("backend.url", nobody);
        try
        {
            poll(); // no answer
        }
        finally
        {
            System.setProperty("backend.url", backend.url());
        }
        poll(); // queued
        // After one poll without an answer and one queued poll, the flag is still set and the
        // alarm still pending, so polling goes on.
        assertTrue(app.getPreferenceManager().getRenderInProgress());
        assertNotNull(pollAlarm());

        Activity review = openReview();

        // Once the render is found, the poll cancels its alarm.
        assertNull(pollAlarm());
        for (String name : new String[] {"mobile-head.obj", "mobile-texture.pkm", "mobile-lefteye.obj", "mobile-righteye.obj", "mobile-eye-texture.pkm"})
        {
            // Each of the five assets was downloaded into the external files folder and is not
            // empty.
            assertTrue(name, new File(app.getExternalFilesDir(null), name).length() > 0);
        }
        assertTrue(AppHost.visibleTexts(review).contains(app.getString(R.string.preview_render_title)));
        // The shadow of the surface view's render wrapper records the head it was given. The wait
        // ends once a head with faces is there.
        ShadowRendererWrapper renderer = Shadow.extract(((HDLSurfaceView) review.findViewById(R.id.surface_view)).getRenderWrapper());
        await(() -> renderer.getHead() != null && renderer.getHead().faces > 0);
    }

    @Test
    public void aFailedRenderClearsTheFlagAndOpensTheTabsWithTheFailure() throws Exception
    {
        // The transaction uploaded in uploadAScan is marked failed, so the next poll reads a
        // failed render.
        backend.failLastTransaction();
        poll();

        assertFalse(app.getPreferenceManager().getRenderInProgress());
        assertNull(pollAlarm());
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(TabContentActivity.class.getName(), tabs.getComponent().getClassName());
        // The tabs are opened with RENDER_FAILED_EXTRA set, and starting them shows the failure
        // dialog with the render-failed message.
        assertTrue(tabs.getBooleanExtra(TabContentActivity.RENDER_FAILED_EXTRA, false));
        AppHost.start(tabs);
        assertEquals(app.getString(R.string.alert_render_failed_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorMessage)).getText().toString());
    }

    @Test
    public void aPushMessagePostsTheRenderNotification() throws Exception
    {
        // The broadcast uses the push receive action with this app's sender id. Its extras are a
        // render-completion message for the NBA19 sku.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", GcmManager.SENDER_ID)
                .putExtra("notificationType", "RENDER_COMPLETION").putExtra("sku", "NBA19").putExtra("renderSuccessful", "true");
        app.sendBroadcast(push);
        // Duration.ZERO runs only the tasks that are due now, which is enough for the receiver to
        // enqueue its job.
        AppHost.idle(Duration.ZERO);
        // The receiver hands the message to GcmIntentService as a scheduled job. The test runs
        // that job's work itself with the same intent.
        assertEquals(GcmIntentService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        Robolectric.setupService(GcmIntentService.class).onHandleWork(push); // the job runs

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("com.ea.gp.nbalivecompanion.RENDER_CHANNEL", notification.getChannelId());
        assertEquals(app.getString(R.string.notification_render_title_sku_nba19), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_render_complete_message), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the home tabs.
        assertEquals(TabContentActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private void approve(Activity review) throws InterruptedException
    {
        review.findViewById(R.id.approve_button).performClick();
        // Approving swaps the details form into the same activity, so the wait ends when its
        // first-name field exists.
        await(() -> review.findViewById(R.id.firstNameField) != null);
        ((EditText) review.findViewById(R.id.firstNameField)).setText("Ada");
        ((EditText) review.findViewById(R.id.lastNameField)).setText("Lovelace");
        review.findViewById(R.id.checkButton).performClick();
    }

    @Test
    public void approvingSendsThePlayerAndOpensTheTabs() throws Exception
    {
        Activity review = openReview();
        approve(review);

        Intent tabs = awaitNextStarted();
        assertEquals(TabContentActivity.class.getName(), tabs.getComponent().getClassName());
        // The approved player's XML carries the last name in capitals, as the form's filter makes
        // it.
        assertTrue(backend.approvedPlayerXml().contains("<lastname>LOVELACE</lastname>"));
        assertTrue(review.isFinishing());
        assertFalse(app.getPreferenceManager().getRenderInProgress());
    }

    @Test
    public void aFinalRenderWhoseDownloadFailedIsDownloadedWhenAskedForAgain() throws Exception
    {
        approve(openReview());
        awaitNextStarted();
        List<Object> heard = new CopyOnWriteArrayList<>();
        UserDataManager users = app.getUserDataManager();
        users.addListener(new UserDataManager.UserDataChangeListener()
        {
            // A null render is recorded as "no render", so it cannot be mistaken for a failure or
            // an empty list.
            public void onRenderDataLoad(PlayerRender render) { heard.add(render == null ? "no render" : render); }
            public void onRenderDataLoadFailed(String message) { heard.add("failed"); }
            public void onUserDataChange() { }
            public void onPlayerDataLoad(Player player) { }
            public void onPlayerDataLoadFailed(String message) { }
            public void onInGamePlayerAvatarLoad(Bitmap bitmap) { }
            public void onInGamePlayerAvatarRequestFail(String message) { }
            public void onInGamePlayerDisplayLoad(InGamePlayerDisplayInfo info) { }
        }, UserDataManager.UserDataChangeListener.class);
        // a folder in the place of one render file: that file's download fails
        File head = new File(app.getExternalFilesDir(null), "mobile-head.obj");
        // Deleting the head file and making a folder at its path, with an entry inside, leaves the
        // download no file to write.
        File inTheWay = new File(head, "in the way");
        assertTrue(head.delete() && inTheWay.mkdirs());
        users.downloadLatest3DAssets(app);
        await(() -> !heard.isEmpty());
        // The first attempt reports failure through onRenderDataLoadFailed.
        assertEquals("failed", heard.get(0));

        // The inner folder is removed first, because a folder can only be deleted once it is
        // empty.
        assertTrue(inTheWay.delete() && head.delete());
        users.downloadLatest3DAssets(app);
        await(() -> heard.size() == 2);
        assertTrue(heard.get(1) instanceof PlayerRender);
        // The second attempt reports a render and leaves the head as a regular file again.
        assertTrue(head.isFile());
    }

    @Test
    public void rejectingDeletesTheRenderAndOpensANewScan() throws Exception
    {
        Activity review = openReview();
        // DELETE requests are counted before the click, so the check below sees exactly the one
        // that rejecting sends.
        int deletes = backend.requestCount("DELETE /hdl/orchestrator/transaction/");
        review.findViewById(R.id.scan_again_button).performClick();

        assertEquals(GenderSelectActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        assertEquals(deletes + 1, backend.requestCount("DELETE /hdl/orchestrator/transaction/"));
        assertTrue(review.isFinishing());
    }

    @Test
    public void aNetworkErrorWhileApprovingShowsTheErrorAndApprovingAgainWorks() throws Exception
    {
        Activity review = openReview();
        int puts = backend.requestCount("PUT /hdl/orchestrator/transaction/");
        // The next request, the approval's PUT, fails with 503, which brings up the network error
        // dialog.
        backend.failNext(1, 503);
        approve(review);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.network_error_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorMessage)).getText().toString());

        // The dialog's button closes it, and the idle lets that settle before approving again.
        ShadowDialog.getLatestDialog().findViewById(R.id.callToActionButton).performClick();
        AppHost.idle(Duration.ZERO);
        approve(review);

        assertEquals(TabContentActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
        // Two more PUTs, the failed one and the retried one, show that the retry reached the
        // backend.
        assertEquals(puts + 2, backend.requestCount("PUT /hdl/orchestrator/transaction/"));
    }
}
