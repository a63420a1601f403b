/*
 * Stand-in for the identity SDK's identity component (com.ea.nimble.identity.NimbleIdentity). It has one
 * authenticator, "origin"; Base.setup gives it the application context to keep the login across restarts.
 */
package com.ea.nimble.identity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NimbleIdentity implements INimbleIdentity
{
    public static final String COMPONENT_ID = "com.ea.nimble.identity";

    private static final NimbleIdentity COMPONENT = new NimbleIdentity();

    private final OriginAuthenticator origin = new OriginAuthenticator();
    private INimbleIdentityMigrationAuthenticationConductor conductor;

    private NimbleIdentity()
    {
    }

    /**
     * Never null.
     */
    public static INimbleIdentity getComponent()
    {
        return COMPONENT;
    }

    /**
     * Called by Base.setup: restores the login saved in this application's preferences.
     */
    public static void setup(Context applicationContext)
    {
        COMPONENT.origin.restore(applicationContext);
    }

    @Override
    public INimbleIdentityAuthenticator getAuthenticatorById(String authenticatorId)
    {
        return origin.getAuthenticatorId().equalsIgnoreCase(authenticatorId) ? origin : null;
    }

    @Override
    public List<INimbleIdentityAuthenticator> getAuthenticators()
    {
        List<INimbleIdentityAuthenticator> authenticators = new ArrayList<>();
        authenticators.add(origin);
        return authenticators;
    }

    @Override
    public List<INimbleIdentityAuthenticator> getLoggedInAuthenticators()
    {
        List<INimbleIdentityAuthenticator> authenticators = new ArrayList<>();
        if (origin.isLoggedIn())
        {
            authenticators.add(origin);
        }
        return authenticators;
    }

    /**
     * Kept for a login that would move the user between accounts; with the one authenticator here none does.
     */
    @Override
    public synchronized void setAuthenticationConductor(INimbleIdentityMigrationAuthenticationConductor conductor)
    {
        this.conductor = conductor;
    }
}
