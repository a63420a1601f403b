/*
 * Runs the capture SDK in Robolectric with real camera, frame and GL threads: capture, export,
 * model building and display, profiling upload, disk space and video recording. Tests get a module
 * from captu() through startModule, whose listeners append every state, status message, export
 * result, build result and failure to events. waitFor then runs the main looper and polls a
 * condition on events, for at most 30 s. After each test, the module is detached and closed and
 * the activity torn down, so no camera or GL thread outlives the test.
 */
package com.taldarex.captu;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.stubs.FakeBackend;
import com.taldarex.captu.profiler.DeviceState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The capture SDK on its stand-ins: the simulated camera, the native bridge shadows and the GL hosting.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptuRuntimeTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * setup() takes the activity through create, start, resume and visible, so views set as its
     * content get a window.
     */
    private final ActivityController<Activity> activityController = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = activityController.get();
    /**
     * events mixes enums, strings, files, sets and exceptions, and tests match them by equality or
     * instanceof.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private FaceCaptureModule module;
    private SimpleFaceCaptureView view;

    @After
    public void closeModuleAndActivity()
    {
        // The module is null in tests that never start one.
        if (module != null)
        {
            // closes the camera, which the simulated device keeps open otherwise
            module.detachView();
            module.close();
        }
        // detaching the views ends their GL threads
        activityController.pause().stop().destroy();
    }

    @Test
    public void captureRunsToCompleteAndExportsItsViews() throws Exception
    {
        File dir = captureAndExport(new File(folder.getRoot(), "scan"));

        assertTrue(events.contains(FaceCaptureSystem.StatusMessage.ROTATE_RIGHT));
        // ROTATE_LEFT must come after ROTATE_RIGHT. If it never came, indexOf would return -1 and
        // the check would fail.
        assertTrue(events.indexOf(FaceCaptureSystem.StatusMessage.ROTATE_LEFT) > events.indexOf(FaceCaptureSystem.StatusMessage.ROTATE_RIGHT));
        for (String name : new String[] {"view000.jpg", "view004.jpg", "capture.txt"})
        {
            assertTrue(name, new File(dir, name).length() > 0);
        }
    }

    @Test
    public void captureSystemFailsWithoutItsResourcesAndKeepsTellingItsPredicates() throws Exception
    {
        startModule(captu());
        // a file where the resources folder goes
        ResourcesProvider noResources = new CachingResourcesProvider(context, folder.newFile("captu-assets"), AssetConfigurations.forCaptureSystem());
        // The capture system is created on its own thread while waitFor keeps the main looper
        // running. The listener passed to create ignores its calls.
        FutureTask<FaceCaptureSystem> creating = new FutureTask<>(() -> FaceCaptureSystemFactory.create().create(noResources, module.getCamera(), (listener, handler) -> { }));
        new Thread(creating).start();
        waitFor("the capture system's failure", creating::isDone);
        try
        {
            creating.get();
            fail("a capture system without its resources");
        }
        catch (ExecutionException e)
        {
            // The ExecutionException wraps the failure from create, and that failure's own cause
            // is the IOException, two levels down.
            assertTrue(String.valueOf(e.getCause()), e.getCause().getCause() instanceof IOException);
        }

        // Each change of the predicates adds the set of met ones to events, which the last wait
        // looks through.
        module.addCapturePredicatesChangeListener((met, unmet, all) -> events.add(met));
        waitFor("ready to capture", () -> events.contains(CaptureSystem.State.READY_TO_CAPTURE));
        // the camera stops; the capture system stays and, after a collection, is handed a frame without a face
        module.detachView();
        // Only an object that is weakly held can be cleared by System.gc, so gc is called on every
        // round until a collection has happened.
        WeakReference<Object> collected = new WeakReference<>(new Object());
        waitFor("a collection", () ->
        {
            System.gc();
            return collected.get() == null;
        });
        module.getCaptureSystem().setFrameData(new CaptureCamera.Frame()
        {
            @Override
            public byte[] getData()
            {
                // An NV21 frame of 640 by 480 takes 640 * 480 * 3 / 2 = 460800 bytes: 307200 for
                // the luma plane plus half that for the interleaved chroma. Here every byte is
                // zero.
                return new byte[640 * 480 * 3 / 2];
            }

            @Override
            public int getWidth()
            {
                return 640;
            }

            @Override
            public int getHeight()
            {
                return 480;
            }

            @Override
            public int[] getStrides()
            {
                // Both the luma plane and the interleaved chroma plane use 640 bytes per row.
                return new int[] {640, 640};
            }

            @Override
            public int getFormat()
            {
                return ImageFormat.NV21;
            }
        });
        // The wait ends once any recorded set of met predicates lacks FACE_DETECTED.
        waitFor("the predicates without a face", () -> events.stream().anyMatch(
                e -> e instanceof Set && !((Set<?>) e).contains(FaceCaptureSystem.CapturePredicate.FACE_DETECTED)));
    }

    @Test
    public void modelIsBuiltAndShownFromAnExportAndRefusedFromAnEmptyFolder() throws Exception
    {
        // The model is built from a fresh export and must be ready within 20 s.
        FaceModel model = build(captureAndExport(new File(folder.getRoot(), "scan"))).get(20, TimeUnit.SECONDS);
        assertTrue(model.isQualityOK());

        FaceModelView modelView = new FaceModelView(activity, Robolectric.buildAttributeSet().build());
        // The renderer's states go into events. onResume starts the view's rendering before the
        // model is handed to it.
        modelView.addRendererStateChangeListener(events::add);
        activity.setContentView(modelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        modelView.onResume();
        modelView.setFaceModel(model);
        waitFor("the model shown", () -> events.contains(ModelRenderer.State.MODEL_SHOWN));

        try
        {
            // An empty folder makes get throw, and the callback also reports a BuildException,
            // which the catch waits for.
            build(folder.newFolder("empty")).get(20, TimeUnit.SECONDS);
            fail("a model from an empty folder");
        }
        catch (ExecutionException e)
        {
            waitFor("the build failure", () -> events.stream().anyMatch(ModelBuilder.BuildException.class::isInstance));
        }
    }

    @Test
    public void exportIntoAnUnwritableFolderFails() throws Exception
    {
        startModule(captu());
        runCapture();
        // A path below a regular file cannot be created as a folder, so the export reports a
        // CaptuException and never makes the folder.
        File underAFile = new File(folder.newFile("file"), "scan");
        module.exportCapture(underAFile, exportCallback());
        waitFor("the export failure", () -> events.stream().anyMatch(CaptuException.class::isInstance));
        assertFalse(underAFile.exists());
    }

    @Test
    public void profilingModuleSendsTheCameraProfile() throws Exception
    {
        // This test starts its own backend for the profiling upload and stops it in finally, even
        // when a wait fails.
        FakeBackend backend = FakeBackend.start();
        try
        {
            // a device has one; the profiler names the device by it
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7c0de1a2b3c4d5");
            startModule(Captu.with(context).register(FaceModel.class, FaceCaptureModuleFactory.create().addProfiling()).build());
            // The profile is sent as one POST and then one PUT under /devices/.
            waitFor("the camera profile", () -> backend.requestCount("POST /devices/") == 1);
            assertEquals(1, backend.requestCount("PUT /devices/"));
        }
        finally
        {
            backend.stop();
        }
    }

    @Test
    public void deviceStateReportsTheFreeDiskSpace()
    {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 400);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 300, 200);
        // registerStats takes the total, free and available block counts. The expected value is
        // the data directory's 200 available blocks, not its 300 free ones and not the external
        // storage's 400.
        assertEquals(Long.valueOf(200L * ShadowStatFs.BLOCK_SIZE), DeviceState.create(context).getFreeDisk());
    }

    @Test
    public void recordingHoldsTheFramesShownEndsWithoutMoreFramesAndACancelledOneLeavesNoFile() throws Exception
    {
        startModule(captu());
        int shortRecording = record(new File(folder.getRoot(), "short.mp4"), 1);
        int longRecording = record(new File(folder.getRoot(), "long.mp4"), 3);
        // A 1 s and then a 3 s recording must both hold samples, and the longer one must hold
        // more.
        assertTrue(shortRecording + " then " + longRecording + " samples", shortRecording > 0 && longRecording > shortRecording);

        File dropped = new File(folder.getRoot(), "dropped.mp4");
        // While a recording runs, its file is kept in the cache folder. Cancelling removes that
        // file and never creates the destination.
        Future<File> recording = view.recordVideo(dropped);
        waitFor("the recording's file", () -> recordingsInTheCache().length == 1);
        assertTrue(recording.cancel(true));
        waitFor("the recording's file removed", () -> recordingsInTheCache().length == 0);
        assertFalse(dropped.exists());

        // ended on the main thread, whose looper hands on the frames: the recorder has taken the last one by then
        File ended = new File(folder.getRoot(), "ended.mp4");
        recording = view.recordVideo(ended);
        waitFor("a recorded frame", () -> recordingsInTheCache().length == 1 && recordingsInTheCache()[0].length() > 0);
        // The sleep lets more frames be recorded before get ends the recording, which must hand
        // back the destination within 30 s.
        Thread.sleep(500);
        assertEquals(ended, recording.get(30, TimeUnit.SECONDS));
    }

    @Test
    public void aGetWaitingForTheRecordingToStartEndsWhenItIsCancelled() throws Exception
    {
        // This recording is never started, so get blocks. The WAITING state shows it is blocked
        // before cancel returns true and lets it end.
        Future<File> unstarted = FileMovingVideoRecorder.create(VideoRecorders.create(context), new File(folder.getRoot(), "unstarted.mp4"));
        FutureTask<File> waiting = new FutureTask<>(unstarted::get);
        Thread getter = new Thread(waiting);
        getter.start();
        waitFor("get waiting for the start", () -> getter.getState() == Thread.State.WAITING);
        assertTrue(unstarted.cancel(true));
        waitFor("the end of the wait", waiting::isDone);
    }

    /**
     * Records while frames arrive, then ends the recording from another thread while the main looper hands on the
     * frames, and answers the number of samples in the file.
     */
    private int record(File file, int seconds) throws Exception
    {
        Future<File> recording = view.recordVideo(file);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // waitFor is used as a timed wait so the main looper keeps handing on frames while the
        // recording runs.
        waitFor("the recording", () -> System.nanoTime() > end);
        // The recording is ended by get on another thread while waitFor keeps the main looper
        // running, which the recorder needs to finish.
        FutureTask<File> ended = new FutureTask<>(recording::get);
        new Thread(ended).start();
        waitFor("the end of the recording", ended::isDone);
        assertEquals(file, ended.get());
        // each sample holds the presentation time of its frame, the time the camera queued the frame the recorder
        // read from the texture
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        // The file is a row of 8-byte longs. For example, 24 bytes hold 3 samples.
        assertEquals(0, samples.remaining() % 8);
        // last starts at 1, so every time must be at least 1 and none may be lower than the one
        // before it.
        long last = 1;
        while (samples.hasRemaining())
        {
            long time = samples.getLong();
            assertTrue(time >= last);
            last = time;
        }
        return samples.capacity() / 8;
    }

    private File[] recordingsInTheCache()
    {
        return context.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4"));
    }

    /**
     * As GameFaceApplication makes it.
     */
    private Captu captu()
    {
        // One Captu registers both the capture module factory and the model builder factory under
        // FaceModel.
        return Captu.with(context)
                .register(FaceModel.class, FaceCaptureModuleFactory.create())
                .register(FaceModel.class, FaceModelBuilderFactory.create())
                .build();
    }

    private void startModule(Captu captu)
    {
        module = captu.getCaptureModule(FaceModel.class);
        // The listeners are added before the view is attached, so the first states and the preview
        // start are recorded.
        module.addCaptureSystemStateChangeListener(events::add);
        module.addStatusMessageChangeListener(events::add);
        module.addCameraStateChangeListener(new CaptureModule.CameraStateChangeListener()
        {
            @Override
            public void onOpened()
            {
            }

            @Override
            public void onPreviewStarted()
            {
                events.add("preview");
            }

            @Override
            public void onFailure(CaptureCameraException cameraException)
            {
                events.add(cameraException);
            }

            @Override
            public void onClosed()
            {
            }
        });
        // The capture view fills the activity. Attaching it to the module opens the camera, and
        // the wait ends once the preview has started.
        view = new SimpleFaceCaptureView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        module.attachView(view);
        waitFor("the camera preview", () -> events.contains("preview"));
    }

    private void runCapture()
    {
        // The && calls startCapture only once READY_TO_CAPTURE has been seen, and it is retried
        // every round until it returns true.
        waitFor("ready to capture", () -> events.contains(CaptureSystem.State.READY_TO_CAPTURE) && module.startCapture());
        waitFor("capture complete", () -> events.contains(CaptureSystem.State.CAPTURE_COMPLETE));
        // Finalising runs after the capture completes, and its callback adds the string that the
        // next wait looks for.
        module.finaliseCapture(() -> events.add("finalised"));
        waitFor("finalised", () -> events.contains("finalised"));
    }

    private File captureAndExport(File dir)
    {
        startModule(captu());
        runCapture();
        module.exportCapture(dir, exportCallback());
        // A successful export adds the folder itself, which contains matches by equality.
        waitFor("the export", () -> events.contains(dir));
        return dir;
    }

    private CaptureSystem.ExportCallback exportCallback()
    {
        return new CaptureSystem.ExportCallback()
        {
            @Override
            public void onSuccess(File exportDir)
            {
                events.add(exportDir);
            }

            @Override
            public void onFailure(CaptuException e)
            {
                events.add(e);
            }
        };
    }

    private Future<FaceModel> build(File dir)
    {
        ModelBuilder.BuildCallback<FaceModel> callback = new ModelBuilder.BuildCallback<FaceModel>()
        {
            @Override
            public void onSuccess(FaceModel model)
            {
                events.add(model);
            }

            @Override
            public void onFailure(ModelBuilder.BuildException e)
            {
                events.add(e);
            }

            @Override
            public void onCancel(ModelBuilder.BuildException e)
            {
                events.add(e);
            }
        };
        // the builder holds its callback weakly
        events.add(callback);
        // Each build gets a new Captu, and get on the returned Future gives the model or throws
        // the build failure.
        return captu().getModelBuilder(FaceModel.class, dir).setBuildCallback(callback).build();
    }

    /**
     * Frames and GL calls come from real threads; the main looper runs the callbacks they post.
     */
    private static void waitFor(String what, BooleanSupplier condition)
    {
        // The deadline is 30 s of real time, measured with nanoTime, so it is not affected by
        // changes to the wall clock.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean())
        {
            if (System.nanoTime() > deadline)
            {
                fail("Timed out waiting for " + what);
            }
            // Each round runs 10 ms of main-looper time, which delivers callbacks posted by the
            // worker threads, then sleeps 10 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt is turned into an AssertionError because waitFor declares no
                // checked exception.
                throw new AssertionError(e);
            }
        }
    }
}
