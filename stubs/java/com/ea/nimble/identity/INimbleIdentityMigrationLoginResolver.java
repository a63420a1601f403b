/*
 * Stand-in for the identity SDK's login resolver (com.ea.nimble.identity.INimbleIdentityMigrationLoginResolver)
 * handed to a migration conductor.
 */
package com.ea.nimble.identity;

public interface INimbleIdentityMigrationLoginResolver
{
    String getLoggingInAuthenticatorId();

    void switchAuthenticators(INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback callback);

    void ignore();
}
