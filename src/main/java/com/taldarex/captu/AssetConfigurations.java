/*
 * Holds the fixed lists of asset file names used to set up capture and rendering, as static arrays
 * behind two accessors.
 */
package com.taldarex.captu;

final class AssetConfigurations {
  // Default files to extract them from the APK.
  private static final String[] DEFAULT_CAPTURE_SYSTEM = {
          "haarcascade_frontalface_alt.xml", "haarcascade_eye.xml", "haarcascade_mcs_nose.xml",
  };
  private static final String[] DEFAULT_CAPTURE_RENDERER = {
          "arrow.png", "face_diagram.png"
  };

  /**
   * Throwing here makes even reflective instantiation fail.
   */
  private AssetConfigurations() {
    throw new AssertionError("No instances");
  }

  /**
   * Returns the shared array itself, not a copy, so a caller that writes into it changes what
   * every later caller sees.
   */
  public static String[] forCaptureSystem() {
    return DEFAULT_CAPTURE_SYSTEM;
  }

  public static String[] forCaptureRenderer() {
    return DEFAULT_CAPTURE_RENDERER;
  }

}
