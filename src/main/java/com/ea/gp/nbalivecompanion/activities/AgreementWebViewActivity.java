/*
 * Shows either the terms-of-service page or the privacy-policy page in a web view, chosen by an
 * enum extra. Callers build the launch intent with the static getIntent. onCreate maps that extra
 * to a URL string resource and loads it, and the close button finishes the activity.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.databinding.ActivityEulaViewScreenBinding;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AgreementWebViewActivity extends BaseActivity {
    public enum AgreementType {EULA, PRIVACY_POLICY}

    private static final String EXTRA_AGREEMENT_TYPE = "com.ea.gp.nbalivecompanion.AGREEMENT_TYPE";

    /**
     * Stores the enum as a Serializable extra, which onCreate reads back with getSerializableExtra
     * under the same key.
     */
    public static Intent getIntent (Context context, AgreementType agreementType) {
        Intent intent = new Intent(context, AgreementWebViewActivity.class);
        intent.putExtra(EXTRA_AGREEMENT_TYPE, agreementType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityEulaViewScreenBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_eula_view_screen);

        String urlToLoad = "";
        final AgreementType agreementType = (AgreementType) getIntent().getSerializableExtra(EXTRA_AGREEMENT_TYPE);

        // EULA loads the terms URL resource and PRIVACY_POLICY loads the privacy URL resource.
        switch (agreementType) {
            case EULA:
                urlToLoad = getString(R.string.eula_tos_url);
                break;
            case PRIVACY_POLICY:
                urlToLoad = getString(R.string.eula_privacy_url);
                break;
        }

        binding.webView.loadUrl(urlToLoad);

        // Clicks on the close button are observed on the main thread, where finish() closes the
        // activity.
        RxView.clicks(binding.closeButton)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> finish());
    }
}
