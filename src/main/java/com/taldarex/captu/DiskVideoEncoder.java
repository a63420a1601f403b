package com.taldarex.captu;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Encodes video fed through an input {@link Surface} and muxes it into a {@code .mp4} file.
 * <p/>
 * This is completely synchronous: encoder output is drained on whatever thread calls {@link
 * #drainEncoder(boolean)}.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class DiskVideoEncoder {
  private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
  private static final int IFRAME_INTERVAL = 5; // 5 seconds between I-frames
  private static final boolean VERBOSE = false;

  private MediaCodec encoder;
  private Surface inputSurface;
  private MediaMuxer muxer;
  private int trackIndex;
  private boolean muxerStarted;
  private long firstPts;

  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  /**
   * Last PTS written for each track, indexed by the muxer's track index. It is sized for one
   * track, so only index 0 is valid.
   */
  private long[] lastPts;

  /**
   * Initialize the encoder and open the output file.
   * The call may throw a non-descript exception if {@link MediaCodec#configure} fails, for instance
   * if the parameters are wrong.
   * <p/>
   * The call may throw an {@link IOException} if the encoder or the muxer for the output file
   * can't be created.
   *
   * @param height the height of the desired video (in pixels)
   * @param outputFile the desired output file
   */
  public DiskVideoEncoder(
      int width,
      int height,
      int bitRate,
      int framesPerSecond,
      File outputFile
  ) throws IOException {
    // Input arrives through inputSurface rather than byte buffers, which is why the color format
    // is COLOR_FormatSurface.
    MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
    format.setInteger(
        MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, framesPerSecond);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
    encoder = MediaCodec.createEncoderByType(MIME_TYPE);
    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    // MediaCodec allows createInputSurface only after configure and before start, so this order is
    // required.
    inputSurface = encoder.createInputSurface();
    encoder.start();
    // The muxer is only created here. It is started in drainEncoder once the encoder reports its
    // output format, because the track cannot be added before that. If it cannot be created, the
    // encoder already started and its input surface are released before the failure is thrown.
    try {
      muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    } catch (IOException e) {
      inputSurface.release();
      release();
      throw e;
    }
    trackIndex = -1;
    muxerStarted = false;
    firstPts = 0;
    lastPts = new long[1]; // There is only one track for now.
    for (int i = 0; i < lastPts.length; i++) {
      lastPts[i] = 0;
    }
  }

  public Surface getInputSurface() {
    return inputSurface;
  }

  /**
   * Release encoder resources.
   */
  public void release() {
    if (encoder != null) {
      encoder.stop();
      encoder.release();
      encoder = null;
    }
    if (muxer != null) {
      // A muxer is started only once the encoder reported its output format; stopping an unstarted
      // one throws.
      if (muxerStarted) {
        muxer.stop();
      }
      muxer.release();
      muxer = null;
    }
  }

  /**
   * Extracts all pending data from the encoder.
   * <p/>
   * If endOfStream is not set, this returns when there is no more data to drain.  If it
   * is set, we send EOS to the encoder, and then iterate until we see EOS on the output. Calling
   * this with endOfStream set should be done once, right before stopping the muxer.
   */
  public void drainEncoder(boolean endOfStream) {
    // 10,000 µs, so each dequeue waits at most 10 ms.
    final int TIMEOUT_USEC = 10000;

    if (endOfStream) {
      Timber.v("sending EOS to encoder");
      encoder.signalEndOfInputStream();
    }

    ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
    while (true) {
      int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // No output available; keep waiting only while awaiting EOS.
        if (!endOfStream) {
          break;      // out of while
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // Not expected for an encoder.
        encoderOutputBuffers = encoder.getOutputBuffers();
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // Should happen before receiving buffers, and should only happen once.
        if (muxerStarted) {
          throw new RuntimeException("format changed twice");
        }
        MediaFormat newFormat = encoder.getOutputFormat();
        Timber.d("encoder output format changed: " + newFormat);

        // Now that the output format is known, start the muxer.
        trackIndex = muxer.addTrack(newFormat);
        muxer.start();
        muxerStarted = true;
      } else if (encoderStatus < 0) {
        Timber.w(
            "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
      } else {
        // A non-negative status is an index into encoderOutputBuffers.
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // The codec config data was pulled out and fed to the muxer when we got
          // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
          bufferInfo.size = 0;
        }

        // Adjust the ByteBuffer values to match BufferInfo.
        if (bufferInfo.size != 0) {
          if (!muxerStarted) {
            throw new RuntimeException("muxer hasn't started");
          }

          // Only the range from offset to offset + size is written. For example, offset 0 and size
          // 4,096 give limit 4,096.
          encodedData.position(bufferInfo.offset);
          encodedData.limit(bufferInfo.offset + bufferInfo.size);
          // Timestamps are rebased to the first written sample before muxing.
          bufferInfo.presentationTimeUs = getNextRelativePts(bufferInfo.presentationTimeUs,
              trackIndex);

          muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
        }

        // Passing false returns the buffer to the encoder without rendering it anywhere. Every
        // dequeued buffer must be released, or the encoder runs out of output buffers.
        encoder.releaseOutputBuffer(encoderStatus, false);

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          if (!endOfStream) {
            Timber.w("reached end of stream unexpectedly");
          } else {
            Timber.v("end of stream reached");
          }
          break;      // out of while
        }
      }
    }
  }

  /**
   * Generates a proper relative PTS from absolute PTS.
   */
  private long getNextRelativePts(long absolutePts, int trackIndex) {
    // The first sample sets the origin. For example, a first PTS of 5,000,000 µs gives 0, and a
    // later 5,033,333 µs gives 33,333.
    if (firstPts == 0) {
      firstPts = absolutePts;
      return 0;
    }
    return getSafePts(absolutePts - firstPts, trackIndex);
  }

  /**
   * Ensures each packet has strictly increasing PTS.
   *
   * @param proposedPts the next presentation timestamp, relative
   */
  private long getSafePts(long proposedPts, int trackIndex) {
    // If the proposed PTS doesn't advance past the last one, bump the last one instead.
    if (lastPts[trackIndex] >= proposedPts) {
      // A PTS at or below the last one becomes the last plus 9643, so output stays strictly
      // increasing. For example, last 40,000 and proposed 39,000 give 49,643.
      lastPts[trackIndex] += 9643;
    } else {
      lastPts[trackIndex] = proposedPts;
    }
    return lastPts[trackIndex];
  }
}
