/*
 * Shows UpdatePlayerInfoFragment filled in from the current user's player and applies the edited
 * player when the fragment reports it. The fragment calls back through onPlayerInfoUpdated, which
 * passes the player to the user data manager, sets it on the user object, and closes the screen.
 * The activity also registers as a save listener, and a reported save success closes it too.
 */
package com.ea.gp.nbalivecompanion.activities.update

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity
import com.ea.gp.nbalivecompanion.databinding.ActivityUpdatePlayerInfoBinding
import com.ea.gp.nbalivecompanion.fragments.customization.UpdatePlayerInfoFragment
import com.ea.gp.nbalivecompanion.managers.DataRequestManager
import com.ea.gp.nbalivecompanion.models.Player

class UpdatePlayerInfoActivity : BaseActivity(), UpdatePlayerInfoFragment.PlayerInfoUpdateListener,
    DataRequestManager.PlayerDataSaveListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val binding = DataBindingUtil.setContentView<ActivityUpdatePlayerInfoBinding>(
            this,
            R.layout.activity_update_player_info
        )
        val fragment = UpdatePlayerInfoFragment.newInstance()
        val user = GameFaceApplication.getInstance().userDataManager!!.user
        // The fragment gets the result of clone() rather than the user's own player object.
        fragment.setDefaultPlayerInfo(user.player.clone())
        fragmentManager.beginTransaction().replace(binding.content.id, fragment).commit()
    }

    override fun onPlayerInfoUpdated(player: Player?) {
        GameFaceApplication.getInstance().userDataManager.updatePlayer(player)
        savePlayerData(player)
    }

    override fun onPlayerDataSaved(player: Player?) {
        finish()
    }

    override fun onPlayerDataSaveFail(error: String?) {}
    private fun savePlayerData(player: Player?) {
        // Registers this activity with the request manager as a PlayerDataSaveListener, so
        // onPlayerDataSaved and onPlayerDataSaveFail get save results.
        GameFaceApplication.getInstance().dataRequestManager.addListener(this, DataRequestManager.PlayerDataSaveListener::class.java)
        val user = GameFaceApplication.getInstance().userDataManager!!.user
        user.player = player
        // The screen closes right after the player is stored on the user, without waiting for a
        // save callback.
        finish()
    }
}
