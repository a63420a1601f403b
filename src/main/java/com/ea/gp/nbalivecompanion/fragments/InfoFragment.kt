/*
 * Builds an info screen whose rows open support and forum web pages, legal and usage-sharing
 * screens, and a logout flow. On every resume the click streams of the data-bound views are
 * subscribed into a fresh CompositeDisposable, which onPause disposes, so taps only act while the
 * fragment is resumed. Each row's handler first logs a UI interaction through the tracking helper,
 * then opens a browser URL or an activity. Logout goes through a tagged warning dialog whose
 * confirm callback registers an authentication listener, then asks the manager to log out. On
 * success that listener clears user data and returns to the splash screen.
 */
package com.ea.gp.nbalivecompanion.fragments

import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.LegalAgreementsActivity
import com.ea.gp.nbalivecompanion.activities.help.OpenSourceLicenseActivity
import com.ea.gp.nbalivecompanion.activities.help.UsageSharingActivity
import com.ea.gp.nbalivecompanion.constants.UIInteractionType
import com.ea.gp.nbalivecompanion.databinding.FragmentInfoBinding
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper
import com.ea.gp.nbalivecompanion.utils.LogoutUtils
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable

class InfoFragment : BaseFragment(), ErrorDialogFragment.ErrorDialogListener {

    companion object {
        /**
         * The tag passed to show is the same one isDialogVisible searches for, so the two stay in
         * step.
         */
        private const val LOGOUT_WARNING_DIALOG_TAG = "com.ea.gp.nbalivecompanion.LOGOUT_DIALOG_TAG"
        fun newInstance() = InfoFragment()
    }

    /**
     * Set in onCreateView from the application singleton; click handlers only run after that
     * because subscriptions start in onResume.
     */
    private lateinit var trackingHelper: TrackingHelper
    private lateinit var binding: FragmentInfoBinding

    /**
     * A disposed CompositeDisposable disposes anything added to it, so reusing the old one after
     * onPause would leave new clicks unsubscribed; onResume therefore replaces it.
     */
    private var disposable: CompositeDisposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_info, container, false)
        val application = GameFaceApplication.getInstance()
        trackingHelper = application.trackingHelper
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        disposable = CompositeDisposable()
        init()
    }

    override fun onPause() {
        super.onPause()
        // Ends all six click subscriptions; the field keeps the disposed container until the next
        // onResume swaps it.
        disposable?.dispose()
    }

    /**
     * Runs on every resume, so the version text is also rewritten each time.
     */
    private fun init() {
        disposable?.add(RxView.clicks(binding.customerSupportTextView).subscribe { showCustomerSupport() })
        disposable?.add(RxView.clicks(binding.forumsTextView).subscribe { showForums() })
        disposable?.add(RxView.clicks(binding.legalAgreementsTextView).subscribe { showLegalAgreements() })
        disposable?.add(RxView.clicks(binding.legalNoticesTextView).subscribe { showOpenSourceLicenses() })
        disposable?.add(RxView.clicks(binding.logoutButton).subscribe { showLogoutDialog() })
        disposable?.add(RxView.clicks(binding.usageSharingTextView).subscribe { showUsageSharing() })
        binding.appVersionTextView.text = getAppVersion()
    }

    private fun showCustomerSupport() {
        trackingHelper.trackUIInteraction(UIInteractionType.CUSTOMER_SUPPORT_CLICKED, this)
        val url = getString(R.string.support_url)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showForums() {
        trackingHelper.trackUIInteraction(UIInteractionType.FORUMS_CLICKED, this)
        val url = getString(R.string.forums_url)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showLegalAgreements() {
        trackingHelper.trackUIInteraction(UIInteractionType.LEGAL_AGREEMENTS_CLICKED, this)
        startActivity(Intent(activity, LegalAgreementsActivity::class.java))
    }

    private fun showLogoutDialog() {
        // Stops a second tap from stacking another warning dialog; returning early also skips the
        // tracking call, so repeated taps are not logged.
        if (isDialogVisible()) {
            return
        }
        trackingHelper.trackUIInteraction(UIInteractionType.LOGOUT, this)
        val dialogFragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.LOGOUT_WARNING, true)
        dialogFragment.setErrorDialogListener(this)
        dialogFragment.show(fragmentManager, LOGOUT_WARNING_DIALOG_TAG)
    }

    /**
     * Reached from the dialog's confirm button because setErrorDialogListener registered this
     * fragment.
     */
    override fun onCallToActionButtonClick() {
        logout()
    }

    /**
     * Dismissing the warning needs no action.
     */
    override fun onCancel() {
    }

    private fun logout() {
        val application = GameFaceApplication.getInstance()
        val authManager = application.authenticationManager
        // One-shot listener: removes itself once the logout request completes
        authManager.addListener(object : AuthenticationManager.SimpleAuthenticationListener() {
            override fun onLogoutSuccess() {
                val application = GameFaceApplication.getInstance()
                application.trackingHelper.trackLogout()
                authManager.removeListener(this, AuthenticationManager.AuthenticationListener::class.java)
                // User data is cleared before navigation, so the splash screen opens with it
                // already gone.
                LogoutUtils.clearUserData(activity)
                LogoutUtils.goToSplashActivity(activity)
            }

            override fun onLogoutError(code: Int?, error: String) {
                authManager.removeListener(this, AuthenticationManager.AuthenticationListener::class.java)
            }
        }, AuthenticationManager.AuthenticationListener::class.java)
        // The listener was added first, so a result reported during or right after this call still
        // reaches it.
        authManager.logout()
    }

    private fun showOpenSourceLicenses() {
        trackingHelper.trackUIInteraction(UIInteractionType.OPEN_SOURCE_LICENSES, this)
        startActivity(OpenSourceLicenseActivity.getInstance(activity))
    }

    private fun showUsageSharing() {
        trackingHelper.trackUIInteraction(UIInteractionType.USAGE_SHARING, this)
        startActivity(UsageSharingActivity.getInstance(activity))
    }

    private fun isDialogVisible(): Boolean {
        val dialog = fragmentManager.findFragmentByTag(LOGOUT_WARNING_DIALOG_TAG)
        // Null means no fragment with the tag was added; a found dialog that is not visible also
        // counts as absent.
        return dialog != null && dialog.isVisible
    }

    private fun getAppVersion(): String {
        // app_version is a format string; the fixed version literal is substituted into it.
        return String.format(getString(R.string.app_version), "2.3.1.0")
    }
}
