/*
 * Wraps a VideoRecorder so that its recording ends up at a chosen destination file. start
 * delegates to the wrapped recorder and hands the resulting session to a SessionFileWaiter, the
 * Callable behind this FutureTask. Frames and shared contexts are forwarded to that session while
 * it is held. get runs the task: it waits for start, then for the inner session's file, and moves
 * that file to the destination, after which the session is cleared.
 */
package com.taldarex.captu;

import android.opengl.EGLContext;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;

final class FileMovingVideoRecorder extends FutureTask<File> implements VideoRecorder, VideoRecorder.Session {
    private final VideoRecorder videoRecorder;
    private final SessionFileWaiter sessionFileWaiter;

    public static FileMovingVideoRecorder create(VideoRecorder videoRecorder, File dstFile) {
        return new FileMovingVideoRecorder(videoRecorder, new SessionFileWaiter(dstFile));
    }

    private FileMovingVideoRecorder(VideoRecorder videoRecorder, SessionFileWaiter sessionFileWaiter) {
        super(sessionFileWaiter);
        this.videoRecorder = videoRecorder;
        this.sessionFileWaiter = sessionFileWaiter;
    }

    /**
     * Returns this wrapper rather than the inner session, so the caller's frame calls and get go
     * through the file move.
     */
    @Override
    public Session start(@NonNull Configuration configuration) {
        Session session = videoRecorder.start(configuration);
        sessionFileWaiter.setSession(session);
        return this;
    }

    /**
     * True from start until the file move finishes, because call clears the session in its finally
     * block.
     */
    public boolean hasStarted() {
        return sessionFileWaiter.getSession() != null;
    }

    @Override
    public void updateSharedContext(@NonNull EGLContext context) {
        Session session = sessionFileWaiter.getSession();
        if (session != null) {
            session.updateSharedContext(context);
        }
    }

    @Override
    public void frameAvailable(@NonNull TextureFrame frame) {
        Session session = sessionFileWaiter.getSession();
        if (session != null) {
            session.frameAvailable(frame);
        }
    }

    /**
     * FutureTask.run executes the callable only once, on the thread of the first get; a repeat
     * get, or one made while another thread is running it, just waits for the stored result.
     */
    @Override
    public File get() throws InterruptedException, ExecutionException {
        run();
        return super.get();
    }

    /**
     * The timeout is stored before run so the waiter passes it on to the inner session's get.
     */
    @Override
    public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        sessionFileWaiter.setTimeout(timeout, unit);
        run();
        return super.get(timeout, unit);
    }

    /**
     * The inner session is cancelled first; super.cancel then marks this task cancelled and, with
     * mayInterruptIfRunning, interrupts the thread inside run, which is a caller of get.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Session session = sessionFileWaiter.getSession();
        if (session != null) {
            session.cancel(mayInterruptIfRunning);
        }
        return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Callable that waits until the current session is ready and then moves the raw session file to the destination file.
     */
    private static class SessionFileWaiter implements Callable<File> {
        private final Object lock = new Object();
        private Session session;
        private boolean ready;
        private final File dstFile;
        private long timeout;
        private TimeUnit timeOutUnit;

        public SessionFileWaiter(File dstFile) {
            this.dstFile = dstFile;
        }

        public Session getSession() {
            synchronized (lock) {
                return session;
            }
        }

        public void setSession(Session session) {
            synchronized (lock) {
                this.session = session;
                // The ready flag keeps a session set before the waiter starts waiting from being
                // missed, since a notify with no waiter is lost.
                ready = true;
                lock.notify();
            }
        }

        public void setTimeout(long timeout, @NonNull TimeUnit unit) {
            synchronized (lock) {
                this.timeout = timeout;
                this.timeOutUnit = unit;
            }
        }

        @Override
        public File call() throws Exception {
            try {
                waitUntilReady();

                // timeout stays 0 unless the timed get was used, so get(5, SECONDS) waits at most
                // 5 seconds here while plain get waits without limit.
                File srcFile = timeout > 0 ? session.get(timeout, timeOutUnit) : session.get();

                // commons-io moveFile fails when the destination already exists, so any earlier
                // file there is removed first.
                FileUtils.deleteQuietly(dstFile);
                FileUtils.moveFile(srcFile, dstFile);
                return dstFile;
            } finally {
                synchronized (lock) {
                    session = null;
                }
            }
        }

        private void waitUntilReady() throws InterruptedException {
            synchronized (lock) {
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the wait ends, failing the call, as
                        // the restored flag would wake every later wait at once.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        }
    }
}
