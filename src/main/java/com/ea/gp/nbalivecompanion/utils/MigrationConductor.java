/*
 * Handles Nimble identity migration events for login only. A login through the "facebook" or
 * "anonymous" authenticator (case ignored) is answered with switchAuthenticators, and the callback
 * only logs whether an error came back; a login through any other authenticator is declined with
 * ignore(). Logout and pending-migration events get no response from this class.
 */
package com.ea.gp.nbalivecompanion.utils;

import com.ea.nimble.Log;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.INimbleIdentityMigrationAuthenticationConductor;
import com.ea.nimble.identity.INimbleIdentityMigrationLoginResolver;
import com.ea.nimble.identity.INimbleIdentityPendingMigrationResolver;

public class MigrationConductor implements INimbleIdentityMigrationAuthenticationConductor
{
    @Override
    public void handleLogin(INimbleIdentityMigrationLoginResolver loginResolver)
    {
        String authName = loginResolver.getLoggingInAuthenticatorId();
        // The id is dereferenced directly, so the resolver has to supply a non-null authenticator
        // id.
        if(authName.equalsIgnoreCase("facebook")) {
            loginResolver.switchAuthenticators(new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {

                    if (error != null) {
                        // Inside the anonymous callback, this is the callback object, so the log
                        // entry is tagged with it and not with the conductor.
                        Log.Helper.LOGE(this, "there was an error in migration." + error);
                    } else {
                        Log.Helper.LOGD(this, "migration was successful");
                    }
                }
            });
        }
        else if(authName.equalsIgnoreCase("anonymous"))
        {
            loginResolver.switchAuthenticators(new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {

                    if (error != null) {
                        Log.Helper.LOGE(this, "there was an error in migration." + error);
                    } else {
                        Log.Helper.LOGD(this, "migration was successful");
                    }
                }
            });
        }
        else
        {
            // Every id other than the two above is declined here, so each login gets exactly one
            // answer from this method.
            loginResolver.ignore();
        }
    }

    @Override
    public void handleLogout()
    {
        //no op
    }

    @Override
    public void handlePendingMigration(INimbleIdentityPendingMigrationResolver pendingMigrationResolver)
    {
        //no op
    }
}
