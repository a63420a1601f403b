/*
 * Static error helpers: one opens the no-connection screen, the other prints a throwable's stack
 * trace.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;
import android.content.Intent;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.activities.NoConnectionActivity;

public class ErrorUtils
{
    private ErrorUtils(){}

    public static void showNoConnectionActivity(Context activityContext, String errorCode){
        // The screen opens only when the code is exactly "USER_OFFLINE" and the stored preference
        // also says offline; any other code, null included, does nothing.
        if("USER_OFFLINE".equals(errorCode)
                && GameFaceApplication.getInstance().getPreferenceManager().isUserOffline()) {
            Intent noConnectionIntent = new Intent(activityContext, NoConnectionActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            noConnectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityContext.startActivity(noConnectionIntent);
        }
    }

    public static void handleError(Throwable throwable)
    {
        throwable.printStackTrace();
    }
}
