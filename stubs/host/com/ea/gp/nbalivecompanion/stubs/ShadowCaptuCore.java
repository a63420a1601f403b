/*
 * Stand-in for loading the native libraries TaldaRex and captu-jni (CaptuCore.loadLibrary) under Robolectric:
 * their native methods are answered by the Shadow*Bridge classes, so loading only marks the libraries
 * loaded, as the real method does once both loads succeed.
 */
package com.ea.gp.nbalivecompanion.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

@Implements(className = "com.taldarex.captu.CaptuCore", isInAndroidSdk = false)
public class ShadowCaptuCore
{
    @Implementation
    protected static void loadLibrary()
    {
        AtomicBoolean loaded = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(ShadowCaptuCore.class.getClassLoader(), "com.taldarex.captu.CaptuCore"), "LIBRARY_IS_LOADED");
        loaded.set(true);
    }
}
