/*
 * Stand-in for the native head renderer of native-lib behind RendererWrapper's external functions, under
 * Robolectric. No GL drawing happens; it loads the five render files it is pointed at (OBJ geometry: vertex
 * and face counts; PKM textures: the size in the header; an absent or unreadable file counts as not
 * loaded) and keeps the state of the calls, which the getters show.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(className = "com.ea.gp.nbalivecompanion.views.hdl.RendererWrapper", isInAndroidSdk = false)
public class ShadowRendererWrapper
{
    /**
     * A loaded OBJ file: its vertex ("v") and face ("f") lines.
     */
    public static final class Mesh
    {
        public final String path;
        public final int vertices;
        public final int faces;

        Mesh(String path, int vertices, int faces)
        {
            this.path = path;
            this.vertices = vertices;
            this.faces = faces;
        }
    }

    /**
     * A loaded PKM (ETC1) texture: the image size of its header.
     */
    public static final class Texture
    {
        public final String path;
        public final int width;
        public final int height;

        Texture(String path, int width, int height)
        {
            this.path = path;
            this.width = width;
            this.height = height;
        }
    }

    private volatile boolean created;
    private volatile String internalDir;
    private volatile boolean initialised;
    private volatile Mesh head;
    private volatile Texture headTexture;
    private volatile Mesh leftEye;
    private volatile Mesh rightEye;
    private volatile Texture eyeTexture;
    private volatile int viewportWidth;
    private volatile int viewportHeight;
    private volatile float rotation;
    private volatile boolean showHair;
    private volatile int renderCount;
    private volatile boolean deleted;

    @Implementation
    protected void CreateObjectNative(AssetManager assetManager, String pathToInternalDir)
    {
        // a new native object: nothing loaded, nothing drawn yet
        created = true;
        deleted = false;
        internalDir = pathToInternalDir;
        initialised = false;
        head = null;
        headTexture = null;
        leftEye = null;
        rightEye = null;
        eyeTexture = null;
        rotation = 0f;
        renderCount = 0;
    }

    @Implementation
    protected void DeleteObjectNative()
    {
        deleted = true;
        created = false;
        initialised = false;
    }

    @Implementation
    protected void Initialize()
    {
        initialised = created;
    }

    @Implementation
    protected void LoadHead(String geometry, String texture)
    {
        head = loadMesh(geometry);
        headTexture = loadTexture(texture);
    }

    @Implementation
    protected void LoadEyes(String lefteye, String righteye, String texture)
    {
        leftEye = loadMesh(lefteye);
        rightEye = loadMesh(righteye);
        eyeTexture = loadTexture(texture);
    }

    @Implementation
    protected void Render(float angle, boolean showHair)
    {
        if (!initialised)
        {
            return;
        }
        rotation += angle;
        this.showHair = showHair;
        renderCount++;
    }

    @Implementation
    protected void Resize(int width, int height)
    {
        viewportWidth = width;
        viewportHeight = height;
    }

    public boolean isCreated()
    {
        return created;
    }

    public String getInternalDir()
    {
        return internalDir;
    }

    public boolean isInitialised()
    {
        return initialised;
    }

    /**
     * The head geometry, or null when not loaded.
     */
    public Mesh getHead()
    {
        return head;
    }

    public Texture getHeadTexture()
    {
        return headTexture;
    }

    public Mesh getLeftEye()
    {
        return leftEye;
    }

    public Mesh getRightEye()
    {
        return rightEye;
    }

    public Texture getEyeTexture()
    {
        return eyeTexture;
    }

    public int getViewportWidth()
    {
        return viewportWidth;
    }

    public int getViewportHeight()
    {
        return viewportHeight;
    }

    /**
     * The sum of the angles rendered with.
     */
    public float getRotation()
    {
        return rotation;
    }

    public boolean isShowHair()
    {
        return showHair;
    }

    public int getRenderCount()
    {
        return renderCount;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    private static Mesh loadMesh(String path)
    {
        int vertices = 0;
        int faces = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(path, StandardCharsets.US_ASCII)))
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                vertices += line.startsWith("v ") ? 1 : 0;
                faces += line.startsWith("f ") ? 1 : 0;
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return vertices > 0 && faces > 0 ? new Mesh(path, vertices, faces) : null;
    }

    /**
     * PKM header: "PKM ", version, data type, padded width and height, then the image width and height
     * (16-bit big-endian).
     */
    private static Texture loadTexture(String path)
    {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path)))
        {
            byte[] header = new byte[16];
            in.readFully(header);
            if (!new String(header, 0, 4, StandardCharsets.US_ASCII).equals("PKM "))
            {
                return null;
            }
            int width = (header[12] & 0xff) << 8 | header[13] & 0xff;
            int height = (header[14] & 0xff) << 8 | header[15] & 0xff;
            return new Texture(path, width, height);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
