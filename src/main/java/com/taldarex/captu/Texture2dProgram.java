/*
 * Compiles and links one shader pair that samples an external OES texture and draws it on a
 * triangle strip. Two 4x4 matrices are applied: one places the vertices, the other transforms the
 * texture coordinates. The constructor builds the program once and caches its attribute and
 * uniform locations, failing with CaptuException if any is absent. The expected call order is
 * construct, then createTextureObject, then draw once per frame, then release. checkGlError turns
 * any pending GL error into a CaptuException, so a failed GL call surfaces at the step that caused
 * it.
 */
package com.taldarex.captu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

import java.nio.FloatBuffer;

/**
 * A GL ES 2 program that draws a texture onto a quad. Must be created, used and released on a
 * thread with a current EGL context.
 */
final class Texture2dProgram {
    /**
     * Only one type exists, and the constructor's switch throws for anything it does not handle.
     */
    enum ProgramType {
        /**
         * An external OES texture, as filled by a camera SurfaceTexture.
         */
        TEXTURE_EXT
    }

    /**
     * The texture coordinate is multiplied by uTexMatrix and only xy is kept, so a per-frame
     * texture transform can be applied. aTextureCoord is a vec4 but draw feeds it two floats per
     * vertex; GL fills the missing z and w with 0 and 1.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * The extension directive must precede the other statements, because the samplerExternalOES
     * type exists only with it enabled.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Used for every bind, so the texture objects this class creates and the ones it draws share
     * the target the shader samples.
     */
    private final int textureTarget;
    /**
     * Not final, because release() overwrites it with -1.
     */
    private int programHandle;
    /**
     * Looked up once in the constructor, since they are fixed for the life of a linked program.
     */
    private final int mvpMatrixLocation;
    private final int texMatrixLocation;
    private final int positionLocation;
    private final int textureCoordLocation;

    /**
     * The lookups need a linked program, so they follow createProgram. A name absent from the
     * shaders, or dropped by the compiler as unused, yields -1 and throws.
     */
    Texture2dProgram(@NonNull ProgramType programType) {
        switch (programType) {
            case TEXTURE_EXT:
                textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
                programHandle = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
                break;
            // Unreachable with the current enum; it guards a type added later without a matching
            // case.
            default:
                throw new IllegalArgumentException("Unhandled type " + programType);
        }

        positionLocation = getAttribLocation("aPosition");
        textureCoordLocation = getAttribLocation("aTextureCoord");
        mvpMatrixLocation = getUniformLocation("uMVPMatrix");
        texMatrixLocation = getUniformLocation("uTexMatrix");
    }

    /**
     * Deletes the program. The context it was made in must be current.
     */
    void release() {
        // Setting -1 leaves no handle that still names the deleted program.
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }

    /**
     * Creates a texture object of this program's target with linear filtering and edge clamping.
     *
     * @return the texture name
     */
    int createTextureObject() {
        // Makes exactly one texture name. It stays bound to textureTarget on return, so parameters
        // can be set on it directly.
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");

        final int textureId = textures[0];
        GLES20.glBindTexture(textureTarget, textureId);
        checkGlError("glBindTexture " + textureId);

        // External textures have no mipmaps, so the minification filter must be a non-mipmap one
        // such as LINEAR.
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // One check after all four parameter calls reports an error raised by any of them.
        checkGlError("glTexParameter");

        return textureId;
    }

    /**
     * Draws the texture onto the given vertices as a triangle strip.
     */
    void draw(@NonNull float[] mvpMatrix, @NonNull FloatBuffer vertexBuffer, int coordsPerVertex,
              int vertexCount, @NonNull float[] texMatrix, @NonNull FloatBuffer texBuffer,
              int textureId) {
        // The sampler uniform is never set and keeps its default of 0, which is why the texture is
        // bound on unit 0.
        GLES20.glUseProgram(programHandle);
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        // Transpose must be false in GL ES 2. The arrays are read as column-major, the layout
        // android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // The stride is in bytes at 4 per float. For example, 2 coordinates per vertex gives an
        // 8-byte stride and 3 gives 12.
        GLES20.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES20.GL_FLOAT, false,
                coordsPerVertex * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        // Texture coordinates are always two floats per vertex, giving an 8-byte stride regardless
        // of coordsPerVertex.
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4,
                texBuffer);
        checkGlError("glVertexAttribPointer");

        // As a strip, each vertex after the second adds a triangle, so 4 vertices draw a quad as
        // two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        checkGlError("glDrawArrays");

        // Disabling the arrays and unbinding the texture and program leaves no state from this
        // draw for other code using the same context.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * glGetAttribLocation returns -1 for a name that is unknown or inactive; glGetUniformLocation
     * below does the same.
     */
    private int getAttribLocation(@NonNull String name) {
        final int location = GLES20.glGetAttribLocation(programHandle, name);
        if (location < 0) {
            throw new CaptuException("Unable to locate attribute '" + name + "' in program");
        }
        return location;
    }

    private int getUniformLocation(@NonNull String name) {
        final int location = GLES20.glGetUniformLocation(programHandle, name);
        if (location < 0) {
            throw new CaptuException("Unable to locate uniform '" + name + "' in program");
        }
        return location;
    }

    /**
     * Both shaders are compiled before the program is created. A compile error therefore throws
     * before any program object exists.
     */
    private static int createProgram(@NonNull String vertexSource, @NonNull String fragmentSource) {
        final int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        final int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        final int program = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure. The pending GL error is added to the message.
        if (program == 0) {
            throw new CaptuException("glCreateProgram failed: 0x"
                    + Integer.toHexString(GLES20.glGetError()));
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The program keeps the shaders it needs; they are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            // The log must be read before the program is deleted, since it belongs to the program
            // object.
            final String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new CaptuException("Could not link program: " + log);
        }
        return program;
    }

    /**
     * Creates, sources and compiles one shader, returning its handle only if the compile status is
     * true.
     */
    private static int loadShader(int type, @NonNull String source) {
        final int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new CaptuException("glCreateShader failed for type " + type);
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 is GL_FALSE. The failed shader is deleted after its log is read, so a
        // compile error leaves no shader behind.
        if (compiled[0] == 0) {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new CaptuException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    /**
     * Reads only one error flag per call. It is static so GL steps outside a program instance,
     * such as createTextureObject, report the same way.
     */
    static void checkGlError(@NonNull String operation) {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new CaptuException(operation + ": GL error 0x" + Integer.toHexString(error));
        }
    }
}
