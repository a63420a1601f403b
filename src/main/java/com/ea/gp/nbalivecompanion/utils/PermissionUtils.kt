package com.ea.gp.nbalivecompanion.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

class PermissionUtils {

    companion object {

        const val PERMISSION_REQUEST_CAMERA = 0x0001
        const val PERMISSION_ALL_REQUIRED = 0x0003

        /**
         * Checks the dynamically permissions and returns the result
         */
        fun isAllPermissionsGranted(requestCode: Int, grantResults: IntArray): Boolean {
            // Only a callback for PERMISSION_ALL_REQUIRED is evaluated. Any other request code
            // returns false even when every permission was granted, including a code passed to the
            // two-argument requestRequiredPermissions.
            if (requestCode == PERMISSION_ALL_REQUIRED) {
                return checkGrantResults(grantResults)
            }
            return false
        }

        /**
         * Requests the required permissions for faceScanner
         *
         * @param activity the activity from which this method is invoked
         */
        fun requestRequiredPermissions(activity: Activity) {
            // Only CAMERA is requested. The PERMISSION_ALL_REQUIRED code lets
            // isAllPermissionsGranted(requestCode, grantResults) accept the result.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), PERMISSION_ALL_REQUIRED)
        }

        /**
         * Requests the required permissions for faceScanner
         *
         * @param activity the activity from which this method is invoked
         * *
         * @param requestCode permissionCode for onRequestPermission invoked with result
         */
        fun requestRequiredPermissions(activity: Activity, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), requestCode)
        }

        /**
         * Reads the current permission state without showing any prompt.
         */
        fun isAllPermissionsGranted(context: Context): Boolean {
            return (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Checks the grant results from onRequestPermission and sends the result back to
         * corresponding methods
         *
         * @param grantResults grantResults from onRequestPermission
         */
        private fun checkGrantResults(grantResults: IntArray): Boolean {
            // Exactly one result is expected because one permission is requested. An empty array
            // from a cancelled prompt, or any other size, counts as not granted.
            if (grantResults.size == 0) {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
            } else if (grantResults.size == 1) {
                // Results are either PERMISSION_GRANTED or PERMISSION_DENIED, so this equals
                // checking for a grant.
                return grantResults[0] != PackageManager.PERMISSION_DENIED
            }
            return false
        }
    }

}
