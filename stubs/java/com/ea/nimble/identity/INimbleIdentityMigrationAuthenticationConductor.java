/*
 * Stand-in for the identity SDK's migration conductor interface
 * (com.ea.nimble.identity.INimbleIdentityMigrationAuthenticationConductor), implemented by the app to decide
 * what happens when a login would move the user between accounts.
 */
package com.ea.nimble.identity;

public interface INimbleIdentityMigrationAuthenticationConductor
{
    void handleLogin(INimbleIdentityMigrationLoginResolver resolver);

    void handleLogout();

    void handlePendingMigration(INimbleIdentityPendingMigrationResolver resolver);
}
