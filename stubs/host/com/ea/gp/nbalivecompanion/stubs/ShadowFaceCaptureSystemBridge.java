/*
 * Stand-in for the native face capture system of the captu-jni library (FaceCaptureSystemBridge's native
 * methods) under Robolectric. It keeps the camera description and the latest preview frame (NV21) and, on
 * each update, finds the face as the bounding box of the bright region of the luma plane, with its dark
 * features (eyes, mouth) inside, and checks the capture preconditions against a target face rect centred
 * in the upright camera image. A requested capture then follows the head through a sweep that advances one
 * step per frame with a face: to the right (ROTATE_RIGHT), then back through the centre to the left
 * (ROTATE_LEFT), keeping the frame at each target pose as a view. Finalising encodes the views as upright
 * JPEGs; exporting writes them (view000.jpg ...) with capture.txt, which ShadowFaceModelBuilderBridge reads.
 * The head rotation is reported as a fraction of the sweep, -1 (left) .. 1 (right).
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

@Implements(className = "com.taldarex.captu.FaceCaptureSystemBridge", isInAndroidSdk = false)
public class ShadowFaceCaptureSystemBridge extends ShadowBaseBridge
{
    private static final String BRIDGE = "com.taldarex.captu.FaceCaptureSystemBridge";

    @Implementation
    protected static void nativeClassInit()
    {
        // nothing to look up: the stand-in builds the Java values it returns itself
    }

    @Implementation
    protected static long nativeInit(String resourcesDir, int width, int height, float fov, int rotationToScreen, boolean isFacingFront)
    {
        return register(new CaptureEngine(new File(resourcesDir), width, height, fov, rotationToScreen, isFacingFront));
    }

    @Implementation
    protected void nativeDestroy()
    {
        destroy();
    }

    @Implementation
    protected void nativeRequestCapture()
    {
        self(CaptureEngine.class).requestCapture();
    }

    @Implementation
    protected void nativeUpdate()
    {
        self(CaptureEngine.class).update();
    }

    @Implementation
    protected void nativeSetFrameData(byte[] frameData, int width, int height, int[] planeStrides)
    {
        self(CaptureEngine.class).setFrameData(frameData, width, height, planeStrides);
    }

    @Implementation
    protected void nativeFinaliseCapture()
    {
        self(CaptureEngine.class).finaliseCapture();
    }

    @Implementation
    protected void nativeExportCapture(String outputDir)
    {
        self(CaptureEngine.class).exportCapture(new File(outputDir));
    }

    @Implementation
    protected Object nativeGetState()
    {
        return bridgeEnum("State", self(CaptureEngine.class).getState());
    }

    @Implementation
    protected boolean nativeHasStatusMessage()
    {
        return self(CaptureEngine.class).hasStatusMessage();
    }

    @Implementation
    protected Object nativeGetStatusMessage()
    {
        return bridgeEnum("StatusMessage", self(CaptureEngine.class).takeStatusMessage());
    }

    @Implementation
    protected int nativeGetCurrentTargetPoseIndex()
    {
        return self(CaptureEngine.class).getCurrentTargetPoseIndex();
    }

    @Implementation
    protected int nativeGetClosestTargetPoseIndex()
    {
        return self(CaptureEngine.class).getClosestTargetPoseIndex();
    }

    @Implementation
    protected Object nativeGetCaptureFailureReason()
    {
        return bridgeEnum("CaptureFailureReason", self(CaptureEngine.class).getFailureReason());
    }

    @Implementation
    protected float nativeGetCurrentHeadRotation()
    {
        return self(CaptureEngine.class).getHeadRotation();
    }

    @Implementation
    protected Object nativeGetPreconditionsStatus()
    {
        boolean[] met = self(CaptureEngine.class).getPreconditions();
        Class<?> type = ReflectionHelpers.loadClass(ShadowFaceCaptureSystemBridge.class.getClassLoader(), BRIDGE + "$PreconditionsStatus");
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(boolean.class, met[0]), ClassParameter.from(boolean.class, met[1]),
                ClassParameter.from(boolean.class, met[2]), ClassParameter.from(boolean.class, met[3]),
                ClassParameter.from(boolean.class, met[4]), ClassParameter.from(boolean.class, met[5]));
    }

    @Implementation
    protected Rect nativeGetTargetFaceRect()
    {
        return self(CaptureEngine.class).getTargetFaceRect();
    }

    @Implementation
    protected Rect nativeGetDetectedFaceRect()
    {
        return self(CaptureEngine.class).getDetectedFaceRect();
    }

    @Implementation
    protected void nativeReset()
    {
        self(CaptureEngine.class).reset();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object bridgeEnum(String type, Enum<?> value)
    {
        Class enumType = ReflectionHelpers.loadClass(ShadowFaceCaptureSystemBridge.class.getClassLoader(), BRIDGE + "$" + type);
        return Enum.valueOf(enumType, value.name());
    }

    /**
     * The native capture system of one bridge. The methods on the capture state are synchronized: the capture
     * thread feeds frames while other threads read the results.
     */
    static final class CaptureEngine
    {
        enum State
        {
            NOT_READY_TO_CAPTURE, READY_TO_CAPTURE, CAPTURING, CAPTURE_COMPLETE, CAPTURE_FAILED
        }

        enum StatusMessage
        {
            NONE, AIM_AT_FACE, ROTATE_LEFT, ROTATE_RIGHT, TRACKING_FAILED
        }

        /**
         * The reasons this stand-in fails for (the bridge has more).
         */
        enum FailureReason
        {
            NONE, LOST_TRACK
        }

        /**
         * Target poses in sweep steps (SWEEP_STEPS = a full turn to one side), in the order they are taken.
         */
        static final int[] POSE_STEPS = {0, 5, 10, -5, -10};
        static final int SWEEP_STEPS = 10;
        static final String METADATA = "capture.txt";

        private static final int SAMPLE_STEP = 4;
        private static final int BRIGHT = 90;
        private static final int DARK = 80;
        private static final int SATURATED = 250;
        private static final int FRAME_TIMES = 8;
        private static final long MAX_FRAME_INTERVAL_NANOS = 1000000000L / 8;
        private static final int LOST_TRACK_FRAMES = 30;

        final int width;
        final int height;
        final float fov;
        final int rotation;
        final boolean front;
        private final boolean faceCascade;
        private final boolean eyeCascade;

        private byte[] frame;
        private int frameWidth;
        private int frameHeight;
        private int[] strides;
        private boolean newFrame;
        private long frameCount;
        private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();

        private Rect detected = new Rect();
        private boolean faceDetected;
        private boolean faceCorrectSize;
        private boolean featuresDetected;
        private boolean framerateOK;
        private boolean imageQualityOK;
        private boolean highlightsOK;

        private State state = State.NOT_READY_TO_CAPTURE;
        private FailureReason failureReason = FailureReason.NONE;
        private StatusMessage message = StatusMessage.NONE;
        private boolean messageIsNew;
        private int yawSteps;
        private int direction = 1;
        private int nextPose;
        private int framesWithoutFace;
        private final List<View> views = new ArrayList<>();
        private List<byte[]> jpegs;

        CaptureEngine(File resourcesDir, int width, int height, float fov, int rotation, boolean front)
        {
            this.width = width;
            this.height = height;
            this.fov = fov;
            this.rotation = rotation;
            this.front = front;
            // the face and feature finders need their cascade files in the resources folder
            this.faceCascade = new File(resourcesDir, "haarcascade_frontalface_alt.xml").isFile();
            this.eyeCascade = new File(resourcesDir, "haarcascade_eye.xml").isFile();
        }

        /**
         * One view taken at a target pose: the frame, the face found in it and the head rotation.
         */
        static final class View
        {
            final byte[] frame;
            final int width;
            final int height;
            final int[] strides;
            final Rect face;
            final float yaw;

            View(byte[] frame, int width, int height, int[] strides, Rect face, float yaw)
            {
                this.frame = frame;
                this.width = width;
                this.height = height;
                this.strides = strides;
                this.face = face;
                this.yaw = yaw;
            }
        }

        synchronized void setFrameData(byte[] data, int frameWidth, int frameHeight, int[] planeStrides)
        {
            frame = data.clone();
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            strides = planeStrides.clone();
            newFrame = true;
            frameCount++;
            frameTimes.addLast(System.nanoTime());
            if (frameTimes.size() > FRAME_TIMES)
            {
                frameTimes.removeFirst();
            }
        }

        synchronized void update()
        {
            if (!newFrame)
            {
                return;
            }
            newFrame = false;
            analyse();
            switch (state)
            {
                case NOT_READY_TO_CAPTURE:
                case READY_TO_CAPTURE:
                    boolean ready = faceDetected && faceCorrectSize && featuresDetected && framerateOK && imageQualityOK && highlightsOK;
                    state = ready ? State.READY_TO_CAPTURE : State.NOT_READY_TO_CAPTURE;
                    setMessage(faceDetected && faceCorrectSize ? StatusMessage.NONE : StatusMessage.AIM_AT_FACE);
                    break;
                case CAPTURING:
                    track();
                    break;
                default:
                    // a finished capture takes no more frames
                    break;
            }
        }

        synchronized void requestCapture()
        {
            if (state != State.READY_TO_CAPTURE)
            {
                return;
            }
            state = State.CAPTURING;
            failureReason = FailureReason.NONE;
            views.clear();
            jpegs = null;
            yawSteps = 0;
            direction = 1;
            nextPose = 0;
            framesWithoutFace = 0;
            // the frontal pose is the frame the capture starts on
            takeView();
            setMessage(StatusMessage.ROTATE_RIGHT);
        }

        synchronized void reset()
        {
            state = State.NOT_READY_TO_CAPTURE;
            failureReason = FailureReason.NONE;
            views.clear();
            jpegs = null;
            yawSteps = 0;
            direction = 1;
            nextPose = 0;
            framesWithoutFace = 0;
            setMessage(StatusMessage.NONE);
        }

        /**
         * Encodes the views as upright JPEGs.
         */
        synchronized void finaliseCapture()
        {
            if (state != State.CAPTURE_COMPLETE)
            {
                throw new IllegalStateException("Capture is not complete: " + state);
            }
            List<byte[]> encoded = new ArrayList<>();
            for (View view : views)
            {
                encoded.add(jpeg(view));
            }
            jpegs = encoded;
        }

        synchronized void exportCapture(File dir)
        {
            if (jpegs == null)
            {
                throw new IllegalStateException("No finalised capture to export");
            }
            if (!dir.isDirectory() && !dir.mkdirs())
            {
                throw new UncheckedIOException(new IOException("Cannot create export folder " + dir));
            }
            try
            {
                StringBuilder metadata = new StringBuilder("# face capture: camera, frames seen, then each view with its yaw and face rect (camera pixels)\n");
                metadata.append(String.format(Locale.US, "width=%d%nheight=%d%nfov=%.1f%nrotation=%d%nfacing=%s%nframes=%d%nviews=%d%n",
                        width, height, fov, rotation, front ? "front" : "back", frameCount, views.size()));
                for (int i = 0; i < views.size(); i++)
                {
                    String name = viewName(i);
                    write(new File(dir, name), jpegs.get(i));
                    Rect face = views.get(i).face;
                    metadata.append(String.format(Locale.US, "%s=%.2f %d %d %d %d%n", name, views.get(i).yaw, face.left, face.top, face.right, face.bottom));
                }
                write(new File(dir, METADATA), metadata.toString().getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }

        static String viewName(int index)
        {
            return String.format(Locale.US, "view%03d.jpg", index);
        }

        synchronized Enum<?> getState()
        {
            return state;
        }

        synchronized boolean hasStatusMessage()
        {
            return messageIsNew;
        }

        synchronized Enum<?> takeStatusMessage()
        {
            messageIsNew = false;
            return message;
        }

        synchronized int getCurrentTargetPoseIndex()
        {
            return Math.min(nextPose, POSE_STEPS.length - 1);
        }

        synchronized int getClosestTargetPoseIndex()
        {
            int closest = 0;
            for (int i = 1; i < POSE_STEPS.length; i++)
            {
                if (Math.abs(POSE_STEPS[i] - yawSteps) < Math.abs(POSE_STEPS[closest] - yawSteps))
                {
                    closest = i;
                }
            }
            return closest;
        }

        synchronized Enum<?> getFailureReason()
        {
            return failureReason;
        }

        synchronized float getHeadRotation()
        {
            return yawSteps / (float) SWEEP_STEPS;
        }

        synchronized boolean[] getPreconditions()
        {
            return new boolean[] {faceDetected, faceCorrectSize, featuresDetected, framerateOK, imageQualityOK, highlightsOK};
        }

        synchronized Rect getDetectedFaceRect()
        {
            return new Rect(detected);
        }

        synchronized List<View> getViews()
        {
            return state == State.CAPTURE_COMPLETE ? new ArrayList<>(views) : null;
        }

        /**
         * The face rect wanted: centred in the upright image, 0.45 x 0.6 of its shorter side, in camera pixels.
         */
        Rect getTargetFaceRect()
        {
            int uprightWidth = uprightWidth();
            int uprightHeight = uprightHeight();
            int side = Math.min(uprightWidth, uprightHeight);
            int halfWidth = Math.round(0.225f * side);
            int halfHeight = Math.round(0.3f * side);
            return toCamera(new Rect(uprightWidth / 2 - halfWidth, uprightHeight / 2 - halfHeight,
                    uprightWidth / 2 + halfWidth, uprightHeight / 2 + halfHeight));
        }

        int uprightWidth()
        {
            return rotation % 180 == 0 ? width : height;
        }

        int uprightHeight()
        {
            return rotation % 180 == 0 ? height : width;
        }

        /**
         * Camera pixel (x, y) for upright image pixel (ux, uy): the upright image is the camera image turned
         * clockwise by the rotation to the screen.
         */
        float[] toCamera(float ux, float uy)
        {
            switch (rotation)
            {
                case 90:
                    return new float[] {uy, height - ux};
                case 180:
                    return new float[] {width - ux, height - uy};
                case 270:
                    return new float[] {width - uy, ux};
                default:
                    return new float[] {ux, uy};
            }
        }

        Rect toCamera(Rect upright)
        {
            float[] a = toCamera(upright.left, upright.top);
            float[] b = toCamera(upright.right, upright.bottom);
            return new Rect(Math.round(Math.min(a[0], b[0])), Math.round(Math.min(a[1], b[1])),
                    Math.round(Math.max(a[0], b[0])), Math.round(Math.max(a[1], b[1])));
        }

        Rect toUpright(Rect camera)
        {
            // turning by the rest of the circle undoes the rotation
            float[] a = fromCamera(camera.left, camera.top);
            float[] b = fromCamera(camera.right, camera.bottom);
            return new Rect(Math.round(Math.min(a[0], b[0])), Math.round(Math.min(a[1], b[1])),
                    Math.round(Math.max(a[0], b[0])), Math.round(Math.max(a[1], b[1])));
        }

        private float[] fromCamera(float x, float y)
        {
            switch (rotation)
            {
                case 90:
                    return new float[] {height - y, x};
                case 180:
                    return new float[] {width - x, height - y};
                case 270:
                    return new float[] {y, width - x};
                default:
                    return new float[] {x, y};
            }
        }

        private void setMessage(StatusMessage newMessage)
        {
            if (newMessage != message)
            {
                message = newMessage;
                messageIsNew = true;
            }
        }

        private void takeView()
        {
            views.add(new View(frame, frameWidth, frameHeight, strides, new Rect(detected), getHeadRotation()));
            nextPose++;
        }

        /**
         * One sweep step per frame with a face: right to the end, then left to the end; a view is kept at
         * each target pose. Too long without a face loses the track.
         */
        private void track()
        {
            if (!faceDetected)
            {
                if (++framesWithoutFace > LOST_TRACK_FRAMES)
                {
                    state = State.CAPTURE_FAILED;
                    failureReason = FailureReason.LOST_TRACK;
                    setMessage(StatusMessage.TRACKING_FAILED);
                }
                else
                {
                    setMessage(StatusMessage.AIM_AT_FACE);
                }
                return;
            }
            framesWithoutFace = 0;
            yawSteps += direction;
            if (yawSteps == POSE_STEPS[nextPose])
            {
                takeView();
            }
            if (direction > 0 && yawSteps >= SWEEP_STEPS)
            {
                direction = -1;
            }
            if (nextPose == POSE_STEPS.length)
            {
                state = State.CAPTURE_COMPLETE;
                setMessage(StatusMessage.NONE);
            }
            else
            {
                setMessage(direction > 0 ? StatusMessage.ROTATE_RIGHT : StatusMessage.ROTATE_LEFT);
            }
        }

        /**
         * Face: bounding box of the rows and columns of the luma samples that are mostly bright. Features:
         * dark samples inside the face oval. Quality: face exposure and frame contrast; highlights:
         * saturated face samples; framerate: the spacing of the last frames.
         */
        private void analyse()
        {
            int stride = strides.length > 0 ? strides[0] : frameWidth;
            int columns = (frameWidth + SAMPLE_STEP - 1) / SAMPLE_STEP;
            int rows = (frameHeight + SAMPLE_STEP - 1) / SAMPLE_STEP;
            int[] brightInColumn = new int[columns];
            int[] brightInRow = new int[rows];
            long sum = 0;
            long sumOfSquares = 0;
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < columns; c++)
                {
                    int luma = frame[r * SAMPLE_STEP * stride + c * SAMPLE_STEP] & 0xff;
                    sum += luma;
                    sumOfSquares += luma * luma;
                    if (luma >= BRIGHT)
                    {
                        brightInColumn[c]++;
                        brightInRow[r]++;
                    }
                }
            }
            int samples = rows * columns;
            double mean = (double) sum / samples;
            double deviation = Math.sqrt(Math.max(0, (double) sumOfSquares / samples - mean * mean));

            int left = first(brightInColumn, rows / 10);
            int top = first(brightInRow, columns / 10);
            detected = left < 0 || top < 0 ? new Rect()
                    : new Rect(left * SAMPLE_STEP, top * SAMPLE_STEP, Math.min(frameWidth, (last(brightInColumn, rows / 10) + 1) * SAMPLE_STEP),
                            Math.min(frameHeight, (last(brightInRow, columns / 10) + 1) * SAMPLE_STEP));
            double area = (double) detected.width() * detected.height() / ((double) frameWidth * frameHeight);
            faceDetected = faceCascade && !detected.isEmpty() && area >= 0.02 && area <= 0.9;

            int faceSamples = 0;
            int dark = 0;
            int saturated = 0;
            long faceSum = 0;
            if (faceDetected)
            {
                float cx = detected.exactCenterX();
                float cy = detected.exactCenterY();
                float rx = 0.4f * detected.width();
                float ry = 0.4f * detected.height();
                for (int y = detected.top; y < detected.bottom; y += SAMPLE_STEP)
                {
                    for (int x = detected.left; x < detected.right; x += SAMPLE_STEP)
                    {
                        float dx = (x - cx) / rx;
                        float dy = (y - cy) / ry;
                        if (dx * dx + dy * dy >= 1f)
                        {
                            continue;
                        }
                        int luma = frame[y * stride + x] & 0xff;
                        faceSamples++;
                        faceSum += luma;
                        dark += luma < DARK ? 1 : 0;
                        saturated += luma >= SATURATED ? 1 : 0;
                    }
                }
            }
            double darkShare = faceSamples == 0 ? 0 : (double) dark / faceSamples;
            double faceMean = faceSamples == 0 ? 0 : (double) faceSum / faceSamples;
            featuresDetected = faceDetected && eyeCascade && darkShare >= 0.005 && darkShare <= 0.25;
            imageQualityOK = faceDetected && faceMean >= 70 && faceMean <= 235 && deviation >= 10;
            highlightsOK = faceSamples > 0 && saturated <= 0.02 * faceSamples;

            Rect target = getTargetFaceRect();
            float widthRatio = (float) detected.width() / target.width();
            float heightRatio = (float) detected.height() / target.height();
            faceCorrectSize = faceDetected && widthRatio >= 0.7f && widthRatio <= 1.4f && heightRatio >= 0.7f && heightRatio <= 1.4f
                    && target.contains(detected.centerX(), detected.centerY());

            framerateOK = frameTimes.size() >= 2
                    && (frameTimes.peekLast() - frameTimes.peekFirst()) / (frameTimes.size() - 1) <= MAX_FRAME_INTERVAL_NANOS;
        }

        private static int first(int[] counts, int minimum)
        {
            for (int i = 0; i < counts.length; i++)
            {
                if (counts[i] > minimum)
                {
                    return i;
                }
            }
            return -1;
        }

        private static int last(int[] counts, int minimum)
        {
            for (int i = counts.length - 1; i >= 0; i--)
            {
                if (counts[i] > minimum)
                {
                    return i;
                }
            }
            return -1;
        }

        /**
         * NV21 to RGB, turned upright, as a JPEG.
         */
        private byte[] jpeg(View view)
        {
            int w = view.width;
            int h = view.height;
            int stride = view.strides.length > 0 ? view.strides[0] : w;
            int chromaStride = view.strides.length > 1 ? view.strides[1] : w;
            int chroma = stride * h;
            int[] upright = new int[w * h];
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    int luma = view.frame[y * stride + x] & 0xff;
                    int at = chroma + (y / 2) * chromaStride + (x & ~1);
                    int v = (view.frame[at] & 0xff) - 128;
                    int u = (view.frame[at + 1] & 0xff) - 128;
                    int rgb = clamp(luma + (1436 * v >> 10)) << 16 | clamp(luma - (352 * u + 731 * v >> 10)) << 8 | clamp(luma + (1815 * u >> 10));
                    switch (rotation)
                    {
                        case 90:
                            upright[x * h + h - 1 - y] = rgb;
                            break;
                        case 180:
                            upright[(h - 1 - y) * w + w - 1 - x] = rgb;
                            break;
                        case 270:
                            upright[(w - 1 - x) * h + y] = rgb;
                            break;
                        default:
                            upright[y * w + x] = rgb;
                            break;
                    }
                }
            }
            int uprightWidth = rotation % 180 == 0 ? w : h;
            BufferedImage image = new BufferedImage(uprightWidth, upright.length / uprightWidth, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, image.getWidth(), image.getHeight(), upright, 0, uprightWidth);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try
            {
                ImageIO.write(image, "jpg", out);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }

        private static int clamp(int value)
        {
            return Math.max(0, Math.min(255, value));
        }

        private static void write(File file, byte[] bytes) throws IOException
        {
            try (OutputStream out = new FileOutputStream(file))
            {
                out.write(bytes);
            }
        }
    }
}
