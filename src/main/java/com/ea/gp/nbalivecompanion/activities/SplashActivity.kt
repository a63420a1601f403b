/*
 * Shows a full-screen splash for one second and then opens the legal screen, finishing itself. The
 * handler owns the single delayed jump: onResume schedules it and onPause clears it, so leaving
 * the screen early never triggers navigation.
 */
package com.ea.gp.nbalivecompanion.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.ea.gp.nbalivecompanion.activities.base.BaseActivity

class SplashActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // Flags are combined with a bitwise or; together they hide the status and navigation bars
        // and lay content out as if the bars were absent.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        decorView.systemUiVisibility = uiOptions
    }

    override fun onResume() {
        super.onResume()
        // After 1000 ms (one second), moves on to the legal screen. onPause cancels the wait and
        // the next resume starts it again.
        handler.postDelayed({
            showLandingActivity()
        }, 1000)
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    private fun showLandingActivity() {
        val intent = Intent(this, LegalScreenActivity::class.java)
        startActivity(intent)
        // Finishing here keeps back navigation from the legal screen from returning to the splash.
        finish()
    }
}
