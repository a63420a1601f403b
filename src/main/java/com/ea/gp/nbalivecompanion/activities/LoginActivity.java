/*
 * Hosts the intro video and a loader in two containers, then either swaps the loader for the login
 * page or leaves for the home tabs. Control moves through listener callbacks: the loader calls
 * onDribbleAnimationComplete, and the login page calls onLoginSuccess, onLoginError or
 * onCloseLogin. The only state kept is the video fragment, which onCreate must set before the
 * loader's callback runs, because the not-logged-in branch calls blurOut on it. Back presses go to
 * the login page first while it is shown and has history.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.fragments.intro.DribbleFragment;
import com.ea.gp.nbalivecompanion.fragments.intro.LoginFragment;
import com.ea.gp.nbalivecompanion.fragments.intro.VideoBackgroundFragment;
import com.ea.gp.nbalivecompanion.utils.AlarmManagerUtil;

/**
 * Login screen over the looping intro video. The dribble loader shows first, for at least its
 * minimum duration; then a user who is still logged in goes straight to the home tabs, anyone
 * else gets the login page over the darkened video. A successful login starts the render poll and
 * opens the home tabs.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.OnLoginListener, DribbleFragment.DribbleAnimationListener
{
    private static final String TAG = LoginActivity.class.getName();

    /**
     * These tags let a recreated activity find the fragments it added before; onCreate and
     * onBackPressed look them up by these exact strings.
     */
    private static final String VIDEO_BACKGROUND_FRAGMENT_TAG = "VideoBackgroundFragment";
    private static final String DRIBBLE_FRAGMENT_TAG = "DribbleFragment";
    private static final String LOGIN_FRAGMENT_TAG = "LoginFragment";

    /**
     * Used only by onDribbleAnimationComplete to darken the video; assigned on both the fresh and
     * the restored path of onCreate.
     */
    private VideoBackgroundFragment videoBackgroundFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // All three are platform fragments, so they go through the platform fragment manager.
        if (savedInstanceState == null)
        {
            videoBackgroundFragment = VideoBackgroundFragment.newInstance();
            DribbleFragment dribbleFragment = DribbleFragment.newInstance();
            dribbleFragment.setDribbleAnimationListener(this);

            // One transaction adds both, so the video and the loader appear together; the loader
            // goes into the container that showLoginPage later replaces.
            getFragmentManager().beginTransaction()
                    .add(R.id.videoBackgroundContainer, videoBackgroundFragment, VIDEO_BACKGROUND_FRAGMENT_TAG)
                    .add(R.id.loginFragmentContainer, dribbleFragment, DRIBBLE_FRAGMENT_TAG)
                    .commit();
        }
        else
        {
            // Restored fragments are new instances: find them again and hand the loader its
            // listener before it creates its view and starts timing.
            videoBackgroundFragment = (VideoBackgroundFragment) getFragmentManager().findFragmentByTag(VIDEO_BACKGROUND_FRAGMENT_TAG);
            DribbleFragment dribbleFragment = (DribbleFragment) getFragmentManager().findFragmentByTag(DRIBBLE_FRAGMENT_TAG);
            // After the login page has replaced the loader, the loader tag finds nothing, so a
            // restore can come back without it.
            if (dribbleFragment != null)
            {
                dribbleFragment.setDribbleAnimationListener(this);
            }
        }
    }

    @Override
    public void onDribbleAnimationComplete()
    {
        // The loader's timer outlives a screen that was closed meanwhile.
        if (isFinishing())
        {
            return;
        }

        // A user who is still logged in takes the same path as a fresh login, so the render poll
        // is started here too.
        if (GameFaceApplication.getInstance().getAuthenticationManager().getIsLoggedIn())
        {
            onLoginSuccess();
        }
        else
        {
            // Darkens the video behind the login page.
            videoBackgroundFragment.blurOut();
            showLoginPage();
        }
    }

    /**
     * Puts a fresh login page in place of whatever the container holds. The page starts its
     * login flow from the beginning.
     */
    private void showLoginPage()
    {
        // Allowing state loss: this can follow a delayed callback that arrives while the screen
        // is in the background.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out)
                .replace(R.id.loginFragmentContainer, LoginFragment.newInstance(), LOGIN_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Reached both from the login page and from the loader callback when the user is already
     * logged in.
     */
    @Override
    public void onLoginSuccess()
    {
        // The first poll for a pending render runs shortly after login.
        AlarmManagerUtil.startRenderPollAlarm(getApplicationContext(), true);

        startActivity(TabContentActivity.Companion.getInstance(this, false));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_none);
        // Finishing takes the login screen out of the task, so Back from the home tabs does not
        // return here.
        finish();
    }

    /**
     * The login page asked to be closed: there is no other way on from here, so the screen closes.
     */
    @Override
    public void onCloseLogin()
    {
        finish();
    }

    @Override
    public void onLoginError(int resultCode, String message)
    {
        // resultCode and message go only to the log; the user sees a fixed error string.
        Log.e(TAG, "Login failed: " + resultCode + ", " + message);
        Toast.makeText(this, R.string.error_login, Toast.LENGTH_LONG).show();

        // A new page lets the user try again.
        showLoginPage();
    }

    /**
     * Back steps back through the login page's own history first.
     */
    @Override
    public void onBackPressed()
    {
        LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);
        // The page must be present, visible and able to go back; in every other case the
        // activity's default Back handling runs.
        if (loginFragment != null && loginFragment.isVisible() && loginFragment.canGoBack())
        {
            loginFragment.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
