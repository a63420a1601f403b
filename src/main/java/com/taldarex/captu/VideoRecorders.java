/*
 * Chooses the recorder for the running platform version. On API 18 (JELLY_BEAN_MR2) and above,
 * each call builds a new DiskVideoRecorder that runs on the worker executor and uses the app cache
 * directory. Below that, every caller shares one stub recorder whose sessions drop all frames,
 * report themselves done and cancelled at once, and never return a file.
 */
package com.taldarex.captu;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/* package */ final class VideoRecorders {

    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final VideoRecorder LEGACY = new LegacyVideoRecorder();

    /**
     * Throws so that not even reflection can create an instance.
     */
    private VideoRecorders() {
        throw new AssertionError("No instances");
    }

    public static VideoRecorder create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new DiskVideoRecorder(Executors.workerExecutor(), context.getCacheDir());
        } else {
            return LEGACY;
        }
    }

    private static final class LegacyVideoRecorder implements VideoRecorder {

        private static final String ERROR_MESSAGE = "Video recording is not supported on API < 18";

        @Override
        public VideoRecorder.Session start(@NonNull VideoRecorder.Configuration config) {

            // Done and cancelled from the start, so a caller that checks isDone sees the session
            // as finished at once.
            return new VideoRecorder.Session() {

                @Override
                public void frameAvailable(@NonNull TextureFrame textureFrame) {
                }

                @Override
                public void updateSharedContext(@NonNull EGLContext eglContext) {
                }

                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return true;
                }

                @Override
                public boolean isCancelled() {
                    return true;
                }

                @Override
                public boolean isDone() {
                    return true;
                }

                @Override
                public File get() throws InterruptedException, ExecutionException {
                    // No file is ever produced; both get methods throw with the unsupported-API
                    // message.
                    throw new CaptuException(ERROR_MESSAGE);
                }

                @Override
                public File get(long timeout, @NonNull TimeUnit timeUnit)
                        throws InterruptedException, ExecutionException, TimeoutException {
                    throw new CaptuException(ERROR_MESSAGE);
                }
            };
        }
    }
}
