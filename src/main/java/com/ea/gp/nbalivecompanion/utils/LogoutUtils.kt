/*
 * Wipes the signed-in user's local state and returns the app to its splash screen. clearUserData
 * runs four steps in turn: it drops the dynamic assets held by PaperDollAssetManager, cancels the
 * render poll alarm, clears the application's preference store and deletes the downloaded render
 * files from app-specific external storage. goToSplashActivity is a separate call, so a caller
 * clears the data first and then navigates.
 */
package com.ea.gp.nbalivecompanion.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ea.gp.nbalivecompanion.GameFaceApplication
import com.ea.gp.nbalivecompanion.activities.SplashActivity
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager
import java.io.File

class LogoutUtils {


    companion object {

        private val TAG = LogoutUtils::class.java.simpleName

        fun clearUserData(context: Context) {
            PaperDollAssetManager.getInstance(context.applicationContext).clearDynamicAssets()
            AlarmManagerUtil.cancelRenderPollAlarm(context)
            resetPreferences()
            deleteLocalRenderFiles(context)
        }

        private fun resetPreferences() {
            GameFaceApplication.getInstance().preferenceManager.clear()
        }

        fun deleteLocalRenderFiles(context: Context) {
            deleteFile("mobile-texture.pkm", context)
            deleteFile("mobile-eye-texture.pkm", context)
            deleteFile("mobile-head.obj", context)
            deleteFile("mobile-lefteye.obj", context)
            deleteFile("mobile-righteye.obj", context)
        }

        private fun deleteFile(fileName: String, context: Context) {
            // External storage must be available here, because a null directory throws at this
            // line. A missing directory or file is skipped without notice, and a failed delete is
            // only logged, never raised.
            val storageDir = context.getExternalFilesDir(null)!!
            if (storageDir.exists()) {
                val fileItem = File(storageDir.absolutePath, fileName)
                if (fileItem.exists()) {
                    if (fileItem.delete()) {
                        Log.d(TAG, "Existing File Deleted: $fileName")
                    } else {
                        Log.d(TAG, "Unable to delete file: $fileName")
                    }
                }
            }
        }

        fun goToSplashActivity(activity: Activity) {
            activity.finish()
            activity.startActivity(Intent(activity, SplashActivity::class.java))
        }
    }
}
