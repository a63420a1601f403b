/*
 * Stand-in for the native capture renderer of the captu-jni library (FaceCaptureRendererBridge's native
 * methods) under Robolectric. No GL drawing happens; it keeps what it is given (capture system, screen
 * size, camera texture, UI resources, time) and maps between screen and camera from it: the camera image,
 * turned upright, fills the screen (centre crop), and the front camera preview is shown mirrored.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.graphics.PointF;
import android.graphics.Rect;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(className = "com.taldarex.captu.FaceCaptureRendererBridge", isInAndroidSdk = false)
public class ShadowFaceCaptureRendererBridge extends ShadowBaseBridge
{
    @Implementation
    protected static void nativeClassInit()
    {
        // nothing to look up
    }

    @Implementation
    protected static long nativeInit()
    {
        return register(new CaptureRenderer());
    }

    @Implementation
    protected void nativeDestroy()
    {
        destroy();
    }

    @Implementation
    protected void nativeSetCaptureSystem(@ClassName("com.taldarex.captu.FaceCaptureSystemBridge") Object captureSystem)
    {
        self(CaptureRenderer.class).system = captureSystem == null ? null : find(captureSystem, ShadowFaceCaptureSystemBridge.CaptureEngine.class);
    }

    @Implementation
    protected void nativeSetScreenSize(int width, int height)
    {
        CaptureRenderer renderer = self(CaptureRenderer.class);
        renderer.screenWidth = width;
        renderer.screenHeight = height;
    }

    @Implementation
    protected PointF nativeGetScreenToCameraLocation(float x, float y, boolean mirror)
    {
        return self(CaptureRenderer.class).screenToCamera(x, y, mirror);
    }

    @Implementation
    protected Rect nativeGetTargetFaceRect()
    {
        return self(CaptureRenderer.class).targetFaceRect();
    }

    @Implementation
    protected void nativeSetTextureId(int textureId)
    {
        self(CaptureRenderer.class).textureId = textureId;
    }

    @Implementation
    protected void nativeDrawCamera()
    {
        CaptureRenderer renderer = self(CaptureRenderer.class);
        if (renderer.textureId > 0 && renderer.system != null)
        {
            renderer.cameraFrames++;
        }
    }

    @Implementation
    protected void nativeDrawDebug()
    {
        self(CaptureRenderer.class).debugFrames++;
    }

    @Implementation
    protected void nativeDrawUi()
    {
        CaptureRenderer renderer = self(CaptureRenderer.class);
        if (renderer.uiResources != null)
        {
            renderer.uiFrames++;
        }
    }

    @Implementation
    protected void nativeUpdate(long nanos)
    {
        self(CaptureRenderer.class).timeNanos = nanos;
    }

    @Implementation
    protected void nativeLoadUiResources(String resourcesPath)
    {
        self(CaptureRenderer.class).uiResources = new File(resourcesPath);
    }

    static final class CaptureRenderer
    {
        volatile ShadowFaceCaptureSystemBridge.CaptureEngine system;
        volatile int screenWidth;
        volatile int screenHeight;
        volatile int textureId;
        volatile File uiResources;
        volatile long timeNanos;
        volatile long cameraFrames;
        volatile long uiFrames;
        volatile long debugFrames;

        /**
         * The camera point under a screen point, as fractions of the camera image (0..1); without a capture
         * system, the fractions of the screen.
         */
        PointF screenToCamera(float x, float y, boolean mirror)
        {
            ShadowFaceCaptureSystemBridge.CaptureEngine camera = system;
            if (camera == null || screenWidth <= 0 || screenHeight <= 0)
            {
                return new PointF(screenWidth > 0 ? x / screenWidth : 0f, screenHeight > 0 ? y / screenHeight : 0f);
            }
            float scale = scale(camera);
            float ux = (x - (screenWidth - camera.uprightWidth() * scale) / 2f) / scale;
            float uy = (y - (screenHeight - camera.uprightHeight() * scale) / 2f) / scale;
            if (mirror)
            {
                ux = camera.uprightWidth() - ux;
            }
            float[] point = camera.toCamera(ux, uy);
            return new PointF(point[0] / camera.width, point[1] / camera.height);
        }

        /**
         * The capture system's target face rect on the screen; without a capture system, the same share of
         * the screen.
         */
        Rect targetFaceRect()
        {
            ShadowFaceCaptureSystemBridge.CaptureEngine camera = system;
            if (camera == null)
            {
                int side = Math.min(screenWidth, screenHeight);
                int halfWidth = Math.round(0.225f * side);
                int halfHeight = Math.round(0.3f * side);
                return new Rect(screenWidth / 2 - halfWidth, screenHeight / 2 - halfHeight, screenWidth / 2 + halfWidth, screenHeight / 2 + halfHeight);
            }
            Rect upright = camera.toUpright(camera.getTargetFaceRect());
            float scale = scale(camera);
            float left = (screenWidth - camera.uprightWidth() * scale) / 2f;
            float top = (screenHeight - camera.uprightHeight() * scale) / 2f;
            return new Rect(Math.round(left + upright.left * scale), Math.round(top + upright.top * scale),
                    Math.round(left + upright.right * scale), Math.round(top + upright.bottom * scale));
        }

        private float scale(ShadowFaceCaptureSystemBridge.CaptureEngine camera)
        {
            return Math.max((float) screenWidth / camera.uprightWidth(), (float) screenHeight / camera.uprightHeight());
        }
    }
}
