/*
 * Stand-in for the handle table of the native captu-jni library under Robolectric: every native object the
 * bridge shadows create (capture system, renderers, model builder, face model) is a plain Java object kept
 * here under the handle that nativeInit (or a model build) returns and BaseBridge keeps; nativeDestroy
 * removes it. The bridge shadows extend this class to find the object behind their bridge.
 */
package com.ea.gp.nbalivecompanion.stubs;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.taldarex.captu.BaseBridge", isInAndroidSdk = false)
public class ShadowBaseBridge
{
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    @RealObject
    private Object realBridge;

    /**
     * Keeps a native object and returns its new handle.
     */
    static long register(Object object)
    {
        long handle = NEXT_HANDLE.getAndIncrement();
        OBJECTS.put(handle, object);
        return handle;
    }

    /**
     * The native object of the handle, or null when there is none of that type (never created, or destroyed).
     */
    static <T> T find(long handle, Class<T> type)
    {
        Object object = OBJECTS.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * The native object behind a bridge (any captu Bridge), or null.
     */
    static <T> T find(Object bridge, Class<T> type)
    {
        return bridge == null ? null : find((long) ReflectionHelpers.callInstanceMethod(bridge, "getHandle"), type);
    }

    /**
     * The native object behind this shadow's bridge; throws as a call on a destroyed native object would fail.
     */
    <T> T self(Class<T> type)
    {
        T object = find(realBridge, type);
        if (object == null)
        {
            throw new IllegalStateException("No native " + type.getSimpleName() + " behind " + realBridge);
        }
        return object;
    }

    /**
     * Frees the native object behind this shadow's bridge.
     */
    void destroy()
    {
        OBJECTS.remove((long) ReflectionHelpers.callInstanceMethod(realBridge, "getHandle"));
    }
}
