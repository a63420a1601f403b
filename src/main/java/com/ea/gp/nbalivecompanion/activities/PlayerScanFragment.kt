/*
 * Shows the user's scanned player: first and last name, a surface view for the in-game avatar, and
 * share, edit and rescan buttons, switching the views between three display states. It registers
 * with the application's user-data and preference managers in onCreate and unregisters in
 * onDestroy, so data loads and a change to the render-in-progress preference drive populateData
 * and updateAvatar. Views are bound in onCreateView, then wired and filled in onViewCreated, and
 * the avatar state is refreshed again on every resume. Rescanning and the surface view both need
 * all permissions; without them the fragment requests them instead.
 */
package com.ea.gp.nbalivecompanion.activities

import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity
import com.ea.gp.nbalivecompanion.activities.update.UpdatePlayerInfoActivity
import com.ea.gp.nbalivecompanion.constants.UIInteractionType
import com.ea.gp.nbalivecompanion.databinding.FragmentPlayerScanBinding
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment
import com.ea.gp.nbalivecompanion.managers.PreferenceManager
import com.ea.gp.nbalivecompanion.managers.UserDataManager
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo
import com.ea.gp.nbalivecompanion.models.Player
import com.ea.gp.nbalivecompanion.models.PlayerRender
import com.ea.gp.nbalivecompanion.models.User
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper
import com.ea.gp.nbalivecompanion.utils.PermissionUtils
import com.jakewharton.rxbinding2.view.RxView

/**
 * Fragment for displaying player scan info.
 */
class PlayerScanFragment : BaseFragment(), UserDataManager.UserDataChangeListener, PreferenceManager.PreferenceChangeListener {

    /**
     * Assigned in onCreateView; every view access in this class goes through it, so it is only
     * usable from then until the view is destroyed.
     */
    private lateinit var binding: FragmentPlayerScanBinding

