/*
 * Shows a tutorial card whose "got it" button forwards a tap to a listener supplied by the caller;
 * newInstance builds the fragment and stores the listener before the fragment is attached.
 */
package com.ea.gp.nbalivecompanion.fragments.tutorial

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.databinding.FragmentStableSurfaceTutorialBinding
import com.ea.gp.nbalivecompanion.fragments.facecapture.TutorialCardFragment.OnTutorialCardButtonClickListener

class StableSurfaceTutorialFragment : Fragment() {

    private lateinit var binding: FragmentStableSurfaceTutorialBinding
    /**
     * Set only through setListener or newInstance; a tap before that throws, because the lateinit
     * property is still uninitialized.
     */
    private lateinit var listener: OnTutorialCardButtonClickListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_stable_surface_tutorial, container, false)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Attached on every resume; setOnClickListener replaces the previous handler, so repeated
        // resumes never stack duplicate callbacks.
        binding.gotItButton.setOnClickListener {
            listener.onTutorialCardButtonClick()
        }
    }

    fun setListener(listener: OnTutorialCardButtonClickListener) {
        this.listener = listener
    }

    companion object {
        fun newInstance(listener: OnTutorialCardButtonClickListener)
                = StableSurfaceTutorialFragment().apply {
            setListener(listener)
        }
    }
}
