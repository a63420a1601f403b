/*
 * Manages one FocusCamera for capture: opening it for the chosen facing, starting its preview into
 * a SurfaceTexture, closing it and reporting each step to an optional state listener. Opening is
 * asynchronous; Focus calls back on a main-looper handler, and onCameraOpened sizes the texture
 * buffer and then starts the preview. A one-permit semaphore serializes open and close: an open
 * keeps the permit until a preview or failure callback returns it, so a close waits for an open in
 * progress. The camera field stays null until onCameraOpened, and most calls do nothing or fail
 * while it is null.
 */
package com.taldarex.captu;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldarex.android.focus.Focus;
import com.taldarex.android.focus.FocusCamera;
import com.taldarex.android.focus.Size;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.sf.qualitycheck.Check;

import timber.log.Timber;

final class FocusCaptureCameraManager implements CaptureCameraManager {
    /**
     * Bounds, in milliseconds, how long both open and close wait for the semaphore before
     * throwing.
     */
    private static final int CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS = 2500;

    /* Preferred camera preview sizes for the front and the back camera. */
    private final static Size PREFERRED_CAMERA_SIZE_FRONT = new Size(1280, 960);
    private final static Size PREFERRED_CAMERA_SIZE_BACK = new Size(1920, 1440);

    private final Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * Guards previewTexture, which openCamera writes on its caller's thread and
     * resetDefaultBufferSize reads in the open callback.
     */
    private final Object lock = new Object();

    private final Context context;
    private final Focus focus;
    @Nullable
    private CaptureModule.CameraStateChangeListener cameraStateChangeListener;
    @Nullable
    private FocusCamera camera;
    private SurfaceTexture previewTexture;
    private int previewBufferWidth;
    private int previewBufferHeight;
    private Handler cameraHandler;
    @NonNull
    private CaptureCamera.Facing cameraFacing;

    public FocusCaptureCameraManager(@NonNull Context context, @NonNull Focus focus, @NonNull CaptureCamera.Facing cameraFacing) {
        this.context = context.getApplicationContext();
        this.focus = focus;
        // Open callbacks are delivered on the main thread through this handler.
        this.cameraHandler = new Handler(Looper.getMainLooper());
        this.cameraFacing = cameraFacing;
    }

    @Nullable
    @Override
    public CaptureCamera getCamera() {
        // Builds a new CaptureCamera wrapper on each call; returns null until onCameraOpened has
        // stored the camera.
        return camera != null ? FocusMapper.from(context, camera, getPreferredCameraSize()) : null;
    }

    @Nullable
    @Override
    public CaptureCamera.FrameProducer getCameraFrameProducer() {
        return camera != null ? new FocusCameraFrameProducer(camera) : null;
    }

    @NonNull
    @Override
    public CaptureCamera.Facing getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Returns true only when the facing changes while a camera is open, which is then closed and
     * reopened; with no camera the new facing is just stored for the next openCamera.
     */
    @Override
    public boolean setCameraFacing(@NonNull CaptureCamera.Facing facing) {
        Check.notNull(facing, "facing");
        if (!facing.equals(cameraFacing)) {
            cameraFacing = facing;
            if (camera != null) {
                closeCamera();
                openCameraAndStartPreview();
                return true;
            }
        }

        return false;
    }

    @Override
    public void lockSettings(boolean lock) {
        // Check.notNull throws when no camera is open; otherwise the same flag locks or unlocks
        // both auto exposure and auto white balance.
        checkCameraReady();
        camera.setAutoExposureLock(lock);
        camera.setAutoWhiteBalanceLock(lock);
    }

    @Override
    public void triggerFocusAndMeterAtPoint(@NonNull PointF point) {
        if (camera == null) {
            return;
        }

        camera.triggerFocusAndMeterAtPoint(point.x, point.y);
    }

    @Override
    public void openCamera(SurfaceTexture texture) {
        synchronized (lock) {
            this.previewTexture = texture;
        }
        // Closing first clears the field, so the following open does not take its already-open
        // branch.
        closeCamera();
        openCameraAndStartPreview();
    }

    @Override
    public void setCameraStateChangeListener(@Nullable CaptureModule.CameraStateChangeListener cameraStateChangeListener) {
        this.cameraStateChangeListener = cameraStateChangeListener;
    }

