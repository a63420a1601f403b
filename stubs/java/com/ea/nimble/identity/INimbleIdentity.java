/*
 * Stand-in for the identity SDK's identity component interface (com.ea.nimble.identity.INimbleIdentity).
 */
package com.ea.nimble.identity;

import java.util.List;

public interface INimbleIdentity
{
    /**
     * Returns the authenticator with the id (compared ignoring case), or null.
     */
    INimbleIdentityAuthenticator getAuthenticatorById(String authenticatorId);

    List<INimbleIdentityAuthenticator> getAuthenticators();

    /**
     * Returns the authenticators a user is logged in with (an ArrayList, empty when none is).
     */
    List<INimbleIdentityAuthenticator> getLoggedInAuthenticators();

    void setAuthenticationConductor(INimbleIdentityMigrationAuthenticationConductor conductor);
}
