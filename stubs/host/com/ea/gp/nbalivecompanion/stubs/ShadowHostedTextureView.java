/*
 * Stand-in for TextureView's hardware layer under Robolectric, which draws no hardware-accelerated frames,
 * so a TextureView never gets its SurfaceTexture. As the first hardware draw does on a device, this gives
 * the view a SurfaceTexture once it is attached and laid out (size above zero) and tells its
 * SurfaceTextureListener; TextureView's own code then reports size changes and, on detach, destroys it.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class ShadowHostedTextureView extends ShadowTextureView
{
    @RealObject
    private TextureView realView;

    @Implementation
    protected void onAttachedToWindow()
    {
        reflector(TextureViewReflector.class, realView).onAttachedToWindow();
        makeSurfaceAvailable();
    }

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        reflector(TextureViewReflector.class, realView).onSizeChanged(w, h, oldw, oldh);
        makeSurfaceAvailable();
    }

    private void makeSurfaceAvailable()
    {
        TextureViewReflector view = reflector(TextureViewReflector.class, realView);
        int width = realView.getWidth();
        int height = realView.getHeight();
        // On a device, TextureView gets its SurfaceTexture only on its first hardware-accelerated
        // draw; this gives one to any attached, laid-out view, even one that is invisible or never
        // drawn.
        if (view.getSurface() != null || !realView.isAttachedToWindow() || width <= 0 || height <= 0)
        {
            return;
        }
        SurfaceTexture surface = new SurfaceTexture(false);
        surface.setDefaultBufferSize(width, height);
        view.setSurface(surface);
        TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
        if (listener != null)
        {
            listener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector
    {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onSizeChanged(int w, int h, int oldw, int oldh);

        @Accessor("mSurface")
        SurfaceTexture getSurface();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }
}
