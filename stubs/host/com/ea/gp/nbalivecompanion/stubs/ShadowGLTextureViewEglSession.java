/*
 * Stand-in for the khronos EGL10 views of the EGL objects in GLTextureView's EglSession under Robolectric.
 * The EGL14 part of start() runs as on a device (Robolectric's EGL14); the GL10 and khronos EGLConfig it
 * ends with come from the platform's EGL10 classes, which need the native EGL library and which Robolectric
 * never instruments (javax.microedition.khronos.egl), so that step fails here and the session gets a GL10
 * whose calls do nothing and a stand-in config instead.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(className = "com.taldarex.captu.GLTextureView$EglSession", isInAndroidSdk = false)
public class ShadowGLTextureViewEglSession
{
    @RealObject
    private Object realSession;

    @Implementation
    protected void start(SurfaceTexture texture)
    {
        EglSessionReflector session = reflector(EglSessionReflector.class, realSession);
        try
        {
            session.start(texture);
        }
        catch (LinkageError e)
        {
            // the EGL10 step: javax.microedition.khronos.egl.EGLContext cannot load its native EGL
            session.setGl(ShadowHostedGLSurfaceView.noOpGl());
            session.setKhronosConfig(ShadowHostedGLSurfaceView.standInConfig());
        }
    }

    @ForType(className = "com.taldarex.captu.GLTextureView$EglSession")
    interface EglSessionReflector
    {
        @Direct
        void start(SurfaceTexture texture);

        @Accessor("gl")
        void setGl(GL10 gl);

        @Accessor("khronosConfig")
        void setKhronosConfig(EGLConfig config);
    }
}
