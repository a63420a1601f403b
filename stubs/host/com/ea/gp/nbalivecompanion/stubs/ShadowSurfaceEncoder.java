/*
 * Stand-in for the device's video encoder fed through an input Surface (a MediaCodec configured with
 * COLOR_FormatSurface), which Robolectric's MediaCodec shadow lacks: it takes buffers only. Such an encoder gives
 * its input Surface from createInputSurface. Each frame that GL swaps into an EGL window surface made on that
 * Surface (EGL14.eglSwapBuffers), stamped by EGLExt.eglPresentationTimeANDROID or else with the time of the swap,
 * comes out of the encoder as one buffer with that presentation time, after the one output-format change that
 * Robolectric's shadow reports first. Robolectric's GL draws no pixels, so the encoded sample of a frame holds the
 * frame's presentation time in microseconds (8 bytes, big-endian). signalEndOfInputStream ends the output with an
 * empty end-of-stream buffer; frames after it are ignored. A frame that finds all buffers busy is dropped, as a
 * full encoder drops it. As on a device, the encoder's calls do not answer the calling thread's interrupt.
 * Buffers, output formats and the rest are Robolectric's MediaCodec shadow; its MediaMuxer shadow writes the
 * samples to the file.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntSupplier;

@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec
{
    private static final Map<Surface, ShadowSurfaceEncoder> INPUT_SURFACES = Collections.synchronizedMap(new WeakHashMap<>());
    /** EGL window surfaces made on an input Surface; EGLSurface equality is by handle, which Robolectric shares. */
    private static final Map<EGLSurface, Window> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());

    private Surface inputSurface;
    private boolean inputEnded;
    private boolean endOfStreamQueued;
    private long lastPresentationUs;

    @Implementation
    protected Surface createInputSurface()
    {
        // MediaCodec allows createInputSurface only after configure and before start and throws
        // IllegalStateException otherwise; this checks only the configured color format, not the
        // codec's state.
        MediaFormat format = getInputFormat();
        if (!format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                || format.getInteger(MediaFormat.KEY_COLOR_FORMAT) != MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        {
            throw new IllegalStateException("not configured for surface input");
        }
        inputSurface = new Surface();
        INPUT_SURFACES.put(inputSurface, this);
        return inputSurface;
    }

    @Implementation
    protected synchronized void signalEndOfInputStream()
    {
        if (inputSurface == null)
        {
            throw new IllegalStateException("no input surface");
        }
        inputEnded = true;
        endOfStreamQueued = queue(lastPresentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    @Override
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs)
    {
        return uninterrupted(() -> super.native_dequeueOutputBuffer(info, timeoutUs));
    }

    /**
     * A released buffer takes the end of stream that found none free.
     */
    @Override
    @Implementation
    protected synchronized void releaseOutputBuffer(int index, boolean render)
    {
        super.releaseOutputBuffer(index, render);
        if (inputEnded && !endOfStreamQueued)
        {
            endOfStreamQueued = queue(lastPresentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    private synchronized void encodeFrame(long presentationNanos)
    {
        if (!inputEnded)
        {
            queue(presentationNanos / 1000, 0);
        }
    }

    /**
     * Runs one input buffer through the codec: the frame's sample, or the empty end of stream.
     */
    private boolean queue(long presentationUs, int flags)
    {
        int index = uninterrupted(() -> native_dequeueInputBuffer(0));
        if (index < 0)
        {
            return false;
        }
        ByteBuffer input = getBuffer(true, index);
        input.clear();
        if (flags == 0)
        {
            input.order(ByteOrder.BIG_ENDIAN).putLong(presentationUs);
        }
        lastPresentationUs = presentationUs;
        native_queueInputBuffer(index, 0, input.position(), presentationUs, flags);
        return true;
    }

    private static int uninterrupted(IntSupplier call)
    {
        boolean interrupted = Thread.interrupted();
        try
        {
            return call.getAsInt();
        }
        finally
        {
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Resetter
    public static void reset()
    {
        ShadowMediaCodec.clearCodecs();
        INPUT_SURFACES.clear();
        WINDOWS.clear();
    }

    /**
     * An EGL window surface on an encoder's input Surface, with the presentation time of its next swap.
     */
    private static final class Window
    {
        final ShadowSurfaceEncoder encoder;
        volatile long presentationNanos;

        Window(ShadowSurfaceEncoder encoder)
        {
            this.encoder = encoder;
        }
    }

    /**
     * Robolectric's EGL, with window surfaces on encoder inputs handing each swapped frame to the encoder.
     */
    @Implements(EGL14.class)
    public static class ShadowEncoderEGL14 extends ShadowEGL14
    {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win, int[] attribs, int offset)
        {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attribs, offset);
            ShadowSurfaceEncoder encoder = INPUT_SURFACES.get(win);
            if (encoder != null)
            {
                WINDOWS.put(surface, new Window(encoder));
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
        {
            // Returns true for any surface, where EGL14 returns false for a surface that is not
            // valid; surfaces not made on an encoder input get no call to Robolectric's own
            // eglSwapBuffers.
            Window window = WINDOWS.get(surface);
            if (window != null)
            {
                long presentationNanos = window.presentationNanos;
                window.presentationNanos = 0;
                window.encoder.encodeFrame(presentationNanos != 0 ? presentationNanos : System.nanoTime());
            }
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
        {
            // Returns true even for a surface that was never made or is already destroyed, where
            // EGL14 returns false, and never calls Robolectric's own eglDestroySurface.
            WINDOWS.remove(surface);
            return true;
        }
    }

    /**
     * Stamps the next frame swapped into a window surface on an encoder input.
     */
    @Implements(EGLExt.class)
    public static class ShadowEncoderEGLExt
    {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nanos)
        {
            // Returns true for any surface, where EGLExt returns false for one that is not valid;
            // a stamp on a surface not made on an encoder input is dropped.
            Window window = WINDOWS.get(surface);
            if (window != null)
            {
                window.presentationNanos = nanos;
            }
            return true;
        }
    }
}
