/*
 * Stand-in for the native face model renderer of the captu-jni library (FaceModelRendererBridge's native
 * methods) under Robolectric. No GL drawing happens; it keeps the screen size, the model, the draw mode and
 * scale, and turns the model by touch drags (half a turn per screen width or height, within the maximum
 * rotation); a draw counts once a model and a screen size are set.
 */
package com.ea.gp.nbalivecompanion.stubs;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.taldarex.captu.FaceModelRendererBridge", isInAndroidSdk = false)
public class ShadowFaceModelRendererBridge extends ShadowBaseBridge
{
    private static final int TOUCH_STARTED = 0;
    private static final int TOUCH_IN_PROGRESS = 1;

    @Implementation
    protected static void nativeClassInit()
    {
        // nothing to look up
    }

    @Implementation
    protected static long nativeInit()
    {
        return register(new ModelRenderer());
    }

    @Implementation
    protected void nativeDestroy()
    {
        destroy();
    }

    @Implementation
    protected void nativeSetScreenSize(int width, int height)
    {
        ModelRenderer renderer = self(ModelRenderer.class);
        renderer.screenWidth = width;
        renderer.screenHeight = height;
    }

    @Implementation
    protected void nativeSetFaceModel(@ClassName("com.taldarex.captu.Bridge") Object model)
    {
        self(ModelRenderer.class).model = find(model, ShadowFaceModelBridge.FaceModel.class);
    }

    @Implementation
    protected void nativeDraw()
    {
        ModelRenderer renderer = self(ModelRenderer.class);
        if (renderer.model != null && renderer.screenWidth > 0 && renderer.screenHeight > 0)
        {
            renderer.drawnFrames++;
        }
    }

    @Implementation
    protected void nativeTouch(float x, float y, int state)
    {
        ModelRenderer renderer = self(ModelRenderer.class);
        if (state == TOUCH_IN_PROGRESS && renderer.touching && renderer.screenWidth > 0 && renderer.screenHeight > 0)
        {
            renderer.yaw = clamp(renderer.yaw + 180f * (x - renderer.touchX) / renderer.screenWidth, renderer.maxRotation);
            renderer.pitch = clamp(renderer.pitch + 180f * (y - renderer.touchY) / renderer.screenHeight, renderer.maxRotation);
        }
        renderer.touching = state == TOUCH_STARTED || state == TOUCH_IN_PROGRESS;
        renderer.touchX = x;
        renderer.touchY = y;
    }

    @Implementation
    protected void nativeSetDrawMode(int value)
    {
        self(ModelRenderer.class).drawMode = value;
    }

    @Implementation
    protected void nativeSetModelScale(float scale)
    {
        self(ModelRenderer.class).scale = scale;
    }

    @Implementation
    protected void nativeSetMaxModelRotation(float maxRotation)
    {
        ModelRenderer renderer = self(ModelRenderer.class);
        renderer.maxRotation = maxRotation;
        renderer.yaw = clamp(renderer.yaw, maxRotation);
        renderer.pitch = clamp(renderer.pitch, maxRotation);
    }

    private static float clamp(float degrees, float max)
    {
        return Math.max(-max, Math.min(max, degrees));
    }

    /**
     * Used on the GL thread only.
     */
    static final class ModelRenderer
    {
        ShadowFaceModelBridge.FaceModel model;
        int screenWidth;
        int screenHeight;
        int drawMode = 2;
        float scale = 1f;
        float maxRotation = 180f;
        float yaw;
        float pitch;
        boolean touching;
        float touchX;
        float touchY;
        long drawnFrames;
    }
}
