/*
 * Stand-in for Fabric's kit base class (io.fabric.sdk.android.Kit): one add-on started through Fabric.with.
 */
package io.fabric.sdk.android;

/**
 * Unlike Fabric's generic Kit, this one declares no abstract methods for subclasses to implement.
 */
public abstract class Kit
{
}
