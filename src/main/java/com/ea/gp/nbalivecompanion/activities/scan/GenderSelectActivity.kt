/*
 * Lets the user pick male or female, then opens face capture with that choice. The choice is kept
 * only in the isSelected flags of the two button and label pairs. init preselects male, the click
 * subscriptions made in onResume switch the pairs, and the select handler reads the flags to pick
 * a Gender. The subscriptions last from onResume to onPause and are rebuilt on every resume.
 */
package com.ea.gp.nbalivecompanion.activities.scan

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.FaceCaptureActivity
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity
import com.ea.gp.nbalivecompanion.constants.Gender
import com.ea.gp.nbalivecompanion.databinding.ActivityGenderSelectBinding
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable

class GenderSelectActivity : BaseActivity() {

    private lateinit var binding: ActivityGenderSelectBinding
    /**
     * This is null outside the resumed period. onPause disposes and clears it so that the next
     * onResume starts with a fresh set.
     */
    private var disposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gender_select)
        binding.maleButton.isSelected = true
        binding.maleTextView.isSelected = true
    }

    override fun onResume() {
        super.onResume()

        // A new container is needed on each resume because onPause disposed the old one. Without
        // that disposal, each resume would add another listener to every button.
        disposable = CompositeDisposable()

        disposable?.add(RxView.clicks(binding.maleButton).subscribe {
            binding.maleButton.isSelected = true
            binding.maleTextView.isSelected = true
            binding.femaleButton.isSelected = false
            binding.femaleTextView.isSelected = false
        })
        disposable?.add(RxView.clicks(binding.femaleButton).subscribe {
            binding.maleButton.isSelected = false
            binding.maleTextView.isSelected = false
            binding.femaleButton.isSelected = true
            binding.femaleTextView.isSelected = true
        })
        disposable?.add(RxView.clicks(binding.selectButton).subscribe {
            // Only init and the two click handlers set these flags, and each of them leaves
            // exactly one pair selected, so one of these branches always runs.
            if (binding.maleButton.isSelected) {
                showFaceCaptureActivity(Gender.MALE)
            } else if (binding.femaleButton.isSelected) {
                showFaceCaptureActivity(Gender.FEMALE)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
        disposable = null
    }

    private fun showFaceCaptureActivity(gender: Gender) {
        startActivity(FaceCaptureActivity.newInstance(this, gender, "NBA19"))
        // Finishing takes this screen off the back stack, so pressing back from face capture does
        // not return here.
        finish()
    }

}
