/*
 * Drives Origin sign-in through the Nimble identity component and relays each result to registered
 * listeners, grouped by the listener interface they implement. getOriginLoginUrl builds the
 * authorize URL with a per-install key. getNucleusCode asks DataRequestManager to fetch a code,
 * which returns through onNucleusCodeReceived and is passed on to AuthenticationListener
 * subscribers. login(code) signs in with a code. Listener results go out through notifyListener by
 * method-name constants. Avatar lookups subscribe to DataRequestManager only while a request is
 * pending. Access-token and auth-code requests answer through direct callbacks instead of the
 * listener map.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.app.Activity;
import android.util.Log;

import com.ea.gp.nbalivecompanion.models.UserAvatar;
import com.ea.gp.nbalivecompanion.utils.FileUtil;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.identity.INimbleIdentity;
import com.ea.nimble.identity.INimbleIdentityAuthenticator;
import com.ea.nimble.identity.NimbleIdentity;
import com.ea.nimble.identity.NimbleIdentityLoginParams;

import java.util.ArrayList;
import java.util.UUID;

public class AuthenticationManager extends ListenerManager<AuthenticationManager.IAuthenticationListener> implements DataRequestManager.NucleusCodeListener, DataRequestManager.AvatarRequestListener {
    private static final String TAG = AuthenticationManager.class.getName();

    /**
     * These strings name the listener methods that notifyListener is asked to call, so each must
     * stay equal to a method name in the interface it is sent to.
     */
    private static final String ON_LOGIN_SUCCESS = "onLoginSuccess";
    private static final String ON_LOGIN_ERROR = "onLoginError";
    private static final String ON_LOGOUT_SUCCESS = "onLogoutSuccess";
    private static final String ON_LOGOUT_ERROR = "onLogoutError";
    private static final String ON_NUCLEUS_CODE_RECEIVED = "onNucleusCodeReceived";
    private static final String ON_NUCLEUS_CODE_ERROR = "onNucleusCodeError";
    private static final String ON_USER_ORIGIN_INFO_REQUEST_FAILURE = "onUserOriginInfoRequestFailure";
    private static final String ON_USER_ORIGIN_INFO_REQUEST_SUCCESS = "onUserOriginInfoRequestSuccess";

    private static final String ON_LOGGED_IN_STATUS_UPDATED = "onLoggedInStatusUpdated";

    /**
     * The authenticator id used for every Nimble lookup here. checkAuthenticatorLoggedIn compares
     * it ignoring case.
     */
    private static final String ORIGIN_AUTH_TYPE = "origin";
    private static final String ORIGIN_CLIENT_ID = "YOUR_ORIGIN_CLIENT_ID";
    private static final String ORIGIN_SERVER_CLIENT_ID = "YOUR_ORIGIN_SERVER_CLIENT_ID";
    private static final String ORIGIN_CLIENT_SECRET = "YOUR_ORIGIN_CLIENT_SECRET";

    /**
     * Static and shared across instances. It stays empty until the first getOriginLoginUrl call in
     * the process fills it, then it is reused.
     */
    private static String PERSISTENCE_KEY = "";
    private static final String LOGIN_PERSISTENCE_FILENAME = "loginpersistence";

    /**
     * Built once at class load. The persistence key is appended after machineProfileKey= at call
     * time.
     */
    private static String ORIGIN_LOGIN_URL_PARAMS = "?response_type=code&client_id=" + ORIGIN_CLIENT_ID + "&machineProfileKey=";



    private final DataRequestManager dataRequestManager;

    /**
     * Becomes true on the first refreshLoggedInStatus and is never reset.
     */
    private boolean loggedInStatusInitialized;

    // Interfaces
    protected interface IAuthenticationListener { }

    public interface NucleusTokenCallback {
        void onTokenReceived(String authCode);
        void onTokenFailed(String message);
    }

    public interface AuthenticationListener extends IAuthenticationListener {
        void onLoginSuccess();
        void onLoginError(Integer errorCode, String errorMessage);
        void onLogoutSuccess();
        void onLogoutError(Integer errorCode, String errorMessage);
        void onNucleusCodeReceived(String code);
        void onNucleusCodeError(String message);
    }

    /**
     * Empty implementations, so a subscriber overrides only the events it needs.
     */
    public abstract static class SimpleAuthenticationListener implements AuthenticationListener {

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onLoginError(Integer errorCode, String errorMessage) {

        }

        @Override
        public void onLogoutSuccess() {

        }

        @Override
        public void onLogoutError(Integer errorCode, String errorMessage) {

        }

        @Override
        public void onNucleusCodeReceived(String code) {

        }

        @Override
        public void onNucleusCodeError(String message) {

        }
    }

    public interface AuthenticationStatusListener extends IAuthenticationListener {
        void onLoggedInStatusUpdated(Boolean isLoggedIn);
    }

    public interface RequestAccessTokenCallback {
        void onRequestAccessTokenSuccess(String accessToken);
        void onRequestAccessTokenFailed(String message);
    }

    public interface UserOriginInfoRequestListener extends IAuthenticationListener {
        void onUserOriginInfoRequestSuccess(UserAvatar userAvatar);
        void onUserOriginInfoRequestFailure(String errorMessage);
    }

    // Public methods
    public AuthenticationManager(DataRequestManager dataRequestManager) {
        this.dataRequestManager = dataRequestManager;
        loggedInStatusInitialized = false;

        // Only the nucleus-code listener is registered for the manager's lifetime. The avatar
        // listener is added per request in loadCurrentUserOriginInfo.
        this.dataRequestManager.addListener(this, DataRequestManager.NucleusCodeListener.class);

        // Must run in the constructor so the lists exist before any listener is added or notified.
        initializeListenerMap();
    }

    @Override
    public void initializeListenerMap() {
        // Lists are keyed by interface class name, matching the class passed to each
        // notifyListener call.
        listenerMap.put(AuthenticationListener.class.getName(), new ArrayList<>());
        listenerMap.put(AuthenticationStatusListener.class.getName(), new ArrayList<>());
        listenerMap.put(UserOriginInfoRequestListener.class.getName(), new ArrayList<>());
    }


    /**
     * Reads the current Nimble state, marks the status as initialised, and sends it as a Boolean
     * to status listeners.
     */
    public void refreshLoggedInStatus() {
        boolean isLoggedIn = getIsLoggedIn();

        loggedInStatusInitialized = true;

        notifyListener(AuthenticationStatusListener.class, ON_LOGGED_IN_STATUS_UPDATED, new Parameter(isLoggedIn, Boolean.class));
    }

    public boolean getLoggedInStatusInitialized() {
        return loggedInStatusInitialized;
    }

    public boolean getIsLoggedIn() {
        return checkAuthenticatorLoggedIn(ORIGIN_AUTH_TYPE);
    }

    public String getOriginLoginUrl(Activity activity)
    {
        // Trace: on the first install, no file exists, so a random UUID is created and written,
        // and later processes read it back. If the file exists but reading returns null, a new
        // UUID is used for this process only and is not written.
        if(PERSISTENCE_KEY.isEmpty())
        {
            //check if file exists already
            if(FileUtil.FileExists(activity, LOGIN_PERSISTENCE_FILENAME))
            {
                String tempKey = FileUtil.ReadFile(activity, LOGIN_PERSISTENCE_FILENAME);
                if(tempKey!=null) {
                    PERSISTENCE_KEY = tempKey;
                    Log.i(TAG, "Loaded existing key:" + PERSISTENCE_KEY);
                }
                else
                {
                    Log.i(TAG, "Failed to read 'loginpersistence' file for the key");
                    PERSISTENCE_KEY = UUID.randomUUID().toString();
                }

            }
            else
            {
                //no key yet.  Persist the key for all future logins.
                PERSISTENCE_KEY = UUID.randomUUID().toString();
                Log.i(TAG, "Created new persistence key:" + PERSISTENCE_KEY);
                FileUtil.CreateFile(activity, LOGIN_PERSISTENCE_FILENAME, PERSISTENCE_KEY);
            }
        }

        // Result has the form base URL + "?response_type=code&client_id=" + client id +
        // "&machineProfileKey=" + key.
        return dataRequestManager.getBaseOriginAuthUrl() + ORIGIN_LOGIN_URL_PARAMS + PERSISTENCE_KEY;
    }

    public void getNucleusCode(String url) {
        // Returns at once. The code arrives later through onNucleusCodeReceived or
        // onNucleusCodeRequestFailed.
        dataRequestManager.retrieveNucleusCode(url, ORIGIN_CLIENT_ID, ORIGIN_CLIENT_SECRET);
    }

    public String getPID() {
        // The catch turns any null in the chain, such as a missing authenticator or missing pid
        // info, into an empty string.
        try {
            return NimbleIdentity.getComponent().getAuthenticatorById(ORIGIN_AUTH_TYPE).getPidInfo().getPid();
        } catch (NullPointerException npe) {
            return "";
        }
    }

    public void login(String code) {
        Log.d(TAG, "Attempt to log in with serverCode");
        NimbleIdentity.getComponent().getAuthenticators();

        INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();

        // If we are already logged in, inform listeners of the successful login
        if (checkAuthenticatorLoggedIn(ORIGIN_AUTH_TYPE)) {
            notifyListener(AuthenticationListener.class, ON_LOGIN_SUCCESS);
        } else {
            // Attempt to log in!
            NimbleIdentityLoginParams.OriginOAuthCodeLoginParams params = new NimbleIdentityLoginParams.OriginOAuthCodeLoginParams(code);

            /**Login sequence once server code is obtained*/
            nimbleIdentity.getAuthenticatorById(ORIGIN_AUTH_TYPE).login(params, new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
                    String authenticatorId = authenticator.getAuthenticatorId();
                    Log.i(TAG, "Login Notification Received: " + authenticatorId);

                    // A null error means success. Otherwise the code and message are forwarded.
                    if (error == null) {
                        Log.i(TAG, "Login Successful: " + authenticatorId);
                        notifyListener(AuthenticationListener.class, ON_LOGIN_SUCCESS);
                    } else  {
                        Log.i(TAG, String.format("%s - Login Error: %d, %s", authenticator.getAuthenticatorId(),
                                error.getCode(), error.getMessage()));
                        // Each Parameter pairs a value with its declared class, in the order of
                        // onLoginError's arguments.
                        notifyListener(AuthenticationListener.class, ON_LOGIN_ERROR, new Parameter(error.getCode(), Integer.class), new Parameter(error.getMessage(), String.class));
                    }
                }
            });
        }
    }

    public void logout() {
        // When not logged in, nothing is called and no listener is notified.
        if (checkAuthenticatorLoggedIn(ORIGIN_AUTH_TYPE)) {

            NimbleIdentity.getComponent().getAuthenticatorById(ORIGIN_AUTH_TYPE).logout(new INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback() {
                @Override
                public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error) {
                    if (error == null) {
                        notifyListener(AuthenticationListener.class, ON_LOGOUT_SUCCESS);
                    } else {
                        notifyListener(AuthenticationListener.class, ON_LOGOUT_ERROR, new Parameter(error.getCode(), Integer.class), new Parameter(error.getMessage(), String.class));
                    }
                }
            });
        }
    }

    public String getCurrentUserDisplayName() {
        // Returns the first persona's name, or "" when the authenticator is null or its persona
        // list is null or empty.
        INimbleIdentityAuthenticator authenticator = NimbleIdentity.getComponent().getAuthenticatorById(ORIGIN_AUTH_TYPE);

        // Check to make sure personas actually exist
        if (authenticator != null && authenticator.getPersonas() != null && !authenticator.getPersonas().isEmpty()) {
            // Get first persona display name
            return authenticator.getPersonas().get(0).getName();
        } else {
            return "";
        }
    }

    public void loadCurrentUserOriginInfo() {
        INimbleIdentityAuthenticator authenticator = NimbleIdentity.getComponent().getAuthenticatorById(ORIGIN_AUTH_TYPE);

        if (authenticator == null) {
            // No authenticator available, notify listeners
            notifyListener(UserOriginInfoRequestListener.class, ON_USER_ORIGIN_INFO_REQUEST_FAILURE, "Null authenticator");
            return;
        }

        String pid = authenticator.getUserInfo().getPid();

        // Gives, for example, "<avatars server>/avatar/user/<pid>/avatars?size=2".
        String url = String.format("%s/avatar/user/%s/avatars?size=2",
                SynergyEnvironment.getComponent().getServerUrlWithKey("avatars.url"),
                pid);

        // Added just before the request and removed in both result handlers, so this manager hears
        // only answers that arrive while its request is pending.
        dataRequestManager.addListener(this, DataRequestManager.AvatarRequestListener.class);
        dataRequestManager.getAvatar(url);
    }

    public void requestAccessToken(final RequestAccessTokenCallback callback) {
        INimbleIdentityAuthenticator originAuthenticator = NimbleIdentity.getComponent().getAuthenticatorById(ORIGIN_AUTH_TYPE);

        // The result goes only to the given callback. A null error is success, and otherwise only
        // the error message is passed.
        originAuthenticator.requestAccessToken(new INimbleIdentityAuthenticator.NimbleAuthenticatorAccessTokenCallback() {
            @Override
            public void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String personaId, com.ea.nimble.Error error) {
                if (error == null) {
                    callback.onRequestAccessTokenSuccess(accessToken);
                } else {
                    callback.onRequestAccessTokenFailed(error.getMessage());
                }
            }
        });
    }

    /**
     * Reports a failure through onTokenFailed in three cases: a missing authenticator, an
     * AssertionError from Nimble, or any other exception thrown while setting up the request.
     */
    public void loadAuthToken(final NucleusTokenCallback callback) {
        try {
            INimbleIdentityAuthenticator identityAuthenticator  = NimbleIdentity.getComponent().getAuthenticatorById(ORIGIN_AUTH_TYPE);
            if(identityAuthenticator!=null)
            {
                identityAuthenticator.requestAuthCode(ORIGIN_SERVER_CLIENT_ID, "", new INimbleIdentityAuthenticator.NimbleIdentityServerAuthCodeCallback() {
                    @Override
                    public void onCallback(INimbleIdentityAuthenticator authenticator, String clientId, String authCode, String authCodeState, com.ea.nimble.Error error) {
                        // Success is reported only when there is no error and a callback exists.
                        // An error with a null callback is only logged.
                        if (error == null && callback != null) {
                            callback.onTokenReceived(authCode);
                        } else if (error != null) {
                            Log.e(TAG, "Cannot get Auth Code. \n\n Error: "+ error.getMessage());
                            if (callback != null) {

                                callback.onTokenFailed(error.getMessage());
                            }

                        }
                    }
                });
            }
            else
            {
                callback.onTokenFailed("Authenticator has not been initialized.");
            }

        } catch (AssertionError e) {
            Log.e(TAG, "Cannot load auth token, Nimble error" + e.getMessage());
            callback.onTokenFailed(e.getMessage());

        } catch (Exception e) {
            String errorMessage = e == null ? "" : e.getMessage();
            Log.e(TAG, "Cannot load auth token, Nimble error" + errorMessage);
            callback.onTokenFailed(errorMessage);
        }

    }

    // NucleusCodeListener
    @Override
    public void onNucleusCodeReceived(String code) {
        // Forwards DataRequestManager's result unchanged to AuthenticationListener subscribers.
        notifyListener(AuthenticationListener.class, ON_NUCLEUS_CODE_RECEIVED, code);
    }

    @Override
    public void onNucleusCodeRequestFailed(String message) {
        notifyListener(AuthenticationListener.class, ON_NUCLEUS_CODE_ERROR, message);
    }

    // AvatarRequestListener
    @Override
    public void onAvatarRequestSuccess(UserAvatar userAvatar) {
        // Unsubscribes before notifying, so the avatar subscription ends whichever way the request
        // finishes.
        dataRequestManager.removeListener(this, DataRequestManager.AvatarRequestListener.class);
        notifyListener(UserOriginInfoRequestListener.class, ON_USER_ORIGIN_INFO_REQUEST_SUCCESS, new Parameter(userAvatar, UserAvatar.class));
    }

    @Override
    public void onAvatarRequestFailed(String errorMessage) {
        dataRequestManager.removeListener(this, DataRequestManager.AvatarRequestListener.class);
        notifyListener(UserOriginInfoRequestListener.class, ON_USER_ORIGIN_INFO_REQUEST_FAILURE, errorMessage);
    }

    // Private methods
    private boolean checkAuthenticatorLoggedIn(String authenticatorId) {
        // Scans the logged-in authenticators for one whose id matches ignoring case. A null
        // component or null list gives false, and an AssertionError is printed and also gives
        // false.
        try {
            INimbleIdentity nimbleIdentity = NimbleIdentity.getComponent();

            if (nimbleIdentity == null) return false;

            ArrayList<INimbleIdentityAuthenticator> authenticators = (ArrayList<INimbleIdentityAuthenticator>) nimbleIdentity.getLoggedInAuthenticators();

            if (authenticators == null) return false;

            for (INimbleIdentityAuthenticator authenticator : authenticators) {
                if (authenticator.getAuthenticatorId().equalsIgnoreCase(authenticatorId)) {
                    return true;
                }
            }
        } catch (AssertionError assertionError) {
            assertionError.printStackTrace();
        }

        return false;
    }

    public String getOriginClientID()
    {
        return ORIGIN_CLIENT_ID;
    }

}
