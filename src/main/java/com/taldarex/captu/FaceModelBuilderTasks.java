/*
 * Static factories that pick the build task for a face model source. A capture system yields a
 * task that builds from its native bridge, and a directory yields a task that builds from files on
 * disk. Each build step converts the resulting FaceModelBridge into a FaceModel through
 * NativeBridgeMapper.from.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

final class FaceModelBuilderTasks {
    private FaceModelBuilderTasks() {
        throw new AssertionError("No instances");
    }

    @NonNull
    static FaceModelBuilderTask from(@NonNull final CaptureSystem<FaceModel> system) {
        // Check.instanceOf throws for any other CaptureSystem, because only
        // DefaultFaceCaptureSystem provides the getBridge() this task needs.
        Check.instanceOf(DefaultFaceCaptureSystem.class, system, "Unsupported capture system");
        return new BuildFaceModelFromSystemTask(((DefaultFaceCaptureSystem) system)
                .getBridge());
    }

    @NonNull
    static FaceModelBuilderTask from(@NonNull final File dir) {
        Check.notNull(dir, "dir");
        return new BuildFaceModelFromDirTask(dir);
    }

    private static class BuildFaceModelFromSystemTask extends FaceModelBuilderTask {
        private final FaceCaptureSystemBridge system;

        public BuildFaceModelFromSystemTask(FaceCaptureSystemBridge system) {
            this.system = system;
        }

        @Override
        protected FaceModel build(FaceModelBuilderBridge builder) throws Exception {
            Timber.d("Starting FaceModelBuilder for: %s", system);
            return NativeBridgeMapper.from(builder.buildPreviewModel(system));
        }
    }

    private static class BuildFaceModelFromDirTask extends FaceModelBuilderTask {
        private final File inputDir;

        public BuildFaceModelFromDirTask(File inputDir) {
            this.inputDir = inputDir;
        }

        @Override
        protected FaceModel build(FaceModelBuilderBridge builder) throws Exception {
            // Checked when the task runs, not when it is created, so a directory that appears
            // later still builds. A missing or unreadable directory fails the task with an
            // IOException.
            if (inputDir.exists() && inputDir.canRead()) {
                Timber.d("Starting FaceModelBuilder at: %s", inputDir);
                return NativeBridgeMapper.from(builder.buildPreviewModel(inputDir));
            } else {
                throw new IOException("Supplied inputDir " + inputDir
                        + " must be accessible");
            }
        }
    }
}
