/*
 * Shows a 3D model drawn by RendererWrapper on a translucent GL surface and redraws it only when
 * asked. init must run before the view is used: it sets up EGL, creates the renderer, links
 * screenshot requests to redraws and installs the renderer. A horizontal drag turns the model by a
 * fixed step in the drag's direction.
 */
package com.ea.gp.nbalivecompanion.views.hdl

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class HDLSurfaceView : GLSurfaceView {
    private lateinit var renderer: RendererWrapper
    private var previousX: Float = 0f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    fun init(activity: Activity) {
        // GLSurfaceView only accepts the client version and config chooser before setRenderer, so
        // these calls must stay above it.
        setEGLContextClientVersion(2)
        // 8 bits each for red, green, blue and alpha, so the translucent holder format can show
        // through; 24-bit depth, no stencil.
        setEGLConfigChooser(8, 8, 8, 8, 24, 0)

        holder.setFormat(PixelFormat.TRANSLUCENT)

        debugFlags = DEBUG_CHECK_GL_ERROR

        renderer = RendererWrapper(activity)
        // In when-dirty mode no frame runs on its own, so this redraw is what lets a pending
        // screenshot be captured.
        renderer.onScreenshotRequested().subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
            requestRender()
        })

        setRenderer(renderer)
        // Setting renderMode needs the GL thread that setRenderer starts, so it must follow that
        // call.
        renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> previousX = event.x
            MotionEvent.ACTION_UP -> performClick()
            MotionEvent.ACTION_MOVE -> rotateModel(event)
        }

        // Claiming every event keeps MOVE and UP coming after DOWN.
        return true
    }

    private fun rotateModel(event: MotionEvent) {
        val x = event.x

        // Only the direction counts: moving from x=100 to x=90 gives -0.075, to x=300 gives
        // +0.075, and no movement also gives +0.075.
        val angle = if (x < previousX) {
            -0.075f
        } else {
            0.075f
        }

        renderer.setAngle(angle)
        requestRender()

        previousX = x
    }

    /**
     * renderer is lateinit, so this and onDestroy throw if init has not run.
     */
    fun getRenderWrapper() = renderer

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    fun onDestroy() = renderer.onDestroy()

    fun cleanupGL() {
    }
}
