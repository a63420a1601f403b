package com.taldarex.captu;

import java.util.concurrent.atomic.AtomicBoolean;

final class CaptuCore {

  /**
   * The reported version of the native library.
   *
   * @see #getNativeLibraryVersion()
   */
  private static final String NATIVE_LIBRARY_VERSION = "1.3.0";
  private static final AtomicBoolean LIBRARY_IS_LOADED = new AtomicBoolean();

  private CaptuCore() {
    throw new AssertionError("no instances");
  }

  /**
   * Loads the native libraries.
   * <p/>
   * It is safe to call this multiple times. If the libraries are already loaded then this method
   * will perform no work.
   */
  @SuppressWarnings("unused")
  public static void loadLibrary() {
    // The flag is set only after both loads succeed, so a failed load is retried on the next call.
    // A repeated System.loadLibrary call for an already loaded library is ignored.
    if (LIBRARY_IS_LOADED.get()) {
      return;
    }

    // Loads the TaldaRex library.
    System.loadLibrary("TaldaRex");

    // Loads the captu library.
    System.loadLibrary("captu-jni");

    LIBRARY_IS_LOADED.set(true);
  }

  public static String getNativeLibraryVersion() {
    return NATIVE_LIBRARY_VERSION;
  }
}