    private lateinit var trackingHelper: TrackingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GameFaceApplication.getInstance().userDataManager.addListener(this, UserDataManager.UserDataChangeListener::class.java)
        GameFaceApplication.getInstance().preferenceManager.addListener(this, PreferenceManager.PreferenceChangeListener::class.java)
        // Must be set here, before onViewCreated, because the click handlers wired in init use it.
        trackingHelper = GameFaceApplication.getInstance().trackingHelper
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_player_scan, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The avatar state is not set here; onResume, which follows, calls updateAvatar.
        init()
        populateData()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from rescan, edit or share shows the current render
        // state.
        updateAvatar()
    }

    private fun init() {
        // Initialize buttons.
        RxView.clicks(binding.shareImageView).subscribe { v -> shareScan() }
        RxView.clicks(binding.editImageView).subscribe { v -> editPlayerInformation() }
        // Tracking happens in this handler rather than in startRescan, so other callers of
        // startRescan are not tracked.
        RxView.clicks(binding.rescanImageView).subscribe {
            trackingHelper.trackUIInteraction(UIInteractionType.RESCAN_CLICKED, this)
            startRescan()
        }

        // Check for required persmissions.
        if (PermissionUtils.isAllPermissionsGranted(activity)) {
            // Initialize the surface view.
            binding.surfaceView.init(activity)

            // Place the surface above the window.
            binding.surfaceView.setZOrderOnTop(true)
        } else {
            // Request permissions.
            PermissionUtils.requestRequiredPermissions(activity)
        }
    }

    /**
     * Picks one of three states in priority order: an existing in-game avatar wins, otherwise a
     * render in progress, otherwise the default with all buttons shown. A null user skips the
     * first check and falls through to the render flag.
     */
    private fun updateAvatar() {
        val user: User? = GameFaceApplication.getInstance().userDataManager.user
        // Check for existing in-game avatar.
        if (user?.inGameAvatar != null) {
            updateInGameAvatar(user)
        } else {
            // Check if render is in-progress or not.
            val renderInProgress: Boolean = GameFaceApplication.getInstance().preferenceManager.renderInProgress
            if (renderInProgress) {
                showRenderInProgressUi()
            } else {
                // This branch leaves surfaceView as it was, so it keeps whatever visibility an
                // earlier state gave it.
                binding.editImageView.visibility = View.VISIBLE
                binding.rescanImageView.visibility = View.VISIBLE
                binding.shareImageView.visibility = View.VISIBLE
                binding.previewImageView.visibility = View.INVISIBLE
                binding.processingScanLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Hides all three buttons and shows only the surface view, with the preview and processing
     * layout out of sight.
     */
    private fun updateInGameAvatar(user: User) {
        binding.editImageView.visibility = View.INVISIBLE
        binding.rescanImageView.visibility = View.INVISIBLE
        binding.shareImageView.visibility = View.INVISIBLE

        binding.surfaceView.visibility = View.VISIBLE
        binding.previewImageView.visibility = View.INVISIBLE
        binding.processingScanLayout.visibility = View.GONE
    }

    /**
     * The mirror of the in-game state: the surface is hidden while the preview image and
     * processing layout are shown, and no buttons can be tapped.
     */
    private fun showRenderInProgressUi() {
        binding.editImageView.visibility = View.INVISIBLE
        binding.rescanImageView.visibility = View.INVISIBLE
        binding.shareImageView.visibility = View.INVISIBLE

        binding.surfaceView.visibility = View.INVISIBLE
        binding.previewImageView.visibility = View.VISIBLE
        binding.processingScanLayout.visibility = View.VISIBLE
    }

    /**
     * A null user or player leaves the name views exactly as they were.
     */
    private fun populateData() {
        val player: Player? = GameFaceApplication.getInstance().userDataManager.user?.player

        if (player != null) {
            // Display first/last name.
            if (TextUtils.isEmpty(player.lastName) && TextUtils.isEmpty(player.firstName)) {
                binding.firstName.visibility = View.INVISIBLE
                binding.lastName.visibility = View.INVISIBLE
            } else {
                binding.firstName.visibility = View.VISIBLE
                binding.lastName.visibility = View.VISIBLE

                binding.firstName.text = player.firstName
                binding.lastName.text = player.lastName
            }
        }
    }

    private fun editPlayerInformation() {
        trackingHelper.trackUIInteraction(UIInteractionType.EDIT_INFO, this)

        val intent = Intent(activity, UpdatePlayerInfoActivity::class.java)
        intent.putExtra("SHOW_OPTIONS", true)
        // Launched for a result with PLAYER_OPTIONS_REQUEST (1) as the request code.
        startActivityForResult(intent, PLAYER_OPTIONS_REQUEST)
    }

    /**
     * Without permissions it only requests them and does not open gender selection, so the user
     * has to start the rescan again after granting.
     */
    public fun startRescan() {
        if (PermissionUtils.isAllPermissionsGranted(activity)) {
            val intent = Intent(activity, GenderSelectActivity::class.java)
            startActivity(intent)
        } else {
            PermissionUtils.requestRequiredPermissions(activity)
        }
    }

    private fun shareScan() {
        trackingHelper.trackUIInteraction(UIInteractionType.SHARE_CLICKED, this)

        // Show share activity.
        val intent = Intent(activity, ShareActivity::class.java)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs when the view is torn down, before onDestroy, so the surface view is told while the
        // binding still holds it.
        binding.surfaceView.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Counterpart to the registrations made in onCreate.
        GameFaceApplication.getInstance().userDataManager.removeListener(this, UserDataManager.UserDataChangeListener::class.java)
        GameFaceApplication.getInstance().preferenceManager.removeListener(this, PreferenceManager.PreferenceChangeListener::class.java)
    }

    override fun onUserDataChange() {
        populateData()
    }

    /**
     * These callbacks are deliberately empty; only user-data changes, render loads and player
     * loads update this screen.
     */
    override fun onInGamePlayerDisplayLoad(displayInfo: InGamePlayerDisplayInfo?) {}

    override fun onInGamePlayerAvatarLoad(playerAvatar: Bitmap?) {}

    override fun onInGamePlayerAvatarRequestFail(message: String?) {}

    override fun onRenderDataLoadFailed(error: String?) {}

    override fun onRenderDataLoad(render: PlayerRender?) {
        // A newly loaded render can change which of the three avatar states applies.
        updateAvatar()
    }

    override fun onPlayerDataLoadFailed(error: String?) {}

    override fun onPlayerDataLoad(player: Player?) {
        populateData()
    }

    override fun onPreferenceChange(preferenceKey: String?) {
        // Render status has been updated.
        if (preferenceKey.equals("RENDER_IN_PROGRESS", ignoreCase = false)) {
            // Skips the update while the fragment is not attached to an activity.
            if (activity != null) {
                updateAvatar()
            }
        }
    }

    companion object {

        /**
         * Request code used by editPlayerInformation when launching UpdatePlayerInfoActivity.
         */
        const val PLAYER_OPTIONS_REQUEST = 1

        fun newInstance(): PlayerScanFragment {
            return PlayerScanFragment()
        }
    }
}
