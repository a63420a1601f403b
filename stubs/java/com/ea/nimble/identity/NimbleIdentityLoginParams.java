/*
 * Stand-in for the identity SDK's login parameters (com.ea.nimble.identity.NimbleIdentityLoginParams); one
 * subtype per way of logging in.
 */
package com.ea.nimble.identity;

public abstract class NimbleIdentityLoginParams
{
    /**
     * Login with the OAuth code the accounts service's login pages returned.
     */
    public static class OriginOAuthCodeLoginParams extends NimbleIdentityLoginParams
    {
        private final String code;

        public OriginOAuthCodeLoginParams(String code)
        {
            this.code = code;
        }

        public String getCode()
        {
            return code;
        }
    }
}
