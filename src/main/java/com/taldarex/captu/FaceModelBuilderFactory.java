/*
 * Public entry point for face model building. Each create call wraps a build task, made from a
 * directory or from a capture system, in a CachingModelBuilder that runs on the shared worker
 * executor.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.io.File;

import net.sf.qualitycheck.Check;

public final class FaceModelBuilderFactory implements
        ModelBuilder.Factory<FaceModel, ModelBuilder<FaceModel>> {
    private FaceModelBuilderFactory() {
    }

    @NonNull
    public static FaceModelBuilderFactory create() {
        return new FaceModelBuilderFactory();
    }

    @Override
    @NonNull
    public ModelBuilder<FaceModel> create(@NonNull File inputDir) {
        Check.notNull(inputDir, "inputDir");
        return new CachingModelBuilder<>(FaceModelBuilderTasks.from(inputDir), Executors.workerExecutor());
    }

    @NonNull
    @Override
    public ModelBuilder<FaceModel> create(@NonNull CaptureSystem<FaceModel> captureSystem) {
        Check.notNull(captureSystem, "system");
        return new CachingModelBuilder<>(FaceModelBuilderTasks.from(captureSystem), Executors.workerExecutor());
    }
}
