/*
 * Side-menu fragment that shows the signed-in user's username and avatar image, links out to a
 * video page, the forums and a feedback page, and offers a logout button. It registers with the
 * application's UserDataManager in onCreate and unregisters in onDestroy, so user and player data
 * changes refresh the username. onCreateView binds the views, asks the manager to load origin
 * info, and fills in the name; a successful origin load sets the avatar image URL. Logout goes
 * through AuthenticationManager with a one-shot listener, and success is passed on to the
 * MenuFragmentListener the host supplies through setMenuFragmentListener.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.android.volley.toolbox.NetworkImageView;
import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager;
import com.ea.gp.nbalivecompanion.managers.ImageRequestManager;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.User;
import com.ea.gp.nbalivecompanion.models.UserAvatar;
import com.ea.gp.nbalivecompanion.views.GameFaceTextView;

public class MenuFragment extends Fragment implements UserDataManager.UserDataChangeListener, UserDataManager.UserOriginInfoListener {

    /**
     * Injected by ButterKnife.bind in onCreateView and reset by unbind in onDestroy, so callbacks
     * arriving outside that window must check for null.
     */
    @Bind(R.id.userImage) protected NetworkImageView userImageView;
    @Bind(R.id.username) protected GameFaceTextView usernameField;
    @Bind(R.id.videoLink) protected GameFaceTextView videoLink;

    private static final String TAG = MenuFragment.class.getName();

    /**
     * Each link is opened with an ACTION_VIEW intent by its click handler below.
     */
    private static final String ONBOARDING_VIDEO_LINK = "http://www.sports.example/companion/onboarding";
    private static final String FORUMS_LINK = "http://forum.example/categories/show/89.page";
    private static final String FEEDBACK_LINK = "http://forum.example/forums/show/3681.page";

    /**
     * Host callback for a finished logout; onDestroy clears it, so a logout that completes
     * afterwards reaches no one.
     */
    private MenuFragmentListener listener;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserDataManager userDataManager = GameFaceApplication.getInstance().getUserDataManager();
        // Registered once per listener interface with that interface's class; onDestroy removes
        // both with the same classes.
        userDataManager.addListener(this, UserDataManager.UserDataChangeListener.class);
        userDataManager.addListener(this, UserDataManager.UserOriginInfoListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ButterKnife.bind(this, view);

        UserDataManager userDataManager = GameFaceApplication.getInstance().getUserDataManager();
        // The outcome comes back through onUserOriginInfoSuccess or onUserOriginInfoFailure rather
        // than as a return value.
        userDataManager.loadUserOriginInfo();

        // Must follow ButterKnife.bind, otherwise usernameField is still null and nothing is
        // shown.
        populateData();
        // LinkMovementMethod lets the text view act on taps on link spans in its text.
        videoLink.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UserDataManager userDataManager = GameFaceApplication.getInstance().getUserDataManager();
        userDataManager.removeListener(this, UserDataManager.UserDataChangeListener.class);
        userDataManager.removeListener(this, UserDataManager.UserOriginInfoListener.class);

        listener = null;
        // Unbinding last nulls the bound views, which the null checks in populateData and
        // onUserOriginInfoSuccess rely on.
        ButterKnife.unbind(this);
    }

    @Override
    public void onUserOriginInfoSuccess(UserAvatar result) {
        final ImageRequestManager imageRequestManager = GameFaceApplication.getInstance().getImageRequestManager();
        // Null before onCreateView and after ButterKnife.unbind, and this callback can arrive at
        // either time.
        if (this.userImageView != null) {
            this.userImageView.setImageUrl(result.getLink(), imageRequestManager.getInMemoryImageLoader());
        }

    }

    @Override
    public void onUserOriginInfoFailure(String error) {
        // A null error is skipped; in either case the user sees nothing and the avatar keeps its
        // previous image.
        if (error != null) {
            Log.d(TAG, "Error obtaining Origin information: " + error);
        }
    }

    @OnClick(R.id.logoutButton)
    public void handleLogoutButtonClick(View v) {
        final AuthenticationManager authManager = GameFaceApplication.getInstance().getAuthenticationManager();

        // One-shot listener: it removes itself on success or error, so it does not stay registered
        // after this logout finishes.
        authManager.addListener(new AuthenticationManager.SimpleAuthenticationListener() {
            @Override
            public void onLogoutSuccess() {
                // Removed under the same interface class it was added with.
                authManager.removeListener(this, AuthenticationManager.AuthenticationListener.class);

                if (listener != null) listener.onMenuLogoutSuccess();
            }

            @Override
            public void onLogoutError(Integer code, String error) {
                authManager.removeListener(this, AuthenticationManager.AuthenticationListener.class);
            }
        }, AuthenticationManager.AuthenticationListener.class);
        // Called only after the listener is added, so a result reported during this call is not
        // missed.
        authManager.logout();
    }

    /**
     * Returning true consumes every touch on the drawer, so touches do not fall through to views
     * underneath it.
     */
    @OnTouch(R.id.menuDrawer)
    protected boolean handleMenuTouch(View v, MotionEvent event) {
        return true;
    }

    @OnClick(R.id.videoLink)
    protected void handleVideoClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ONBOARDING_VIDEO_LINK));
        startActivity(browserIntent);
    }

    @OnClick(R.id.forumsLink)
    protected void handleForumsClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FORUMS_LINK));
        startActivity(browserIntent);
    }

    @OnClick(R.id.feedbackLink)
    protected void handleFeedbackClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FEEDBACK_LINK));
        startActivity(browserIntent);

    }

    /**
     * Render and in-game callbacks come with UserDataChangeListener, but the menu shows nothing
     * for them; only player loads and user-data changes refresh the name.
     */
    @Override
    public void onRenderDataLoad(PlayerRender render) {

    }

    @Override
    public void onRenderDataLoadFailed(String error) {

    }

    @Override
    public void onPlayerDataLoad(Player player) {
        populateData();
    }

    @Override
    public void onUserDataChange() {
        populateData();
    }

    @Override
    public void onPlayerDataLoadFailed(String error) {

    }

    @Override
    public void onInGamePlayerDisplayLoad(InGamePlayerDisplayInfo data) {

    }

    @Override
    public void onInGamePlayerAvatarLoad(Bitmap data) {

    }

    @Override
    public void onInGamePlayerAvatarRequestFail(String data) {

    }


    /**
     * Can be called at any time: it does nothing before the views are bound, after unbind, or
     * while no user is loaded.
     */
    private void populateData () {
        User user = GameFaceApplication.getInstance().getUserDataManager().getUser();

        if (user != null && usernameField != null) {
            usernameField.setText(user.getUsername());
        }
    }

    /**
     * Not tied to the lifecycle; onDestroy clears it.
     */
    public void setMenuFragmentListener(MenuFragmentListener menuFragmentListener) {
        this.listener = menuFragmentListener;
    }

    public static interface MenuFragmentListener {
       public void onMenuLogoutSuccess();
    }
}
