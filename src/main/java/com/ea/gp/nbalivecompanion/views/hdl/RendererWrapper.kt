/*
 * Connects a GLSurfaceView to JNI rendering functions. It creates the native object and loads head
 * and eye models when the surface is created, draws at the current angle each frame, and can read
 * a frame back into a bitmap. A screenshot works in steps: requestScreenshot stores the size and
 * listener, sets a flag and emits on a subject. The view then asks for a render, and the GL
 * thread's next onDrawFrame captures the frame, calls the listener and clears the flag.
 */
package com.ea.gp.nbalivecompanion.views.hdl

import android.app.Activity
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.opengl.GLException
import android.opengl.GLSurfaceView
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.constants.Gender
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder
import com.ea.gp.nbalivecompanion.managers.PreferenceManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class RendererWrapper(private var activity: Activity) : GLSurfaceView.Renderer {
    /**
     * Capture size, written only by requestScreenshot.
     */
    private var height: Int = 0
    private var width: Int = 0

    /**
     * Written from touch handling on the UI thread, read on the GL thread every frame.
     */
    @Volatile private var mAngle: Float = 0f
    @Volatile private var screenshotRequested: Boolean = false
    /**
     * A PublishSubject reaches only current subscribers, so a request emitted before the view
     * subscribes causes no redraw.
     */
    private val screenshotRequestedSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Assigned only by requestScreenshot, hence the isInitialized checks before each callback.
     */
    private lateinit var listener: OnScreenshotRenderedListener

    fun setAngle(angle: Float) {
        mAngle = angle
    }

    /**
     * JNI functions; initializeRenderer calls them in order: create, Initialize, then the head and
     * eye loads.
     */
    external fun CreateObjectNative(assetManager: AssetManager, pathToInternalDir: String)
    external fun DeleteObjectNative()
    external fun Initialize()
    external fun LoadHead(geometry: String, texture: String)
    external fun LoadEyes(lefteye: String, righteye: String, texture: String)
    external fun Render(angle: Float, showHair: Boolean)
    external fun Resize(width: Int, height: Int)

    private fun initializeRenderer() {
        val externalDir = activity.getExternalFilesDir(null)

        // Without external storage nothing is created or loaded, and the dialog is posted to the
        // UI thread because this runs on the GL thread.
        if (externalDir != null) {
            CreateObjectNative(activity.assets, activity.filesDir.absolutePath)
            Initialize()

            loadModelHead(externalDir)
            loadModelEyes(externalDir)
        } else {
            activity.runOnUiThread {
                ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.READ_SCAN_FROM_DISK_ERROR)
                        .show(activity.fragmentManager, "")
            }
        }
    }

    private fun loadModelHead(externalDir: File) {
        val headFile = File(externalDir, HEAD_OBJECT)
        val headTextureFile = File(externalDir, HEAD_TEXTURE)
        val headPath = headFile.toString()
        val headTexturePath = headTextureFile.toString()
        LoadHead(headPath, headTexturePath)
    }

    private fun loadModelEyes(externalDir: File) {
        val leftEyeFile = File(externalDir, LEFT_EYE_OBJECT)
        val rightEyeFile = File(externalDir, RIGHT_EYE_OBJECT)
        val eyeTextureFile = File(externalDir, EYE_TEXTURE)

        val leftEyePath = leftEyeFile.toString()
        val rightEyePath = rightEyeFile.toString()
        val eyeTexturePath = eyeTextureFile.toString()

        LoadEyes(leftEyePath, rightEyePath, eyeTexturePath)
    }

    /**
     * Runs on the GL thread each time the surface is created.
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) = initializeRenderer()
    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) = Resize(width, height)

    override fun onDrawFrame(gl: GL10) {
        val app = GameFaceApplication.getInstance()
        val preferenceManager: PreferenceManager = app.preferenceManager

        // Hair is on only when the stored last render gender equals the FEMALE value; the
        // preference is read again every frame.
        Render(mAngle, preferenceManager.getLastRenderGender() == Gender.FEMALE.value)

        // Reading after Render captures the frame just drawn.
        if (screenshotRequested) {
            generateScreenshot(gl)
        }
    }

    private fun generateScreenshot(gl: GL10) {
        // Four bytes per pixel. The size comes from the rect given to requestScreenshot, not from
        // the surface size passed to Resize; it is read once, so a later request cannot change it
        // mid-capture.
        val width = this.width
        val height = this.height
        // For example, a 100x50 rect gives 20000 bytes.
        val capturedBuffer = ByteBuffer.allocateDirect(4 * width * height)
        capturedBuffer.order(ByteOrder.nativeOrder())

        try {
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, capturedBuffer)
        } catch (e: GLException) {
            // If RGBA reading fails, RGB is tried. If both fail, the listener hears of the failure
            // and the flag is cleared so later frames do not retry.
            try {
                gl.glReadPixels(0, 0, width, height, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, capturedBuffer)
            } catch (alsoFailed: GLException) {
                if (this::listener.isInitialized) {
                    listener.onScreenshotFailed()
                }

                screenshotRequested = false
                return
            }
        }

        val pixels = IntArray(width * height)
        // With native order on a little-endian device, the bytes R,G,B,A become the int
        // 0xAABBGGRR.
        capturedBuffer.asIntBuffer().get(pixels)

        // Swap the red and blue channels
        for (i in pixels.indices) {
            // For example, 0xFF332211 (R=11, G=22, B=33) keeps 0xFF002200, gains 0x110000 and
            // 0x33, and ends as ARGB 0xFF112233.
            pixels[i] = pixels[i] and 0xFF00FF00.toInt() or (pixels[i] and 0x000000FF shl 16) or (pixels[i] and 0x00FF0000 shr 16)
        }

        // GL rows start at the bottom, so fill the bitmap upwards
        val capturedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The offset points at the last GL row and the stride is negative, so with height 50 the
        // bitmap's top row comes from row 49.
        capturedBitmap.setPixels(pixels, width * (height - 1), -width, 0, 0, width, height)

        if (this::listener.isInitialized) {
            listener.onScreenshotRendered(capturedBitmap)
        }

        screenshotRequested = false
    }

    /**
     * The volatile flag is written after the size and listener, so a GL thread that sees it true
     * also sees the new values.
     */
    fun requestScreenshot(rect: Rect, listener: OnScreenshotRenderedListener) {
        width = rect.width()
        height = rect.height()
        this.listener = listener
        screenshotRequested = true

        // The view answers this by requesting a render.
        screenshotRequestedSubject.onNext(true)
    }

    fun onScreenshotRequested(): Observable<Boolean> = screenshotRequestedSubject

    fun onDestroy() = DeleteObjectNative()

    /**
     * Both callbacks run on the GL thread, not the main thread.
     */
    interface OnScreenshotRenderedListener {
        fun onScreenshotRendered(screenshot: Bitmap)

        fun onScreenshotFailed()
    }

    companion object {
        private const val HEAD_OBJECT = "mobile-head.obj"
        private const val HEAD_TEXTURE = "mobile-texture.pkm"
        private const val LEFT_EYE_OBJECT = "mobile-lefteye.obj"
        private const val RIGHT_EYE_OBJECT = "mobile-righteye.obj"
        private const val EYE_TEXTURE = "mobile-eye-texture.pkm"
    }
}
