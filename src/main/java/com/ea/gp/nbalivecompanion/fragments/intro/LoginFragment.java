/*
 * Runs sign-in inside a WebView and turns its redirects into a login. onCreate registers with the
 * shared AuthenticationManager, and onDestroy removes that registration. onCreateView clears
 * stored web data, loads the manager's login URL and then watches each navigation. An auth
 * redirect's URL goes to the manager to get a code, and a localhost URL closes the flow. The code
 * and login callbacks are tracked and forwarded to the host activity, which must implement
 * OnLoginListener.
 */
package com.ea.gp.nbalivecompanion.fragments.intro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.constants.LoginType;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager;
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper;

import java.util.regex.Pattern;

public class LoginFragment extends BaseFragment implements AuthenticationManager.AuthenticationListener {

    private static final String TAG = LoginFragment.class.getCanonicalName();

    /**
     * A navigation to exactly this URL means the user is leaving login; the page is not loaded.
     */
    private static final String LOCALHOST = "http://localhost/";
    private OnLoginListener loginListener;
    private String loginUrl = "";

    private TrackingHelper trackingHelper;

    @Bind(R.id.webView)
    protected WebView webView;

    // region Fragment Lifecycle

    public static LoginFragment newInstance() {
        // create a new fragment instance
        return new LoginFragment();
    }

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackingHelper = GameFaceApplication.getInstance().getTrackingHelper();
        // Paired with removeListener in onDestroy, so authentication callbacks can reach this
        // fragment at any time between the two.
        GameFaceApplication.getInstance().getAuthenticationManager().addListener(this, AuthenticationManager.AuthenticationListener.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        final AuthenticationManager authenticationManager = GameFaceApplication.getInstance().getAuthenticationManager();
        loginUrl = authenticationManager.getOriginLoginUrl(getActivity());

        WebSettings webSettings = webView.getSettings();
        // Removing cookies, cache and history before the first load makes each visit start without
        // an earlier web session.
        clearWebView();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(loginUrl);
        trackingHelper.trackLogin(LoginType.START_FLOW);

        // add callback
        webView.setWebViewClient(new WebViewClient() {
            // Legacy function for API < 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Check override:" + url);
                // An auth redirect is never shown: its URL goes to the manager to obtain the code,
                // and returning true stops the WebView from loading it.
                if (shouldInterceptPageLoad(url)) {
                    authenticationManager.getNucleusCode(url);
                    return true;
                } else if (url !=null && url.equals(LOCALHOST)) {
                    loginListener.onCloseLogin();
                    return true;
                }

                // Any other URL loads in the WebView as usual.
                return false;
            }

            // For API 24 & newer
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d(TAG, "Check override:" + url);
                if (shouldInterceptPageLoad(url)) {
                    authenticationManager.getNucleusCode(url);
                    return true;
                } else if (url !=null && url.equals(LOCALHOST)) {
                    loginListener.onCloseLogin();
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    private void clearWebView() {
        // The null callback means the result of the removal is not awaited; flush then writes the
        // cookie store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        webView.clearCache(true);
        webView.clearHistory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting at attach time makes a host that lacks OnLoginListener fail as soon as the
            // fragment attaches, not at the first callback.
            loginListener = (OnLoginListener)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnOriginLoginClickListener and OnResetPasswordClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loginListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Remove the authentication listener
        GameFaceApplication.getInstance().getAuthenticationManager().removeListener(this, AuthenticationManager.AuthenticationListener.class);
        ButterKnife.unbind(this);
    }

    @Override
    public void onNucleusCodeReceived(String nucleusCode) {
        trackingHelper.trackLogin(LoginType.SUCCESS);
        // Tracks success at the code stage, then hands the code to the manager to perform the
        // login.
        GameFaceApplication.getInstance().getAuthenticationManager().login(nucleusCode);
    }

    @Override
    public void onNucleusCodeError(String error) {
        trackingHelper.trackLogin(LoginType.ERROR);
        // A code error carries only a message, so the host receives -1 as the result code.
        loginListener.onLoginError(-1, error);
    }

    @Override
    public void onLoginSuccess() {
        loginListener.onLoginSuccess();
    }

    @Override
    public void onLoginError(Integer resultCode, String message) {
        // The Integer is unboxed to int when forwarded, so a null resultCode would throw here.
        loginListener.onLoginError(resultCode, message);
    }

    @Override
    public void onLogoutSuccess() {
    }

    @Override
    public void onLogoutError(Integer resultCode, String message) {
    }

    // endregion

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    // region Utility


    /**
     * Decides whether the page load should be intercepted and its url used to get the nucleus code.
     *
     * @param url our current url
     * @return true if we should intercept it
     */
    private boolean shouldInterceptPageLoad(String url) {
        // the url must start with the base origin auth url and contain &fid=,
        // possibly followed by more arguments
        String baseOriginAuthUrl = GameFaceApplication.getInstance().getDataRequestManager().getBaseOriginAuthUrl();
        // Pattern.quote makes the base match literally, and matches() needs the whole URL to fit.
        // With base B, B?a=1&fid=7&b=2 passes, while a URL without &fid= or not starting with B
        // fails.
        String patternString = Pattern.quote(baseOriginAuthUrl) + "(.*\\&fid=).*";
        if(url.matches(patternString)) {
            // A matching URL must also contain the substrings response_type and client_id
            // somewhere to be intercepted.
            return url.contains("response_type") && url.contains("client_id");
        }

        return false;
    }

    //endregion

    //region Listener Interfaces

    public interface OnLoginListener {
        /**
         * Fires when the WebView navigates to the localhost URL.
         */
        void onCloseLogin();
        void onLoginSuccess();
        void onLoginError(int resultCode, String message);
    }

    //endregion
}
