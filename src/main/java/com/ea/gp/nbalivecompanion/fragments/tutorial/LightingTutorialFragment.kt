/*
 * Inflates one fixed tutorial layout and offers a no-argument factory for the pager.
 */
package com.ea.gp.nbalivecompanion.fragments.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ea.gp.nbalivecompanion.R

/**
 * A tutorial page that only shows its layout; paging on is left to the pager.
 */
class LightingTutorialFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing true would return the container instead.
        return inflater.inflate(R.layout.fragment_lighting_tutorial, container, false)
    }

    companion object {
        /**
         * Declared as Fragment, so callers can keep pages of different classes in one list.
         */
        fun newInstance(): Fragment = LightingTutorialFragment()
    }
}
