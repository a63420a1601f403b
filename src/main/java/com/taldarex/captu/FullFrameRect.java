/*
 * Draws one textured quad that covers the viewport. The vertex and texture-coordinate buffers are
 * static and built once for the class, the model-view matrix is always identity, and only the
 * texture id and texture matrix change between draws. release drops the program, and drawFrame
 * needs it, so release must come last.
 */
package com.taldarex.captu;

import android.opengl.Matrix;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a {@link Texture2dProgram}.
 */
final class FullFrameRect {
    private static final int COORDS_PER_VERTEX = 2;
    private static final float[] RECT_COORDS = {
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,    // bottom right
            -1.0f, 1.0f,    // top left
            1.0f, 1.0f,     // top right
    };
    /**
     * Listed in the same corner order as the vertices, so texture (0,0) lands on the bottom-left
     * corner before texMatrix is applied.
     */
    private static final float[] RECT_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Built at class load and shared by every instance.
     */
    private static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(RECT_COORDS);
    private static final FloatBuffer TEX_BUFFER = createFloatBuffer(RECT_TEX_COORDS);
    private static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private Texture2dProgram program;

    FullFrameRect(@NonNull Texture2dProgram program) {
        this.program = program;
    }

    /**
     * @param doEglCleanup whether to delete the program too; false when its context is already
     *                     gone
     */
    void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    /**
     * Draws the texture transformed by the given texture matrix, e.g. that of a SurfaceTexture.
     */
    void drawFrame(int textureId, @NonNull float[] texMatrix) {
        // The vertex count is 8 / 2 = 4, one per corner.
        program.draw(IDENTITY_MATRIX, VERTEX_BUFFER, COORDS_PER_VERTEX,
                RECT_COORDS.length / COORDS_PER_VERTEX, texMatrix, TEX_BUFFER, textureId);
    }

    @NonNull
    private static FloatBuffer createFloatBuffer(@NonNull float[] coords) {
        // Four bytes per float. The buffer is direct and in native byte order so GL can read it
        // from native memory.
        final FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(coords);
        // Rewound after put so reading starts at the first coordinate rather than at the end.
        buffer.position(0);
        return buffer;
    }
}
