/*
 * Stand-in for the native face model of the captu-jni library (FaceModelBridge's native methods) under
 * Robolectric: the model a ShadowFaceModelBuilderBridge build made, with the views it was made from; its
 * quality is OK when every target pose gave a decodable view with a face.
 */
package com.ea.gp.nbalivecompanion.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.taldarex.captu.FaceModelBridge", isInAndroidSdk = false)
public class ShadowFaceModelBridge extends ShadowBaseBridge
{
    @Implementation
    protected static void nativeClassInit()
    {
        // nothing to look up
    }

    @Implementation
    protected void nativeDestroy()
    {
        destroy();
    }

    @Implementation
    protected boolean nativeIsQualityOK()
    {
        return self(FaceModel.class).isQualityOK();
    }

    /**
     * A built model: how many views went in, how many of them showed a face, and where they came from.
     */
    static final class FaceModel
    {
        final String source;
        final int views;
        final int viewsWithFace;

        FaceModel(String source, int views, int viewsWithFace)
        {
            this.source = source;
            this.views = views;
            this.viewsWithFace = viewsWithFace;
        }

        boolean isQualityOK()
        {
            return views >= ShadowFaceCaptureSystemBridge.CaptureEngine.POSE_STEPS.length && viewsWithFace == views;
        }

        @Override
        public String toString()
        {
            return "FaceModel{" + source + ", views=" + views + ", with face=" + viewsWithFace + '}';
        }
    }
}
