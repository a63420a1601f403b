package com.ea.gp.nbalivecompanion.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.util.Log
import android.view.MenuItem
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.R
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity
import com.ea.gp.nbalivecompanion.fragments.InfoFragment
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment
import com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragmentBuilder
import com.ea.gp.nbalivecompanion.fragments.news.NewsFragment
import com.ea.gp.nbalivecompanion.managers.NBANotificationManager
import com.ea.gp.nbalivecompanion.utils.PermissionUtils

/**
 * This activity handles the bottom navigation menu and its fragments
 */
class TabContentActivity : BaseActivity() {

    private lateinit var notificationManager: NBANotificationManager

    /**
     * Setting the content view before initBottomNavigation is required, because that method looks
     * up R.id.bottom_navigation and selects the scan tab straight away.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tab_content)

        initBottomNavigation()

        val gameFaceApplication = GameFaceApplication.getInstance()
        notificationManager = gameFaceApplication.nbaNotificationManager
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            // When an existing instance is reused, the new launch's render-failed flag arrives
            // here instead of in onCreate. A missing extra is treated as false.
            checkForFailedScan(intent.getBooleanExtra(RENDER_FAILED_EXTRA, false))
        }
    }

    private fun initBottomNavigation() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_scan -> {
                        // Without every permission, the scan fragment is not swapped in but the
                        // permission is requested. The listener still returns true, so the tab
                        // shows as selected while the content stays unchanged.
                        if (PermissionUtils.isAllPermissionsGranted(this@TabContentActivity)) {
                            showScanFragment()
                        } else {
                            PermissionUtils.requestRequiredPermissions(this@TabContentActivity)
                        }
                    }
                    R.id.action_news -> showNewsFragment()
                    R.id.action_info -> showInfoFragment()
                }

                return true
            }
        })

        //Selects the scan tab by default
        bottomNavigationView.selectedItemId = R.id.action_scan
    }

    /**
     * Checks to see if the render failed on a scan, and if so, shows an error dialog
     * @param renderFailed <code>true</code> Render failed, <code>false</code> Render didn't fail
     */
    fun checkForFailedScan(renderFailed: Boolean) {
        if (renderFailed) {
            showFailedRenderDialog()
        }
    }

    /**
     * Shows the info fragment
     */
    private fun showInfoFragment() {
        val infoFragment = InfoFragment.newInstance()
        // replace removes whatever fragment is in R.id.content, so only one tab's fragment is
        // attached. Each selection creates a fresh instance.
        fragmentManager.beginTransaction()
                .replace(R.id.content, infoFragment, "InfoFragment")
                .commit()
    }

    /**
     * Shows the news and links fragment
     */
    private fun showNewsFragment() {
        val newsFragment = NewsFragment.newInstance()
        fragmentManager.beginTransaction()
                .replace(R.id.content, newsFragment, "NewsFragment")
                .commit()
    }

    /**
     * Shows the scan components
     */
    private fun showScanFragment() {
        val scanFragment = PlayerScanFragment.newInstance()
        // onRequestPermissionsResult looks the fragment up by the "PlayerScanFragment" tag, so the
        // two strings must match.
        fragmentManager.beginTransaction()
                .replace(R.id.content, scanFragment, "PlayerScanFragment")
                .commit()
    }

    /**
     * Checks to see if the scan fragment is requesting a rescan based on Activity result.
     * @param resultIntent Returned intent
     * @param resultCode Result code for the action
     */
    private fun checkForRescan(resultIntent: Intent?, resultCode: Int) {
        // The safe call gives null for a null intent, and null == true is false, so a missing
        // intent never triggers a rescan.
        if (resultCode == Activity.RESULT_OK && resultIntent?.getBooleanExtra("SHOULD_RESCAN", false) == true) {
            startScan()
        }
    }

    /**
     * Launches the scan flow GenderSelectActivity. Ensures that the user has been granted all of the necessary permissions
     * to perform a scan
     */
    private fun startScan() {
        if (PermissionUtils.isAllPermissionsGranted(this@TabContentActivity)) {
            val intent = Intent(this@TabContentActivity, GenderSelectActivity::class.java)
            startActivity(intent)
        } else {
            PermissionUtils.requestRequiredPermissions(this@TabContentActivity)
        }
    }

