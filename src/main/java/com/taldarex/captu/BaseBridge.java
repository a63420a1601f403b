/*
 * Stores a native object handle given at construction and returns it unchanged.
 */
package com.taldarex.captu;

abstract class BaseBridge implements Bridge {

  private final long handle;

  BaseBridge(long handle) {
    this.handle = handle;
  }

  @Override
  public long getHandle() {
    return handle;
  }

}
