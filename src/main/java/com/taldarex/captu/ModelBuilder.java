/*
 * Declares how a model is built in the background: a Factory makes a builder from either an input
 * directory or a CaptureSystem, the caller may set a BuildCallback, and build() starts the work
 * and returns a Future. The callback reports success, failure or cancellation, and the last two
 * carry a BuildException wrapping the cause.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.concurrent.Future;

/**
 * Builds a model, from exported capture files or from a live capture system.
 *
 * @param <M> Model type
 */
public interface ModelBuilder<M extends Model> {

    /**
     * Sets the callback that hears the outcome of {@link #build()}.
     *
     * @return this builder
     */
    @NonNull
    ModelBuilder<M> setBuildCallback(@Nullable BuildCallback<M> callback);

    /**
     * Starts the build in the background.
     *
     * @return the future model
     */
    Future<M> build();

    /**
     * Creates builders for one model type.
     *
     * @param <M> Model type
     * @param <B> ModelBuilder type
     */
    interface Factory<M extends Model, B extends ModelBuilder<M>> {
        /**
         * Builds from capture files already exported into inputDir.
         */
        @NonNull
        B create(@NonNull File inputDir);

        /**
         * Builds from a capture system of the same model type.
         */
        @NonNull
        B create(@NonNull CaptureSystem<M> captureSystem);
    }

    /**
     * Outcome of a build. It is called on the thread that ran the build.
     */
    interface BuildCallback<M extends Model> {
        void onSuccess(M model);

        void onFailure(BuildException e);

        void onCancel(BuildException e);
    }

    /**
     * Wraps the cause of a failed or cancelled build.
     */
    class BuildException extends CaptuException {
        private static final long serialVersionUID = 2807129651093764419L;

        /**
         * Keeps the original throwable as the cause.
         */
        public BuildException(Throwable throwable) {
            super(throwable);
        }
    }
}
