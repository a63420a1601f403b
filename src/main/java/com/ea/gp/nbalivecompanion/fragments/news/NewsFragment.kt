/*
 * Shows a news screen whose single button records a tracked UI interaction on each click, then
 * hands a link from a string resource to whichever app can view it. onCreateView inflates the
 * layout through data binding and fetches the tracking helper from the application singleton, so
 * handleNewsClick works only after the view has been created.
 */
package com.ea.gp.nbalivecompanion.fragments.news

import android.app.Fragment
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.constants.UIInteractionType
import com.ea.gp.nbalivecompanion.databinding.FragmentNewsBinding
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper
import com.jakewharton.rxbinding2.view.RxView

class NewsFragment : BaseFragment() {

    private lateinit var binding: FragmentNewsBinding
    private lateinit var trackingHelper: TrackingHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_news, container, false)
        val instance = GameFaceApplication.getInstance()
        trackingHelper = instance.trackingHelper

        val getTheGameButton : View = binding.getTheGameButton

        // Each click runs handleNewsClick; an error reaching the stream is printed and ends the
        // subscription.
        RxView.clicks(getTheGameButton)
                .subscribe(
                        { handleNewsClick() },
                        { error ->
                            error.printStackTrace()
                        }
                )

        return binding.root
    }

    private fun handleNewsClick() {
        // Tracking is recorded before the intent starts, so it is logged even if opening the link
        // fails.
        trackingHelper.trackUIInteraction(UIInteractionType.GET_THE_GAME, this)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.sneakpeek_url))
        startActivity(intent)
    }

    companion object {
        fun newInstance() : NewsFragment
            = NewsFragment()
    }

}
