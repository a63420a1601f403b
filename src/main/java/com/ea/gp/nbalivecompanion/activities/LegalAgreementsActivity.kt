/*
 * Shows the legal agreements screen and, when the EULA or privacy policy button is tapped, logs a
 * UI interaction and opens the agreement web view for that document. onCreate sets up the binding
 * and tracking helper, onResume subscribes to both buttons' clicks, and onPause disposes those
 * subscriptions, so taps are handled only while the screen is resumed.
 */
package com.ea.gp.nbalivecompanion.activities

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity
import com.ea.gp.nbalivecompanion.constants.UIInteractionType
import com.ea.gp.nbalivecompanion.databinding.ActivityLegalAgreementsBinding
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LegalAgreementsActivity : BaseActivity() {

    private lateinit var binding: ActivityLegalAgreementsBinding
    private lateinit var trackingHelper: TrackingHelper
    private var disposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_legal_agreements)
        trackingHelper = GameFaceApplication.getInstance().trackingHelper
    }

    override fun onResume() {
        super.onResume()
        // A fresh container is created on each resume because a disposed CompositeDisposable
        // immediately disposes anything added to it later.
        disposable = CompositeDisposable()
        disposable?.add(RxView.clicks(binding.eulaViewButton).observeOn(AndroidSchedulers.mainThread()).subscribe({
            viewEula()
        }))
        disposable?.add(RxView.clicks(binding.privacyPolicyButton).observeOn(AndroidSchedulers.mainThread()).subscribe({
            viewPrivacyPolicy()
        }))
    }

    override fun onPause() {
        super.onPause()
        // Ends both click subscriptions; onResume re-creates them, so no taps are handled while
        // paused.
        disposable?.dispose()
    }

    private fun viewEula() {
        // The interaction is tracked before the web view is launched.
        trackingHelper.trackUIInteraction(UIInteractionType.EULA, this)
        this.startActivity(AgreementWebViewActivity.getIntent(this, AgreementWebViewActivity.AgreementType.EULA))
    }

    private fun viewPrivacyPolicy() {
        trackingHelper.trackUIInteraction(UIInteractionType.PRIVACY_POLICY, this)
        this.startActivity(AgreementWebViewActivity.getIntent(this, AgreementWebViewActivity.AgreementType.PRIVACY_POLICY))
    }

}
