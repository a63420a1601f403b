/*
 * Shows one switch for usage data sharing, backed by the app-wide PreferenceManager. onCreate sets
 * the switch from the Crashlytics opt-in, then onResume attaches a listener so each toggle writes
 * the same value to both the Crashlytics and telemetry opt-ins.
 */
package com.ea.gp.nbalivecompanion.activities.help

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.widget.CompoundButton
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity
import com.ea.gp.nbalivecompanion.databinding.ActivitySettingsBinding
import com.ea.gp.nbalivecompanion.managers.PreferenceManager

class UsageSharingActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var preferenceManager: PreferenceManager

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val gameFaceApplication = GameFaceApplication.getInstance()
        preferenceManager = gameFaceApplication.preferenceManager

        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        // No listener is attached yet, so setting the initial state here writes nothing back to
        // preferences.
        binding.optInDataCollectionSwitch.isChecked = preferenceManager.isOptedInToCrashlytics()
    }

    override fun onResume() {
        super.onResume()

        // Setting a new listener on each resume replaces the previous one, so only one listener is
        // ever attached.
        binding.optInDataCollectionSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Both opt-ins always take the same value, though the switch's initial state comes
                // only from the Crashlytics one.
                preferenceManager.setOptInToCrashlytics(isChecked)
                preferenceManager.setOptInToTelemetry(isChecked)
            }
        })
    }

    companion object {

        /**
         * Returns a new instance of an intent to launch UsageSharingActivity
         * @param context Context to use
         * @return New instance of an intent to launch UsageSharingActivity
         */
        fun getInstance(context: Context): Intent {
            return Intent(context, UsageSharingActivity::class.java)
        }
    }

}
