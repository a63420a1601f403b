/*
 * Records GL texture frames into a temporary .mp4 file in the cache directory on an executor
 * thread. start builds a Recorder, which owns the encoder and a recordable EGL context, wraps it
 * in a RecorderTask future and submits it. The caller then feeds frames and shared-context changes
 * through the returned Session. Frames pass through a 16-slot queue and contexts through a single
 * pending slot, and the recording loop reads both between frames. Calling get stops the loop,
 * finalizes the file and yields it, while cancel stops the loop and deletes the file.
 */
package com.taldarex.captu;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class DiskVideoRecorder implements VideoRecorder {
  /**
   * Filled with a random UUID, so each session writes its own file.
   */
  private static final String TMP_FILE_FORMAT = "%s.mp4";
  @NonNull private final ExecutorService executorService;
  @NonNull private final File cacheDir;

  public DiskVideoRecorder(@NonNull ExecutorService executorService, @NonNull File cacheDir) {
    Check.notNull(executorService, "executorService");
    Check.notNull(cacheDir, "cacheDir");
    this.executorService = executorService;
    this.cacheDir = cacheDir;
  }

  @Override public Session start(@NonNull Configuration configuration) {
    Check.notNull(configuration, "configuration");

    File tmpFile = new File(cacheDir, createTemporaryFileName());
    Recorder recorder = new Recorder(configuration, tmpFile);
    RecorderTask task = new RecorderTask(recorder, tmpFile);
    // Recording starts on an executor thread, and the task itself is the Session handed back.
    executorService.execute(task);
    return task;
  }

  @NonNull private static String createTemporaryFileName() {
    return String.format(Locale.getDefault(), TMP_FILE_FORMAT, UUID.randomUUID());
  }

  private static class Recorder implements Runnable {
    private final Configuration configuration;
    /**
     * When 16 frames are already waiting, offer in frameAvailable drops the new one.
     */
    private final BlockingQueue<TextureFrame> frames = new ArrayBlockingQueue<>(16);
    /**
     * Holds only the newest pending context. getAndSet in run consumes it, so two updates between
     * checks apply only the later one.
     */
    private final AtomicReference<EGLContext> eglContextRef = new AtomicReference<>();
    private final float[] tmpMatrix = new float[16];
    private final File bufferFile;

    private volatile boolean canceled;
    /**
     * Starts true, so a run that ends without stop(), for example when prepareEncoder throws,
     * deletes its partial file. stop() sets it false to keep the file.
     */
    private volatile boolean clean = true;
    private DiskVideoEncoder videoEncoder;
    private FullFrameRect fullScreen;
    private WindowSurface inputWindowSurface;
    private EGLCore eglCore;

    public Recorder(Configuration configuration, File bufferFile) {
      this.configuration = configuration;
      this.bufferFile = bufferFile;
    }

    @Override public void run() {
      boolean interrupted = false;
      try {
        prepareEncoder(configuration);

        // Both stop and cancel set canceled. Only the clean flag tells them apart.
        while (!canceled && !interrupted) {
          // Context switches are handled between frames, before the next poll.
          EGLContext sharedContext = eglContextRef.getAndSet(null);
          if (sharedContext != null) {
            handleUpdateSharedContext(sharedContext);
          }

          try {
            // Waits at most 100 ms for a frame, so a stop or cancel is seen when no more frames
            // arrive.
            TextureFrame frame = frames.poll(100, TimeUnit.MILLISECONDS);
            if (frame != null) {
              handleFrameAvailable(frame);
            }
          } catch (InterruptedException e) {
            // The interrupt ends the loop and is remembered rather than rethrown, so cleanup still
            // runs. The status is restored in finally.
            interrupted = true;
          }
        }
      } finally {
        // Runs on every exit path, including a failed prepareEncoder, because each resource is
        // checked for null before it is released.
        releaseEncoder();
        if (clean) {
          cleanBufferFile();
        }
        if (interrupted) {
          // Restores the interrupt status swallowed in the loop.
          Thread.currentThread().interrupt();
        }
      }
    }

    public void updateSharedContext(EGLContext sharedContext) {
      eglContextRef.set(sharedContext);
    }

    public void frameAvailable(TextureFrame frame) {
      // Called from the producer's thread. It never blocks and returns without error when the
      // queue is full.
      frames.offer(frame);
    }

    public void cancel() {
      stop(true);
    }

    public void stop() {
      stop(false);
    }

    private void stop(boolean clean) {
      canceled = true;
      this.clean = clean;
    }

    private void handleFrameAvailable(TextureFrame frame) {
      SurfaceTexture surfaceTexture = frame.getSurfaceTexture();
      surfaceTexture.getTransformMatrix(tmpMatrix);
      long timestamp = surfaceTexture.getTimestamp();

      if (timestamp == 0) {
        // Frames without a timestamp are skipped.
        Timber.w("got SurfaceTexture with timestamp of zero");
        return;
      }

      // Drain pending encoder output before submitting the next frame.
      videoEncoder.drainEncoder(false);
      // Draws the texture with its transform into the encoder's input surface. The timestamp is
      // set before swapBuffers so the submitted frame carries it.
      fullScreen.drawFrame(frame.getTextureId(), tmpMatrix);
      inputWindowSurface.setPresentationTime(timestamp);
      inputWindowSurface.swapBuffers();
    }

    private void handleUpdateSharedContext(EGLContext sharedContext) {
      // Release the EGLSurface and EGLContext.
      inputWindowSurface.releaseEglSurface();
      fullScreen.release(false);
      eglCore.release();

      // Create a new recordable EGLContext and recreate the window surface.
      eglCore = new EGLCore(sharedContext, EGLCore.FLAG_RECORDABLE);
      // The same WindowSurface object, still backed by the encoder's input Surface, is attached to
      // the new core.
      inputWindowSurface.recreate(eglCore);
      inputWindowSurface.makeCurrent();

      // Create new programs and such for the new context.
      fullScreen = new FullFrameRect(
          new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
    }

    private void prepareEncoder(Configuration configuration) {
      try {
        videoEncoder = new DiskVideoEncoder(configuration.getWidth(), configuration.getHeight(),
            configuration.getBitRate(), configuration.getFrameRate(), bufferFile);
      } catch (IOException e) {
        // The failure escapes run, so the future completes exceptionally and get throws
        // ExecutionException. clean is still true, so finally deletes the file.
        throw new RuntimeException(e);
      }
      // Recordable EGL context shared with the configured one.
      eglCore = new EGLCore(configuration.getEglContext(), EGLCore.FLAG_RECORDABLE);
      inputWindowSurface = new WindowSurface(eglCore, videoEncoder.getInputSurface(), true);
      inputWindowSurface.makeCurrent();

      fullScreen = new FullFrameRect(
          new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
    }

    private void releaseEncoder() {
      if (videoEncoder != null) {
        // Sends end-of-stream and drains until the encoder reports it before release stops the
        // muxer, so frames still inside the encoder reach the file.
        videoEncoder.drainEncoder(true);
        videoEncoder.release();
        videoEncoder = null;
      }
      if (inputWindowSurface != null) {
        inputWindowSurface.release();
        inputWindowSurface = null;
      }
      if (fullScreen != null) {
        fullScreen.release(false);
        fullScreen = null;
      }
      // The EGL core goes last, after the surface and program that were created on it. Each field
      // is nulled, so a second call does nothing.
      if (eglCore != null) {
        eglCore.release();
        eglCore = null;
      }
    }

    private void cleanBufferFile() {
      Timber.v("cleanBufferFile(), file=%s", bufferFile);
      // A failed delete is only logged.
      if (!bufferFile.delete()) {
        Timber.w("failed to delete bufferFile, file=%s", bufferFile);
      }
    }
  }

  private static class RecorderTask extends FutureTask<File> implements Session {
    private final Recorder recorder;

    public RecorderTask(Recorder recorder, File tmpFile) {
      // Completes with tmpFile as its result when run returns normally.
      super(recorder, tmpFile);
      this.recorder = recorder;
    }

    @Override public void updateSharedContext(@NonNull EGLContext sharedContext) {
      recorder.updateSharedContext(sharedContext);
    }

    @Override public void frameAvailable(@NonNull TextureFrame frame) {
      recorder.frameAvailable(frame);
    }

    @Override public File get() throws InterruptedException, ExecutionException {
      // Stops the loop first, so calling get is what ends a recording. Otherwise the loop ends
      // only on cancel or interrupt.
      recorder.stop();
      return super.get();
    }

    @Override public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException,
        ExecutionException, TimeoutException {
      recorder.stop();
      return super.get(timeout, unit);
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) {
      // Marks the recorder to delete its file before the future is cancelled. With
      // mayInterruptIfRunning, the interrupt also ends the loop's poll wait.
      recorder.cancel();
      return super.cancel(mayInterruptIfRunning);
    }
  }
}
