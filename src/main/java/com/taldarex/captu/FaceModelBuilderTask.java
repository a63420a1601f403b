/*
 * Runs one face-model build as a cancellable task and leaves the build step to subclasses. call()
 * runs the inner callable through GLUtils.asOffscreen, and the callable creates a fresh native
 * builder, calls build, then closes the builder. cancel() and the callable share builder and
 * cancelled under the task's monitor. newTaskFor routes FutureTask cancellation into cancel(), so
 * the native build is asked to stop as well.
 */
package com.taldarex.captu;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import timber.log.Timber;

abstract class FaceModelBuilderTask implements CancellableTask<FaceModel> {
    private static final String[] BUILDER_REQUIRED_GL_EXT = new String[]{};
    private final Callable<FaceModel> task = new Callable<FaceModel>() {
        @Override
        public FaceModel call() throws Exception {
            GLUtils.checkExtensions(BUILDER_REQUIRED_GL_EXT);
            // Reset on each run, so a cancel from an earlier run does not make this run discard
            // its model.
            cancelled = false;
            FaceModel generatedModel = null;
            try {
                builder = FaceModelBuilderBridge.create();
                generatedModel = build(builder);
            } finally {
                // Closed and cleared even when the build throws, under the lock cancel() holds, so
                // cancel() never reaches a closed builder. After this point cancel() only logs a
                // warning.
                synchronized (FaceModelBuilderTask.this) {
                    if (builder != null) {
                        builder.close();
                        builder = null;
                    }
                }
            }
            // release a model that was built after cancellation was requested
            if (cancelled && generatedModel != null) {
                generatedModel.close();
            }
            return generatedModel;
        }
    };
    /**
     * Volatile because the build thread and a cancelling thread both read and write these fields.
     */
    private volatile boolean cancelled;
    private volatile FaceModelBuilderBridge builder;

    @Override
    public final FaceModel call() throws Exception {
        return GLUtils.asOffscreen(task).call();
    }

    @Override
    public synchronized void cancel() {
        // Synchronized with the cleanup block, so builder here is either live or null. A cancel
        // that arrives before the builder is created, or after it is cleared, only logs.
        if (builder != null) {
            Timber.d("Attempting to cancel %s", builder);
            builder.requestCancelCurrentBuild();
            cancelled = true;
        } else {
            Timber.w("No builder set to cancel");
        }
    }

    @Override
    public RunnableFuture<FaceModel> newTaskFor() {
        return new FutureTask<FaceModel>(this) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                // The standard FutureTask cancel runs whether or not the native cancel throws.
                try {
                    FaceModelBuilderTask.this.cancel();
                } catch (Throwable e) {
                    return super.cancel(mayInterruptIfRunning);
                }
                return super.cancel(mayInterruptIfRunning);
            }
        };
    }

    protected abstract FaceModel build(FaceModelBuilderBridge builder) throws Exception;
}
