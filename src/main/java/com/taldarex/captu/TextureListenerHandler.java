package com.taldarex.captu;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A Handler to allow new SurfaceTextures from the GL thread to be posted
 * on the UI thread.  Stores a weak ref to the listener so there's no leaking.
 *
 */
/* package */final class TextureListenerHandler extends Handler {

    public static final int MSG_SET_SURFACE_TEXTURE = 0;

    @NonNull
    private final WeakReference<SurfaceTextureListener> surfaceTextureListenerRef;

    /**
     * The Looper-less Handler constructor binds to the constructing thread, so messages are
     * handled on that thread.
     */
    public TextureListenerHandler(SurfaceTextureListener surfaceTextureListener) {
        this.surfaceTextureListenerRef = new WeakReference<>(surfaceTextureListener);
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        final int what = message.what;
        final SurfaceTextureListener surfaceTextureListener = surfaceTextureListenerRef.get();
        // Messages that arrive after the listener has been garbage-collected are dropped.
        if (surfaceTextureListener == null) return;

        switch (what) {
            case MSG_SET_SURFACE_TEXTURE:
                surfaceTextureListener.onSurfaceTextureAvailable((SurfaceTexture) message.obj);
                break;
            default:
                // Only MSG_SET_SURFACE_TEXTURE is expected. Any other what throws.
                throw new IllegalArgumentException("Unknown msg " + what);
        }
    }
}
