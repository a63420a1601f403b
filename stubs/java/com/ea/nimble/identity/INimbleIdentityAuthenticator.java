/*
 * Stand-in for the identity SDK's authenticator interface and its callbacks
 * (com.ea.nimble.identity.INimbleIdentityAuthenticator). Callbacks get a null error on success.
 */
package com.ea.nimble.identity;

import com.ea.nimble.Error;

import java.util.List;

public interface INimbleIdentityAuthenticator
{
    interface NimbleIdentityAuthenticatorCallback
    {
        void onCallback(INimbleIdentityAuthenticator authenticator, Error error);
    }

    interface NimbleAuthenticatorAccessTokenCallback
    {
        void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String personaId, Error error);
    }

    interface NimbleIdentityServerAuthCodeCallback
    {
        void onCallback(INimbleIdentityAuthenticator authenticator, String clientId, String authCode, String authCodeState, Error error);
    }

    String getAuthenticatorId();

    void login(NimbleIdentityLoginParams params, NimbleIdentityAuthenticatorCallback callback);

    void logout(NimbleIdentityAuthenticatorCallback callback);

    /**
     * Returns the logged-in user's personas (never empty), or null when nobody is logged in.
     */
    List<NimbleIdentityPersona> getPersonas();

    /**
     * Returns null when nobody is logged in.
     */
    NimbleIdentityUserInfo getUserInfo();

    /**
     * Returns null when nobody is logged in.
     */
    NimbleIdentityPidInfo getPidInfo();

    void requestAccessToken(NimbleAuthenticatorAccessTokenCallback callback);

    /**
     * Asks for a server auth code for the client; the state is handed back unchanged.
     */
    void requestAuthCode(String clientId, String state, NimbleIdentityServerAuthCodeCallback callback);
}
