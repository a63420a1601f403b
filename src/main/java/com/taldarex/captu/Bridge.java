package com.taldarex.captu;

/**
 * Provides access to the Native object.
 */
interface Bridge {

  /**
   * @return The handle of the native object.
   */
  public long getHandle();

}
