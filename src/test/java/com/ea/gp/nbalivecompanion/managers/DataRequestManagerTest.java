/*
 * Tests DataRequestManager's scan upload, render polling and avatar request against a FakeBackend
 * that is started once for the whole class. Before each test, logIn drives AuthenticationManager
 * through the login redirect and waits for success. It then registers upload and preview listeners
 * that append each event they hear to the shared heard list. The tests start requests, run the
 * main looper through await until the expected events are there, and check what the backend
 * received.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.stubs.AppHost;
import com.ea.gp.nbalivecompanion.stubs.FakeBackend;
import com.ea.gp.nbalivecompanion.utils.FileUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * DataRequestManager's render-service calls through OkHttpStack to the stand-in backend, for a user logged in
 * through the accounts-service chain.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRequestManagerTest
{
    /**
     * This backend is static and shared by every test. It starts before the first test and stops
     * after the last one, so tests that count requests compare against known paths or fresh state.
     */
    private static FakeBackend backend;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GameFaceApplication app = GameFaceApplication.getInstance();
    private final DataRequestManager drm = app.getDataRequestManager();
    /**
     * Listeners append from their callbacks while the test thread reads, so heard is a
     * copy-on-write list. Entries are strings for outcomes, a Long for the wait time and
     * PlayerRender objects for polls.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();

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

    /** As the login screen: the login page's redirect through the three accounts calls, then the SDK login. */
    @Before
    public void logIn() throws Exception
    {
        AuthenticationManager am = app.getAuthenticationManager();
        // The listener must be registered before getNucleusCode. Its code callback is what calls
        // login, and without it the login never completes.
        am.addListener(new AuthenticationManager.SimpleAuthenticationListener()
        {
            @Override public void onNucleusCodeReceived(String code) { am.login(code); }
            @Override public void onLoginSuccess() { heard.add("logged in"); }
        }, AuthenticationManager.AuthenticationListener.class);
        // issueLoginRedirect takes the login URL built for a plain activity and returns the
        // redirect that getNucleusCode reads the code from.
        am.getNucleusCode(backend.issueLoginRedirect(am.getOriginLoginUrl(Robolectric.buildActivity(Activity.class).get())));
        await(() -> heard.contains("logged in"));
        // Clearing here leaves the tests seeing only the upload and poll events, not the login.
        heard.clear();
        drm.addListener(new DataRequestManager.UploadListener()
        {
            // The wait time is the first event of a started upload. Its value is not checked, only
            // that it is a Long.
            public void onUploadInitiated(Long waitTime) { heard.add(waitTime); }
            public void onUploadComplete() { heard.add("complete"); }
            public void onUploadFailed() { heard.add("failed"); }
        }, DataRequestManager.UploadListener.class);
        drm.addListener(new DataRequestManager.PreviewRequestListener()
        {
            public void onPreviewsLoaded(PlayerRender render) { heard.add(render); }
            public void onPreviewRequestFailed(Boolean inProgress, String message) { heard.add("poll failed"); }
        }, DataRequestManager.PreviewRequestListener.class);
    }

    @Test
    public void uploadCreatesTransactionSendsTheTarAndStartsTheRender() throws Exception
    {
        upload();

        // The list holds exactly two events: the wait time, then "complete", with no failure in
        // between.
        assertEquals(Arrays.asList(heard.get(0), "complete"), heard);
        assertTrue(heard.get(0) instanceof Long);
        // The names are sorted because the order of the tar entries is not part of the check.
        assertEquals(Arrays.asList("view000.jpg", "view001.jpg"), backend.uploadedNames().stream().sorted().toList());
        // Exactly one PUT to the scan path under the saved transaction id shows the render was
        // started once.
        assertEquals(1, backend.requestCount("PUT /hdl/orchestrator/transaction/" + app.getPreferenceManager().getTransactionId() + "/scan"));
    }

    @Test
    public void pollReadsQueuedThenPendingApprovalWithFivePreviews() throws Exception
    {
        upload();
        heard.clear();

        // The first poll is answered as queued, so the render reads as in progress. The second
        // poll reads pending approval, and each await waits for one more event.
        drm.getPendingRender();
        await(() -> heard.size() == 1);
        assertTrue(((PlayerRender) heard.get(0)).isRenderInProgress());
        drm.getPendingRender();
        await(() -> heard.size() == 2);

        PlayerRender render = (PlayerRender) heard.get(1);
        assertTrue(render.isRenderPendingApproval());
        // The expected file URLs are the backend's address, the transaction id and a fixed mobile-
        // prefix, one URL for each of the five assets.
        String files = backend.url() + "/renders/" + app.getPreferenceManager().getTransactionId() + "/mobile-";
        assertEquals(Arrays.asList(files + "head.obj", files + "texture.pkm", files + "eye-texture.pkm", files + "lefteye.obj", files + "righteye.obj"),
                Arrays.asList(render.getHeadGeometryUrl(), render.getHeadTextureUrl(), render.getEyeTextureUrl(),
                        render.getLeftEyeGeometryUrl(), render.getRightEyeGeometryUrl()));
    }

    @Test
    public void refusedRequestsReachTheFailureListeners() throws Exception
    {
        // The next single request fails with 503, so the upload stops at its first call and
        // reports only "failed", with no wait time before it.
        backend.failNext(1, 503);
        upload();
        assertEquals(Arrays.asList("failed"), heard);

        heard.clear();
        // With a transaction id the backend does not know, the poll reaches
        // onPreviewRequestFailed.
        app.getPreferenceManager().saveTransactionId("unknown");
        drm.getPendingRender();
        await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("poll failed"), heard);

        // no saved console avatar under this record
        heard.clear();
        drm.addListener(new DataRequestManager.InGamePlayerDisplayLoadListener()
        {
            public void onInGamePlayerAvatarLoaded(Bitmap avatar) { heard.add(avatar); }
            public void onInGamePlayerAvatarRequestFail(String message) { heard.add("avatar failed"); }
            public void onXBoxInGamePlayerDisplayLoaded(String metaData) { }
            public void onPSInGamePlayerDisplayLoaded(String metaData) { }
            public void onXBoxInGamePlayerDisplayRequestFail(String message) { }
            public void onPSInGamePlayerDisplayRequestFail(String message) { }
        }, DataRequestManager.InGamePlayerDisplayLoadListener.class);
        // This ps4 record at index 1 has no saved avatar, so the request ends in
        // onInGamePlayerAvatarRequestFail.
        InGamePlayerDisplayInfo avatar = new InGamePlayerDisplayInfo();
        avatar.setConsoleType("ps4");
        avatar.setIndex("1");
        avatar.setImageRecordValue("Avatar");
        drm.loadInGamePlayerAvatar(avatar);
        await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("avatar failed"), heard);
    }

    /** As FaceCaptureActivity.onContinueClick: the capture folder tarred, then DataRequestManager.upload. */
    private void upload() throws Exception
    {
        File capture = folder.newFolder("capture");
        Files.write(new File(capture, "view000.jpg").toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        Files.write(new File(capture, "view001.jpg").toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 4, 5, 6});
        // The capture folder is packed into images.tar and uploaded as a female scan.
        drm.upload(FileUtil.tarDirectory(capture, "images.tar"), Gender.FEMALE);
        // The wait accepts either outcome, so the failure test does not time out waiting for
        // "complete".
        await(() -> heard.contains("complete") || heard.contains("failed"));
    }

    /** Runs the main looper until done, for at most about 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            AppHost.idle(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so the message reports a timeout only
        // when it still does not hold.
        assertTrue("timed out", done.getAsBoolean());
    }
}
