/*
 * Builds face capture modules. create wires a Focus-backed camera manager for the requested
 * facing, a resources provider caching assets in a "captu-assets" folder under the app cache
 * directory, and a new capture system into a DefaultFaceCaptureModule, passing the listener
 * Handler along. addProfiling returns a factory that wraps each module this factory produces in
 * ProfilingFaceCaptureModule.
 */
package com.taldarex.captu;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.taldarex.android.focus.Focus;
import com.taldarex.android.focus.FocusCameraException;

import java.io.File;

public final class FaceCaptureModuleFactory implements CaptureModule.Factory<FaceCaptureModule> {
    private FaceCaptureModuleFactory() {
    }

    @NonNull
    public static FaceCaptureModuleFactory create() {
        return new FaceCaptureModuleFactory();
    }

    @NonNull
    public static CaptureModule.Factory<FaceCaptureModule> addProfiling(
            final FaceCaptureModuleFactory factory) {
        // Each create call builds a fresh module through the wrapped factory and then wraps it, so
        // profiling adds no caching of modules.
        return new CaptureModule.Factory<FaceCaptureModule>() {
            @Override
            public FaceCaptureModule create(@NonNull Context context,
                                            @NonNull CaptureCamera.Facing desiredFacing, @NonNull Handler listenerHandler) {
                return new ProfilingFaceCaptureModule(context,
                        factory.create(context, desiredFacing, listenerHandler));
            }
        };
    }

    @Override
    @NonNull
    public FaceCaptureModule create(@NonNull Context context,
                                    @NonNull CaptureCamera.Facing desiredFacing, @NonNull Handler listenerHandler) {
        try {
            FocusCaptureCameraManager cameraManager = new FocusCaptureCameraManager(context,
                    Focus.get(context), desiredFacing);
            CachingResourcesProvider resourcesProvider = new CachingResourcesProvider(context,
                    new File(context.getCacheDir(), "captu-assets"),
                    AssetConfigurations.forCaptureSystem());
            return new DefaultFaceCaptureModule(cameraManager, listenerHandler,
                    FaceCaptureSystemFactory.create(), resourcesProvider);
        } catch (FocusCameraException e) {
            // The checked FocusCameraException from camera setup is rethrown unchecked, so create
            // keeps the Factory signature and never returns null.
            throw new RuntimeException("Could not initialise a Focus camera manger", e);
        }
    }

    public CaptureModule.Factory<FaceCaptureModule> addProfiling() {
        return addProfiling(this);
    }
}
