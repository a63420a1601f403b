/*
 * Adapts a FocusCamera's preview frames to the CaptureCamera frame-listener interface, converting
 * each frame with FocusMapper and delivering it on the given handler.
 */
package com.taldarex.captu;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.taldarex.android.focus.FocusCamera;

import java.lang.ref.WeakReference;

final class FocusCameraFrameProducer implements CaptureCamera.FrameProducer {
    @NonNull
    private final WeakReference<FocusCamera> cameraWeakRef;

    public FocusCameraFrameProducer(FocusCamera camera) {
        cameraWeakRef = new WeakReference<>(camera);
    }

    /**
     * The camera is held only weakly; once it has been collected, no listener is registered.
     */
    @Override
    public void setFrameListener(@NonNull final FrameListener listener, Handler handler) {
        FocusCamera camera = cameraWeakRef.get();
        if (camera == null) {
            return;
        }

        camera.setPreviewFrameListener(new FocusCamera.PreviewFrameListener() {
            @Override
            public void onPreviewFrame(@NonNull FocusCamera.PreviewFrame previewFrame) {
                listener.onFrame(FocusMapper.from(previewFrame));
            }
        }, handler);
    }
}
