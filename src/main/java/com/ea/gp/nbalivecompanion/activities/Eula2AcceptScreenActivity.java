/*
 * Shows the privacy policy acceptance screen, where a switch gates the accept button. Accepting
 * stores the acceptance in preferences and moves on to the login screen with
 * FLAG_ACTIVITY_CLEAR_TOP, and this screen is finished.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.databinding.ActivityPrivacyPolicyAcceptBinding;
import com.jakewharton.rxbinding2.view.RxView;

public class Eula2AcceptScreenActivity extends BaseActivity
{
    private ActivityPrivacyPolicyAcceptBinding binding;

    //save the acceptance and continue to login
    protected void acceptAndContinue()
    {
        if (binding.acceptSwitch.isChecked())
        {
            GameFaceApplication.getInstance().getPreferenceManager().saveUserAcceptedPrivacyPolicy(true);

            Intent nextIntent = new Intent(this, LoginActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_privacy_policy_accept);

        // Each click the RxView stream emits runs acceptAndContinue.
        RxView.clicks(binding.acceptButton)
                .subscribe(click -> acceptAndContinue());

        // Keeps the button usable only while the switch is on, starting with the switch's state.
        binding.acceptButton.setEnabled(binding.acceptSwitch.isChecked());
        binding.acceptSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            binding.acceptButton.setEnabled(isChecked);
            binding.acceptButton.setClickable(isChecked);
        });
    }
}
