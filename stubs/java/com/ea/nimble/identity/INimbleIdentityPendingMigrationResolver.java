/*
 * Stand-in for the identity SDK's pending-migration resolver
 * (com.ea.nimble.identity.INimbleIdentityPendingMigrationResolver); the app only names the type.
 */
package com.ea.nimble.identity;

public interface INimbleIdentityPendingMigrationResolver
{
}
