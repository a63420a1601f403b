/*
 * Shows a preview of a PlayerRender passed in through the fragment arguments and lets the user
 * approve it or ask for another scan. The choice is reported to the hosting activity through
 * PreviewUserApprovalListener. getInstance packs the render into a Bundle, and init, run from
 * onViewCreated, reads it back. onResume subscribes the button clicks into a new
 * CompositeDisposable that onPause disposes, so clicks are handled only while the fragment is
 * resumed.
 */
package com.ea.gp.nbalivecompanion.fragments.customization

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.databinding.FragmentPreviewRenderBinding
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment
import com.ea.gp.nbalivecompanion.models.PlayerRender
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import android.content.Context

class PreviewRenderFragment : BaseFragment() {
    companion object {
        /**
         * Bundle key for the render; getInstance writes it and init reads it back with the same
         * key.
         */
        private val PLAYER_RENDER = "com.ea.gp.nbacompanion.PLAYER_RENDER"

        fun getInstance(render: PlayerRender): PreviewRenderFragment {
            val args = Bundle()
            args.putParcelable(PLAYER_RENDER, render)

            val fragment = PreviewRenderFragment()
            fragment.arguments = args

            return fragment
        }
    }

    lateinit var binding : FragmentPreviewRenderBinding
    private var previewUserApprovalListener: PreviewUserApprovalListener? = null
    private lateinit var disposable: CompositeDisposable
    private lateinit var render: PlayerRender

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_preview_render, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement the listener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            previewUserApprovalListener = activity as PreviewUserApprovalListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement PreviewUserApprovalListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, the safe calls in the click handlers do nothing after detach.
        previewUserApprovalListener = null
    }

    override fun onResume() {
        super.onResume()

        // Initialize the CompositeDisposable we use for onClick events
        disposable = CompositeDisposable()

        // Add Action for the Approve button to notify the Activity that the user has approved
        disposable.add(RxView.clicks(binding.approveButton).subscribe {
            // The button is disabled before notifying, so repeated taps send one approval until
            // enableButtonsOnError turns it back on.
            binding.approveButton.isEnabled = false
            previewUserApprovalListener?.onPreviewApprovedByUser(render)
        })

        // Add Action for the Scan Again button to notify the Activity that the user has requested another render
        disposable.add(RxView.clicks(binding.scanAgainButton).subscribe {
            binding.scanAgainButton.isEnabled = false
            previewUserApprovalListener?.onPreviewRejectedByUser(render)
        })

        binding.surfaceView.onResume()
    }

    /**
     * This is the only code that re-enables the buttons after a click has disabled them.
     */
    fun enableButtonsOnError() {
        binding.approveButton.isEnabled = true
        binding.scanAgainButton.isEnabled = true
    }

    override fun onPause() {
        super.onPause()
        binding.surfaceView.onPause()
        // A disposed CompositeDisposable cannot take new subscriptions, which is why onResume
        // builds a fresh one each time.
        disposable.dispose()
    }

    private fun init() {
        binding.surfaceView.init(activity)
        binding.surfaceView.setZOrderOnTop(true);
        binding.approveButton.isEnabled = false
        binding.scanAgainButton.isEnabled = false

        // The fragment must be created through getInstance; if the key is missing, getParcelable
        // gives null and this cast throws.
        render = arguments.getParcelable(PLAYER_RENDER) as PlayerRender
        binding.approveButton.isEnabled = true
        binding.scanAgainButton.isEnabled = true
    }

    interface PreviewUserApprovalListener {
        fun onPreviewApprovedByUser(render: PlayerRender?)
        fun onPreviewRejectedByUser(render: PlayerRender?)
        fun onPreviewLoadFailed()
    }
}
