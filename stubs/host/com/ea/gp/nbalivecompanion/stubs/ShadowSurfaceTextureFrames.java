/*
 * Stand-in for the frame queue behind a SurfaceTexture (native on a device, absent under Robolectric, whose
 * SurfaceTexture reports every timestamp as zero). A frame queued to the texture (posted through a Surface on it,
 * as the camera stand-in does) is stamped with the monotonic clock at that moment, as a device stamps a frame
 * that carries no time of its own; updateTexImage latches the newest frame and getTimestamp answers its stamp.
 * The frame-available listener is told as before, by SurfaceTexture's own code.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.ref.WeakReference;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceTexture.class)
public class ShadowSurfaceTextureFrames extends ShadowSurfaceTexture
{
    private volatile long queuedNanos;
    private volatile long latchedNanos;

    @Implementation
    protected static void postEventFromNative(WeakReference<SurfaceTexture> weakSelf)
    {
        SurfaceTexture texture = weakSelf.get();
        if (texture != null)
        {
            ((ShadowSurfaceTextureFrames) Shadow.extract(texture)).queuedNanos = System.nanoTime();
        }
        reflector(SurfaceTextureReflector.class).postEventFromNative(weakSelf);
    }

    @Implementation
    protected void nativeUpdateTexImage()
    {
        latchedNanos = queuedNanos;
    }

    @Implementation
    protected long nativeGetTimestamp()
    {
        return latchedNanos;
    }

    @ForType(SurfaceTexture.class)
    interface SurfaceTextureReflector
    {
        @Static
        @Direct
        void postEventFromNative(WeakReference<SurfaceTexture> weakSelf);
    }
}
