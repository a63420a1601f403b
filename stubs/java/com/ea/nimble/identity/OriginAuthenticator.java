/*
 * Stand-in for the identity SDK's "origin" authenticator: a login with an accounts-service OAuth code. The user
 * (pid, persona name) is derived from the code; the code is kept in preferences of this stand-in's own and is
 * what requestAuthCode hands back (the stand-in backend knows it). Callbacks run on the main looper.
 */
package com.ea.nimble.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ea.nimble.Error;

import java.util.ArrayList;
import java.util.List;

class OriginAuthenticator implements INimbleIdentityAuthenticator
{
    private static final String PREFERENCES = "nimble_identity_stub";
    private static final String KEY_CODE = "origin_code";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences preferences;
    private String code;

    synchronized void restore(Context applicationContext)
    {
        preferences = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        code = preferences.getString(KEY_CODE, null);
    }

    synchronized boolean isLoggedIn()
    {
        return code != null;
    }

    private synchronized void setCode(String code)
    {
        this.code = code;
        if (preferences != null)
        {
            preferences.edit().putString(KEY_CODE, code).apply();
        }
    }

    /**
     * The account id of the user the code belongs to; the same code always gives the same user.
     */
    private synchronized String pid()
    {
        // The pid is built here from the code's hash read as unsigned (a hash of -1 gives
        // 4294967295), where the SDK gets it from the accounts service; getPersonas then names
        // that user Player7295 (4294967295 % 10000).
        return code == null ? null : String.valueOf(code.hashCode() & 0xffffffffL);
    }

    @Override
    public String getAuthenticatorId()
    {
        return "origin";
    }

    @Override
    public void login(NimbleIdentityLoginParams params, final NimbleIdentityAuthenticatorCallback callback)
    {
        String newCode = params instanceof NimbleIdentityLoginParams.OriginOAuthCodeLoginParams
                ? ((NimbleIdentityLoginParams.OriginOAuthCodeLoginParams) params).getCode() : null;
        final Error error;
        // Any non-empty code logs in without being checked with the accounts service, unlike the
        // SDK, which can reject it there.
        if (newCode == null || newCode.isEmpty())
        {
            error = new Error(Error.CODE_INVALID_ARGUMENT, "Login needs an OAuth code");
        }
        else
        {
            setCode(newCode);
            error = null;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onCallback(OriginAuthenticator.this, error);
            }
        });
    }

    @Override
    public void logout(final NimbleIdentityAuthenticatorCallback callback)
    {
        setCode(null);
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onCallback(OriginAuthenticator.this, null);
            }
        });
    }

    @Override
    public List<NimbleIdentityPersona> getPersonas()
    {
        String pid = pid();
        if (pid == null)
        {
            return null;
        }
        List<NimbleIdentityPersona> personas = new ArrayList<>();
        personas.add(new NimbleIdentityPersona("Player" + Long.parseLong(pid) % 10000));
        return personas;
    }

    @Override
    public NimbleIdentityUserInfo getUserInfo()
    {
        String pid = pid();
        return pid == null ? null : new NimbleIdentityUserInfo(pid);
    }

    @Override
    public NimbleIdentityPidInfo getPidInfo()
    {
        String pid = pid();
        return pid == null ? null : new NimbleIdentityPidInfo(pid);
    }

    @Override
    public void requestAccessToken(final NimbleAuthenticatorAccessTokenCallback callback)
    {
        final String loggedInCode;
        final String pid;
        synchronized (this)
        {
            loggedInCode = code;
            pid = pid();
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (loggedInCode == null)
                {
                    callback.AccessTokenCallback(OriginAuthenticator.this, null, null, notLoggedIn());
                }
                else
                {
                    // The token is the code with a prefix, not one issued by the accounts service
                    // as the SDK's is.
                    callback.AccessTokenCallback(OriginAuthenticator.this, "access-" + loggedInCode, pid, null);
                }
            }
        });
    }

    @Override
    public void requestAuthCode(final String clientId, final String state, final NimbleIdentityServerAuthCodeCallback callback)
    {
        final String loggedInCode;
        synchronized (this)
        {
            loggedInCode = code;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onCallback(OriginAuthenticator.this, clientId, loggedInCode, state,
                        loggedInCode == null ? notLoggedIn() : null);
            }
        });
    }

    private static Error notLoggedIn()
    {
        return new Error(Error.CODE_NOT_LOGGED_IN, "Not logged in");
    }
}
