package com.ea.gp.nbalivecompanion.activities.help

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity
import com.ea.gp.nbalivecompanion.databinding.ActivityOpenSourceLicensesBinding

class OpenSourceLicenseActivity : BaseActivity() {

    lateinit var binding: ActivityOpenSourceLicensesBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_open_source_licenses)

        // The version is a fixed literal formatted into app_version_non_localized. It does not
        // follow the installed package's version.
        binding.appVersionTextView.text = appVersion

        binding.helpTextView.text = supportUrl

        // getText keeps any styling spans from the string resource, which getString would drop.
        binding.openSourceLicensesTextView.text = getText(R.string.open_source_license_text)
    }

    /**
     * Returns the version of the application to display on the help screen
     * @return Formatted app version
     */
    private val appVersion: String
        get() = java.lang.String.format(getString(R.string.app_version_non_localized), "2.3.1.0")

    /**
     * Returns the string representing how a user can access help support
     * @return String representing how to get support for the app
     */
    private val supportUrl: String
        get() {
            // help_text must hold a format placeholder that receives the support URL. Formatting
            // uses the default locale.
            return java.lang.String.format(getString(R.string.help_text), getString(R.string.support_url_non_localized))
        }

    companion object {

        /**
         * Returns a new instance of an intent to launch OpenSourceLicenseActivity
         * @param context Context to use
         * @return New instance of an intent to launch OpenSourceLicenseActivity
         */
        fun getInstance(context: Context): Intent {
            return Intent(context, OpenSourceLicenseActivity::class.java)
        }
    }
}
