/*
 * Stand-in for the Focus camera library's entry point (the library and a camera device are not
 * available to the build or under Robolectric). It simulates a device with one front and one back
 * camera; each can be opened once at a time. See FocusCamera for what an open camera delivers.
 */
package com.taldarex.android.focus;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.EnumSet;
import java.util.Set;

public final class Focus {
    private static final Set<FocusCamera.Facing> DEVICE_CAMERAS =
            EnumSet.of(FocusCamera.Facing.FRONT, FocusCamera.Facing.BACK);

    private static Focus instance;

    /**
     * Cameras currently open, guarded by this.
     */
    private final Set<FocusCamera.Facing> openCameras = EnumSet.noneOf(FocusCamera.Facing.class);

    private Focus() {
    }

    /**
     * @return the process-wide camera service
     * @throws FocusCameraException without a context to reach the camera service
     */
    @NonNull
    public static synchronized Focus get(Context context) throws FocusCameraException {
        if (context == null) {
            throw new FocusCameraException("No context to reach the camera service");
        }
        if (instance == null) {
            instance = new Focus();
        }
        return instance;
    }

    public boolean hasCameraFacing(FocusCamera.Facing facing) {
        return DEVICE_CAMERAS.contains(facing);
    }

    /**
     * Opens the camera with the given facing. The callback is called on the handler: with
     * onCameraOpened, or with onFailure if the device has no such camera or it is already open.
     *
     * @param desiredSize the preview size wanted; the nearest supported one is used
     */
    public void open(@NonNull final FocusCamera.Facing facing, @NonNull Size desiredSize,
                     @NonNull final FocusCamera.OpenCallback callback, @NonNull Handler handler) {
        final FocusCamera camera;
        synchronized (this) {
            if (!hasCameraFacing(facing) || openCameras.contains(facing)) {
                handler.post(callback::onFailure);
                return;
            }
            openCameras.add(facing);
            camera = new FocusCamera(this, facing, FocusCamera.nearestPreviewSize(desiredSize),
                    handler);
        }
        handler.post(() -> callback.onCameraOpened(camera));
    }

    synchronized void onCameraClosed(@NonNull FocusCamera.Facing facing) {
        openCameras.remove(facing);
    }
}
