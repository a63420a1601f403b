package com.taldarex.captu;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Handles opening/closing and managing the camera.
 */
interface CaptureCameraManager {
  public void openCamera(SurfaceTexture surfaceTexture);

  public void closeCamera();

  /**
   * Both getters are nullable, so callers must check for null before using the camera or its frame
   * producer.
   */
  @Nullable
  public CaptureCamera getCamera();

  @Nullable
  public CaptureCamera.FrameProducer getCameraFrameProducer();

  public void lockSettings(boolean lock);

  public boolean setCameraFacing(@NonNull CaptureCamera.Facing facing);

  @NonNull
  public CaptureCamera.Facing getCameraFacing();

  public void triggerFocusAndMeterAtPoint(@NonNull PointF pointFInCaptuCoordinates);

  /**
   * Set the listener that will receive {@link com.taldarex.captu.CaptureModule.CameraStateChangeListener}
   * updates, or null if the caller no longer needs such updates.
   *
   * @param cameraListener The {@link com.taldarex.captu.CaptureModule.CameraStateChangeListener} instance
   */
  void setCameraStateChangeListener(@Nullable CaptureModule.CameraStateChangeListener cameraListener);
}
