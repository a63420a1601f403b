/*
 * Describes a video recorder driven from the GL thread. A caller builds a Configuration through
 * Builder, which checks that width, height, frame rate and bit rate are positive and falls back to
 * defaults for the last two. Passing it to start returns a Session, which doubles as the Future
 * for the output file. The caller then hands it each new camera frame as a TextureFrame, calls
 * updateSharedContext when the EGL context is replaced, and cancels the future to end the
 * recording.
 */
package com.taldarex.captu;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.concurrent.Future;

import net.sf.qualitycheck.Check;

/**
 * A video recorder that start async queue work on one or more threads until
 * {@link Future#cancel(boolean)} is called.
 */
interface VideoRecorder {

    class Configuration {
        /**
         * Used whenever Builder.frameRate is not called.
         */
        public static final int DEFAULT_FRAME_RATE = 30;
        /**
         * Used whenever Builder.bitRate is not called.
         */
        public static final int DEFAULT_BIT_RATE = 6000000;

        private final int width;
        private final int height;
        private final int frameRate;
        private final int bitRate;

        /**
         * Stays null unless Builder.eglContext is given one.
         */
        @Nullable
        private final EGLContext eglContext;

        private Configuration(@Nullable EGLContext eglContext,
                              int width, int height, int frameRate, int bitRate) {
            this.eglContext = eglContext;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.bitRate = bitRate;
        }

        /**
         * Only way to make a Configuration: with(1280, 720).build() gives frame rate 30, bit rate
         * 6000000 and a null context.
         */
        public static Builder with(int width, int height) {
            return new Builder(width, height);
        }

        @Nullable
        public EGLContext getEglContext() {
            return eglContext;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public int getBitRate() {
            return bitRate;
        }

        public static class Builder {

            private final int width;
            private final int height;
            private int frameRate = DEFAULT_FRAME_RATE;
            private int bitRate = DEFAULT_BIT_RATE;

            private @Nullable
            EGLContext eglContext;

            private Builder(int width, int height) {
                // Rejects any value not above zero, so width 0 throws here and no Configuration
                // ever has an empty size.
                Check.greaterThan(0, width);
                Check.greaterThan(0, height);

                this.width = width;
                this.height = height;
            }

            public Builder eglContext(@Nullable EGLContext eglContext) {
                this.eglContext = eglContext;
                return this;
            }

            public Builder frameRate(int frameRate) {
                // Same positive-only rule as the size; the default stays unless this passes.
                Check.greaterThan(0, frameRate);

                this.frameRate = frameRate;
                return this;
            }

            public Builder bitRate(int bitRate) {
                Check.greaterThan(0, bitRate);

                this.bitRate = bitRate;
                return this;
            }

            public Configuration build() {
                return new Configuration(eglContext, width, height, frameRate, bitRate);
            }
        }
    }

    /**
     * Pairs the texture that received a camera frame with its GL texture id, so a session can read
     * that frame.
     */
    class TextureFrame {
        @NonNull
        private final SurfaceTexture surfaceTexture;
        private final int textureId;

        private TextureFrame(@NonNull SurfaceTexture surfaceTexture, int textureId) {
            this.surfaceTexture = surfaceTexture;
            this.textureId = textureId;
        }

        public static TextureFrame create(@NonNull SurfaceTexture surfaceTexture, int textureId) {
            return new TextureFrame(surfaceTexture, textureId);
        }


        public int getTextureId() {
            return textureId;
        }

        @NonNull
        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    /**
     * Future for the recorded file; frames reach it through frameAvailable and a replaced EGL
     * context through updateSharedContext.
     */
    interface Session extends Future<File> {
        void frameAvailable(@NonNull TextureFrame textureFrame);

        void updateSharedContext(@NonNull EGLContext eglContext);
    }

    /**
     * Starts a session of video recording.  The recording will be stopped when user
     * cancels the task or cancel the resulting future.
     *
     * @return future to the outcome of the session.
     */
    Session start(@NonNull VideoRecorder.Configuration configuration);
}
