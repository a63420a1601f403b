/*
 * Adapts a ByteBuffer to the InputStream API. Each read consumes bytes from the buffer's position
 * onward, so reading advances that shared position.
 */
package com.taldarex.android.focus.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * ByteBuffer backed implementation of InputStream.
 */
class ByteBufferInputStream extends InputStream {
    private ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read() {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        // The 0xFF mask turns a byte such as -1 into 255, so a data byte is never mistaken for the
        // end-of-stream result.
        return mBuf.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        // A request for more bytes than remain is cut to what remains, so 10 requested with 4 left
        // copies and returns 4.
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