    /**
     * Displays a dialog to the user telling them that Render has failed
     */
    private fun showFailedRenderDialog() {
        Log.e("TabContentActivity", "showRenderFailedDialog()")
        // This lookup by tag keeps repeated calls from onResume and onNewIntent from stacking a
        // second dialog on a visible one.
        val errorDialog = fragmentManager.findFragmentByTag(RENDER_ERROR_DIALOG_TAG) as ErrorDialogFragment?
        if ((errorDialog?.dialog != null) && errorDialog.dialog.isShowing) {
            //Dialog is already visible
            return
        }

        // This local is the system NotificationManager, not the NBANotificationManager field. It
        // clears the render notification, since the dialog now reports the failure.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)

        val gameFaceApplication = GameFaceApplication.getInstance()
        val preferenceManager = gameFaceApplication.preferenceManager

        //Show a secondary dialog indicating that Render failed
        val userHasRender = preferenceManager.userHasRender

        // userHasRender is passed to the builder, so the dialog differs for users who already have
        // a Render.
        val dialogFragment = ErrorDialogFragmentBuilder.build(ErrorDialogFragmentBuilder.Style.RENDER_ERROR, userHasRender)

        dialogFragment.setErrorDialogListener(object : ErrorDialogFragment.ErrorDialogListener {
            override fun onCancel() {
                dialogFragment.dismiss()

                val gameFaceApplication = GameFaceApplication.getInstance()
                val preferenceManager = gameFaceApplication.preferenceManager
                // The preference is read again at cancel time, so it reflects the value then
                // rather than when the dialog was shown.
                if (!preferenceManager.userHasRender) {
                    //User still doesn't have a Render so allow them to scan again
                    sendUserToRescan()
                }
            }

            override fun onCallToActionButtonClick() {
                // The button also cancels the dialog, and onCancel already sends a user without a
                // Render to rescan, so only a user with one is sent from here.
                if (GameFaceApplication.getInstance().preferenceManager.userHasRender) {
                    sendUserToRescan()
                }
            }
        })

        // The tag is what the already-showing check above searches for.
        dialogFragment.show(fragmentManager, RENDER_ERROR_DIALOG_TAG)
    }

    /**
     * Checks for required permissions before sending user back to re-scan
     */
    private fun sendUserToRescan() {
        if (PermissionUtils.isAllPermissionsGranted(this)) {
            startScan()
        } else {
            PermissionUtils.requestRequiredPermissions(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The launching intent's flag is read once and then cleared, so the dialog is not shown
        // again on later resumes.
        checkForFailedScan(intent.getBooleanExtra(RENDER_FAILED_EXTRA, false))
        intent.removeExtra(RENDER_FAILED_EXTRA)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only PLAYER_OPTIONS_REQUEST is handled; any other code goes to super alone.
            PlayerScanFragment.PLAYER_OPTIONS_REQUEST -> {
                checkForRescan(data, resultCode)
            }
        }
    }

    /**
     * Starts a rescan in the visible scan fragment once all required permissions have been granted,
     * or shows the scan tab when its fragment is not there yet
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (PermissionUtils.isAllPermissionsGranted(requestCode, grantResults)) {
            //All permissions have been granted
            val scanFragment = fragmentManager.findFragmentByTag("PlayerScanFragment") as PlayerScanFragment?
            if (scanFragment != null && scanFragment.isVisible) {
                scanFragment.startRescan()
            } else {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_scan
            }
        }
    }

    companion object {

        /**
         * ID of the notification cancelled when the render-failed dialog appears.
         */
        const val NOTIFICATION_ID = NBANotificationManager.NOTIFICATION_ID
        //Used to determine if Render failed with intent
        const val RENDER_FAILED_EXTRA = "RENDER_FAILED_EXTRA"
        private const val RENDER_ERROR_DIALOG_TAG = "RENDER_ERROR_DIALOG_TAG"

        /**
         * Returns a new instance of an intent to launch TabContentActivity
         * @param context Context to use
         * @param renderFailed <code>true</code> If render failed, <code>false</code> If it didn't
         * @return New instance of an intent to launch TabContentActivity with render failed details
         */
        fun getInstance(context: Context, renderFailed: Boolean): Intent {
            val intent = Intent(context, TabContentActivity::class.java)
            // Read back in onResume and onNewIntent, where an absent extra defaults to false.
            intent.putExtra(RENDER_FAILED_EXTRA, renderFailed)

            return intent
        }
    }
}
