/*
 * Unchecked camera exception that records which of three failure reasons occurred. Instances come
 * only from the static factories, one per reason.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

public class CaptureCameraException extends CaptuException {

  public enum Reason {
    PREVIEW_NOT_AVAILABLE,
    CAMERA_FAILED_OPENING,
    CAMERA_NOT_AVAILABLE
  }

  private static final long serialVersionUID = -6589019238391631659L;
  private final Reason reason;

  /**
   * Calls the no-argument super constructor, so these exceptions have no message or cause; use
   * getReason() to tell them apart.
   */
  private CaptureCameraException(Reason reason) {
    this.reason = reason;
  }

  private CaptureCameraException(Reason reason, Throwable throwable) {
    super(throwable);
    this.reason = reason;
  }

  @NonNull
  public static CaptureCameraException whenPreviewNotAvailable() {
    return new CaptureCameraException(Reason.PREVIEW_NOT_AVAILABLE);
  }

  @NonNull
  public static CaptureCameraException whenCameraFailsToOpen() {
    return new CaptureCameraException(Reason.CAMERA_FAILED_OPENING);
  }

  @NonNull
  public static CaptureCameraException whenCameraNotAvailable() {
    return new CaptureCameraException(Reason.CAMERA_NOT_AVAILABLE);
  }

  /**
   * Never null for instances made by the shown factories.
   */
  public Reason getReason() {
    return reason;
  }
}
