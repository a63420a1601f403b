package com.taldarex.captu;

import android.graphics.SurfaceTexture;

/**
 * Same as {@link android.view.TextureView.SurfaceTextureListener} but without the lifecycle
 * callbacks for easier compatibility with {@link android.opengl.GLSurfaceView}.
 *
 */
public interface SurfaceTextureListener {

    /**
     * Called once when an opengl surface created and ready to be passed to the
     * CaptureSystem to start capturing
     */
    void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);
}