    /**
     * Opens the camera and starts a preview.
     */
    private void openCameraAndStartPreview() {
        try {
            // When this method goes on to focus.open, the permit stays taken after it returns and
            // is given back by one of the callbacks below.
            if (!cameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to acquire camera-open lock.");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting to acquire camera-open lock.", e);
        }

        // Every early return releases the permit itself, because no callback will run to do it.
        if (camera != null) {
            Timber.d("Camera already open, not re-opening.");
            cameraOpenCloseLock.release();
            return;
        }

        final FocusCamera.Facing facing = FocusMapper.from(cameraFacing);
        if (!focus.hasCameraFacing(facing)) {
            Timber.d("Camera facing %s not available, aborting open.", cameraFacing);
            cameraOpenCloseLock.release();
            notifyCameraFailed(CaptureCameraException.whenCameraNotAvailable());
            return;
        }

        focus.open(facing, getPreferredCameraSize(), new FocusCamera.OpenCallback() {
            @Override
            public void onFailure() {
                Timber.e("Could not open camera.");
                camera = null;
                cameraOpenCloseLock.release();
                notifyCameraFailed(CaptureCameraException.whenCameraFailsToOpen());
            }

            @Override
            public void onCameraClosed() {
                camera = null;
                // The open holds the permit only until the preview callbacks release it, so a
                // camera closed after that releases none.
                if (cameraOpenCloseLock.availablePermits() == 0) {
                    cameraOpenCloseLock.release();
                }
                notifyCameraClosed();
            }

            @Override
            public void onCameraOpened(FocusCamera camera) {
                Timber.d("onCameraOpened(%s)", camera);
                FocusCaptureCameraManager.this.camera = camera;
                // The preview size is picked first, the texture's buffer is resized to it, and
                // only then is the preview started into that texture.
                updatePreviewBufferDimension();
                resetDefaultBufferSize();
                startPreview();
                notifyCameraOpened();
            }
        }, cameraHandler);
    }

    /**
     * Runs with the permit still held from the open; each path below releases it.
     */
    private void startPreview() {
        if (camera == null) {
            cameraOpenCloseLock.release();
            notifyCameraFailed(CaptureCameraException.whenPreviewNotAvailable());
            return;
        }

        Timber.d("Starting preview.");
        camera.startPreview(previewTexture, new FocusCamera.CaptureReadyCallback() {
            @Override
            public void onSetupFailed() {
                cameraOpenCloseLock.release();
                Timber.e("Could not set up preview.");
                // The camera may already have been cleared by onCameraClosed; then there is
                // nothing left to close or report.
                if (camera == null) {
                    Timber.d("Camera closed, aborting.");
                    return;
                }
                camera.close(null);
                camera = null;
                notifyCameraFailed(CaptureCameraException.whenPreviewNotAvailable());
            }

            @Override
            public void onReadyForCapture() {
                cameraOpenCloseLock.release();
                Timber.d("Ready for capture.");
                if (camera == null) {
                    Timber.d("Camera closed, aborting.");
                    return;
                }
                notifyPreviewStarted();
            }
        });
    }

    /**
     * Closes the current camera.
     */
    @Override
    public void closeCamera() {
        // Returns without touching the semaphore while the field is null, which includes an open
        // whose onCameraOpened has not yet run.
        if (camera == null) {
            return;
        }

        boolean acquired = false;
        try {
            // Waits up to 2.5 s for any open still in progress. A permit taken is returned in
            // finally whatever happens.
            acquired = cameraOpenCloseLock.tryAcquire(CAMERA_OPEN_CLOSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            if (!acquired) {
                throw new RuntimeException("Time out waiting to acquire camera-open lock");
            }

            // The field is cleared right after requesting the close, not in the callback, so the
            // listener's onClosed may arrive after camera already reads null.
            camera.close(new FocusCamera.CloseCallback() {
                @Override
                public void onCameraClosed() {
                    notifyCameraClosed();
                }
            });
            camera = null;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting to acquire camera-open lock.", e);
        } finally {
            if (acquired) {
                cameraOpenCloseLock.release();
            }
        }
    }

    private void updatePreviewBufferDimension() {
        if (camera == null) {
            return;
        }

        // The camera picks the preview size from the preferred size for the current facing; its
        // dimensions are kept for resetDefaultBufferSize.
        Size previewSize = camera.pickPreviewSize(getPreferredCameraSize(), context);
        previewBufferWidth = previewSize.getWidth();
        previewBufferHeight = previewSize.getHeight();
    }

    private void resetDefaultBufferSize() {
        synchronized (lock) {
            if (previewTexture != null) {
                previewTexture.setDefaultBufferSize(previewBufferWidth, previewBufferHeight);
            }
        }
    }

    @NonNull
    private Size getPreferredCameraSize() {
        // FRONT gives 1280 by 960 and any other facing gives 1920 by 1440, both with a 4:3 aspect.
        return CaptureCamera.Facing.FRONT.equals(cameraFacing) ? PREFERRED_CAMERA_SIZE_FRONT : PREFERRED_CAMERA_SIZE_BACK;
    }

    private void checkCameraReady() {
        Check.notNull(camera, "Camera not open yet, can only be called after CameraStateChangeListener#onPreviewStarted");
    }

    /**
     * Each notify method does nothing while no state listener is set.
     */
    private void notifyCameraOpened() {
        if (cameraStateChangeListener != null) {
            cameraStateChangeListener.onOpened();
        }
    }

    private void notifyCameraClosed() {
        if (cameraStateChangeListener != null) {
            cameraStateChangeListener.onClosed();
        }
    }

    private void notifyPreviewStarted() {
        if (cameraStateChangeListener != null) {
            cameraStateChangeListener.onPreviewStarted();
        }
    }

    private void notifyCameraFailed(CaptureCameraException error) {
        if (cameraStateChangeListener != null) {
            cameraStateChangeListener.onFailure(error);
        }
    }
}
