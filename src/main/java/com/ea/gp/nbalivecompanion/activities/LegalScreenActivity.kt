package com.ea.gp.nbalivecompanion.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity

class LegalScreenActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_screen)
        init()
    }

    private fun init() {
        // The handler is bound to the main thread's looper, so showNextScreen runs on the main
        // thread 2000 ms later, unless the screen is destroyed first.
        handler.postDelayed({
            this.showNextScreen()
        }, 2000)
    }

    private fun showNextScreen() {
        val userPrefManager = GameFaceApplication.getInstance().preferenceManager
        if(userPrefManager.userAcceptedPrivacyPolicy())
            startActivity(Intent(this, LoginActivity::class.java))
        else
            startActivity(Intent(this, Eula2AcceptScreenActivity::class.java))
        // Finishing drops this screen from the back stack, so Back from either next screen never
        // returns here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
