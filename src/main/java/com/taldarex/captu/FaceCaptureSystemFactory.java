/*
 * Stateless factory that builds a new DefaultFaceCaptureSystem from the resources provider, camera
 * and frame producer it is given. The no-argument create() returns a new factory each time.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

final class FaceCaptureSystemFactory implements CaptureSystem.Factory<FaceCaptureSystem> {
    private FaceCaptureSystemFactory() {
    }

    @NonNull
    public static FaceCaptureSystemFactory create() {
        return new FaceCaptureSystemFactory();
    }

    @NonNull
    @Override
    public FaceCaptureSystem create(@NonNull ResourcesProvider resourcesProvider,
            @NonNull CaptureCamera camera, @NonNull CaptureCamera.FrameProducer frameProducer) {
        return new DefaultFaceCaptureSystem(resourcesProvider, camera, frameProducer);
    }
}
