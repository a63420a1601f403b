/*
 * Stand-in for the native face model builder of the captu-jni library (FaceModelBuilderBridge's native
 * methods) under Robolectric. A build from a folder reads the capture.txt and the views (view000.jpg ...)
 * that ShadowFaceCaptureSystemBridge exports, decoding each view; a folder without them is refused with an
 * exception. A build from a capture system takes the views of its completed capture. A cancel request
 * stops the build between views.
 */
package com.ea.gp.nbalivecompanion.stubs;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CancellationException;

import javax.imageio.ImageIO;

@Implements(className = "com.taldarex.captu.FaceModelBuilderBridge", isInAndroidSdk = false)
public class ShadowFaceModelBuilderBridge extends ShadowBaseBridge
{
    @Implementation
    protected static void nativeClassInit()
    {
        // nothing to look up
    }

    @Implementation
    protected static long nativeInit()
    {
        return register(new Builder());
    }

    @Implementation
    protected void nativeDestroy()
    {
        destroy();
    }

    @Implementation
    protected long nativeBuildPreviewModelFromDir(String inputDir)
    {
        return register(self(Builder.class).build(new File(inputDir)));
    }

    @Implementation
    protected long nativeBuildPreviewModelFromSystem(@ClassName("com.taldarex.captu.FaceCaptureSystemBridge") Object systemBridge)
    {
        ShadowFaceCaptureSystemBridge.CaptureEngine system = find(systemBridge, ShadowFaceCaptureSystemBridge.CaptureEngine.class);
        List<ShadowFaceCaptureSystemBridge.CaptureEngine.View> views = system == null ? null : system.getViews();
        if (views == null)
        {
            throw new IllegalStateException("The capture system has no completed capture");
        }
        return register(self(Builder.class).build(views));
    }

    @Implementation
    protected void nativeRequestCancelCurrentBuild()
    {
        self(Builder.class).cancelRequested = true;
    }

    static final class Builder
    {
        volatile boolean cancelRequested;

        ShadowFaceModelBridge.FaceModel build(File dir)
        {
            try
            {
                File metadataFile = new File(dir, ShadowFaceCaptureSystemBridge.CaptureEngine.METADATA);
                if (!metadataFile.isFile() || !new File(dir, ShadowFaceCaptureSystemBridge.CaptureEngine.viewName(0)).isFile())
                {
                    throw new FileNotFoundException("No face capture in " + dir);
                }
                Properties metadata = new Properties();
                try (Reader in = new FileReader(metadataFile))
                {
                    metadata.load(in);
                }
                int views = Integer.parseInt(metadata.getProperty("views", "0").trim());
                int viewsWithFace = 0;
                for (int i = 0; i < views; i++)
                {
                    checkCancel();
                    String name = ShadowFaceCaptureSystemBridge.CaptureEngine.viewName(i);
                    File view = new File(dir, name);
                    BufferedImage image = view.isFile() ? ImageIO.read(view) : null;
                    String[] values = metadata.getProperty(name, "").trim().split("\\s+");
                    // yaw, then the face rect: a view counts when it decodes and its face rect is not empty
                    if (image != null && values.length == 5
                            && Integer.parseInt(values[3]) > Integer.parseInt(values[1]) && Integer.parseInt(values[4]) > Integer.parseInt(values[2]))
                    {
                        viewsWithFace++;
                    }
                }
                return new ShadowFaceModelBridge.FaceModel(dir.getPath(), views, viewsWithFace);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            finally
            {
                cancelRequested = false;
            }
        }

        ShadowFaceModelBridge.FaceModel build(List<ShadowFaceCaptureSystemBridge.CaptureEngine.View> views)
        {
            try
            {
                int viewsWithFace = 0;
                for (ShadowFaceCaptureSystemBridge.CaptureEngine.View view : views)
                {
                    checkCancel();
                    viewsWithFace += view.face.isEmpty() ? 0 : 1;
                }
                return new ShadowFaceModelBridge.FaceModel("capture system", views.size(), viewsWithFace);
            }
            finally
            {
                cancelRequested = false;
            }
        }

        private void checkCancel()
        {
            if (cancelRequested)
            {
                throw new CancellationException("Build cancelled");
            }
        }
    }
}
