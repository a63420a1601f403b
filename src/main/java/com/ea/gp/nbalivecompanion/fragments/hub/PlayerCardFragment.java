/*
 * Hub card that shows the player's name and one of three avatar states: the in-game avatar bitmap,
 * a rotating spinner while a render is in progress, or a paper doll built from the player's asset
 * bundle together with share and edit buttons. It listens to UserDataManager for player and user
 * changes, which refresh the name, and for loaded renders. It also listens to PreferenceManager
 * for the RENDER_IN_PROGRESS key, and re-decides the avatar state on the UI thread when that key
 * changes. The host activity must implement OnPlayerCardButtonClickListener, which onAttach checks
 * and the share and edit clicks go to. Spinner rotation follows onResume and onPause, and the last
 * name's right padding is trimmed for one font using per-letter em widths.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.User;
import com.ea.gp.nbalivecompanion.utils.LayoutParamsUtil;
import com.ea.gp.nbalivecompanion.views.GameFaceTextView;
import com.ea.gp.nbalivecompanion.views.PaperDollView;
import com.ea.gp.nbalivecompanion.views.PlayerSpinnerView;

public class PlayerCardFragment extends HubCardFragment implements UserDataManager.UserDataChangeListener, PreferenceManager.PreferenceChangeListener {

    /**
     * Bound in onCreateView and nulled by unbind in onDestroy; manager callbacks can arrive before
     * or after that window.
     */
    @Bind(R.id.shareButton) protected ImageButton shareButton;
    @Bind(R.id.editButton) protected ImageButton editButton;
    @Bind(R.id.shareLabel) protected TextView shareLabel;
    @Bind(R.id.editLabel) protected TextView editLabel;
    @Bind(R.id.firstName) protected GameFaceTextView firstNameField;
    @Bind(R.id.lastName) protected GameFaceTextView lastNameField;
    @Bind(R.id.playerSpinner) protected PlayerSpinnerView playerSpinnerView;
    @Bind(R.id.playerAvatar) protected ImageView playerAvatar;
    @Bind(R.id.paperDoll) protected PaperDollView paperDoll;

    private static final String TAG = PlayerCardFragment.class.getName();

    /**
     * The host activity, cast in onAttach and cleared in onDestroy.
     */
    private OnPlayerCardButtonClickListener playerCardButtonClickListener;

    public static PlayerCardFragment newInstance() {
        return new PlayerCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so every callback path checks the bound views before
        // using them.
        GameFaceApplication.getInstance().getUserDataManager().addListener(this, UserDataManager.UserDataChangeListener.class);
        GameFaceApplication.getInstance().getPreferenceManager().addListener(this, PreferenceManager.PreferenceChangeListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_card, container, false);

        ButterKnife.bind(this, view);

        populateData();

        final View rootView = view;
        // The spinner's scaled height is usable only after the first layout. The listener removes
        // itself first, so the relayout caused by setLayoutParams does not run it again.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                rootView.removeOnLayoutChangeListener(this);

                // The cast applies before the division, so a scaled height of 301.7 becomes 301
                // and then a margin of 150.
                int bottomMargin = (int) playerSpinnerView.getScaledHeight() / 2;

                // A cloned params object is passed to setLayoutParams, so the existing one is not
                // changed in place.
                RelativeLayout.LayoutParams newSpinnerViewParams = LayoutParamsUtil.cloneParams((RelativeLayout.LayoutParams) playerSpinnerView.getLayoutParams());
                newSpinnerViewParams.setMargins(newSpinnerViewParams.leftMargin, newSpinnerViewParams.topMargin, newSpinnerViewParams.rightMargin, bottomMargin);

                playerSpinnerView.setLayoutParams(newSpinnerViewParams);

            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a descriptive message if the activity lacks the interface,
        // rather than failing later at the first click.
        try {
            playerCardButtonClickListener = (OnPlayerCardButtonClickListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlayerCardButtonClickListener");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation starts only if the spinner is showing; if the render flag turns on later,
        // updateAvatar starts it.
        if (playerSpinnerView.getVisibility() == View.VISIBLE) {
            playerSpinnerView.startRotation();
        }
        // Re-decides the avatar state from the current user and render flag on every resume.
        updateAvatar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the rotation while the fragment is not in the foreground.
        playerSpinnerView.stopRotation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        playerCardButtonClickListener = null;

        GameFaceApplication.getInstance().getUserDataManager().removeListener(this, UserDataManager.UserDataChangeListener.class);
        GameFaceApplication.getInstance().getPreferenceManager().removeListener(this, PreferenceManager.PreferenceChangeListener.class);

        ButterKnife.unbind(this);
    }

    @OnClick(R.id.shareButton)
    protected void handleShareClick() {
        if (playerCardButtonClickListener != null) playerCardButtonClickListener.onShareButtonClick();
    }

    @OnClick(R.id.editButton)
    protected void handleEditClick() {
        if (playerCardButtonClickListener != null) playerCardButtonClickListener.onEditButtonClick();
    }

    @Override
    public void onRenderDataLoad(PlayerRender render) {
        // Re-decides the avatar state when a render arrives.
        updateAvatar(render);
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

    @Override
    public void onPreferenceChange(String preferenceKey) {

        // Only the render flag matters here; getActivity is null when detached, and in that case
        // the change is dropped.
        if (preferenceKey.equals("RENDER_IN_PROGRESS") && getActivity() != null) {

            // View changes are posted to the UI thread because this callback may come from another
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAvatar();
                }
            });
        }
    }


    private void updateAvatar() {
        // No render is needed; the state is read from the user and the preference manager.
        updateAvatar(null);
    }

    @TargetApi(21)
    private void updateAvatar(PlayerRender render) {
        // Views are null after onDestroy's unbind; an update posted just before it is dropped.
        if (playerSpinnerView == null) { return; }

        User user = GameFaceApplication.getInstance().getUserDataManager().getUser();

        if (user != null && user.getInGameAvatar() != null) {
            if (playerAvatar != null) playerAvatar.setImageBitmap(user.getInGameAvatar());
            playerSpinnerView.setVisibility(View.GONE);
            playerAvatar.setVisibility(View.VISIBLE);
            if (paperDoll != null) paperDoll.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift
            // when they reappear.
            shareButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            shareLabel.setVisibility(View.INVISIBLE);
            editLabel.setVisibility(View.INVISIBLE);
        }

        else if (GameFaceApplication.getInstance().getPreferenceManager().getRenderInProgress()) {
            playerSpinnerView.setVisibility(View.VISIBLE);
            // Also needed when the flag turns on while resumed, after onResume found the spinner
            // hidden. While paused, onResume starts it.
            if (isResumed()) playerSpinnerView.startRotation();
            if (playerAvatar != null) playerAvatar.setVisibility(View.VISIBLE);
            if (paperDoll != null) paperDoll.setVisibility(View.GONE);

            shareButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            shareLabel.setVisibility(View.INVISIBLE);
            editLabel.setVisibility(View.INVISIBLE);
        } else {

            // The paper doll gets the asset bundle for the stored player.
            if (paperDoll != null) {
                paperDoll.setVisibility(View.VISIBLE);

                final Context appContext = getActivity().getApplicationContext();
                final PaperDollAssetManager paperDollAssetManager = PaperDollAssetManager.getInstance(appContext);
                final Player currentPlayer = GameFaceApplication.getInstance().getUserDataManager().getUser().getPlayer();
                // No player is stored after a logout has cleared the preferences; the paper doll
                // then shows no head.
                if (currentPlayer != null) {
                    final AssetBundle playerAssetBundle = paperDollAssetManager.getAssetBundleForPlayer(currentPlayer);

                    paperDoll.setAssetBundle(playerAssetBundle);
                }
            }

            if (playerAvatar != null) playerAvatar.setVisibility(View.GONE);
            playerSpinnerView.setVisibility(View.GONE);
            // Stopped as well as hidden, so rotation does not keep running off screen.
            playerSpinnerView.stopRotation();

            shareButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            shareLabel.setVisibility(View.VISIBLE);
            editLabel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * If either name is non-empty, both fields get the names; for example, an empty first name
     * with a non-empty last name leaves the first-name field visible but blank. If both are empty,
     * the username goes in the last-name field and the first-name field is hidden but keeps its
     * space.
     */
    private void populateData() {
        if (firstNameField == null || lastNameField == null) { return; }

        User user = GameFaceApplication.getInstance().getUserDataManager().getUser();

        if (user != null) {
            Player player = user.getPlayer();
            if (player != null) {
                if ((player.getLastName() != null && !player.getLastName().equals("")) ||
                        (player.getFirstName() != null && !player.getFirstName().equals(""))) {
                    firstNameField.setVisibility(View.VISIBLE);
                    lastNameField.setText(player.getLastName());
                    firstNameField.setText(player.getFirstName());
                } else {
                    firstNameField.setVisibility(View.INVISIBLE);
                    lastNameField.setText(user.getUsername());
                }

                // Runs after setText, because the padding depends on the final text's last
                // character.
                adjustLastNameFieldPadding();
            }
        }
    }

    //Adjust the padding on the last char of the last name
    private void adjustLastNameFieldPadding() {
        // The padding trim applies only to this font file; with any other font the padding is left
        // as it is.
        if (!lastNameField.getFontName().equalsIgnoreCase("BlenderPro-Heavy.ttf")) { return; }

        String lastNameText = lastNameField.getText().toString();
        if (lastNameText.length() > 0) {
            // Uppercasing maps lowercase letters onto the same index; anything outside A to Z,
            // such as a digit, returns early.
            char lastChar = lastNameText.toUpperCase().charAt(lastNameText.length() - 1);
            if (lastChar < 'A' || lastChar > 'Z') { return; }

            // The array is indexed by letter, from A at 0 to Z at 25, so 'C' reads index 2.
            TypedArray emArray = getResources().obtainTypedArray(R.array.blender_pro_whitespace_ems);
            int charIndex = lastChar - 'A';
            // An entry that cannot be read gives 0, which makes the right padding 0.
            float whitespaceLengthEm = emArray.getFloat(charIndex, 0);

            float textSize = lastNameField.getTextSize();
            // For example, 0.12 em times a 40 px text size gives 4.8 px of trailing whitespace.
            float whitespaceSize = whitespaceLengthEm * textSize;

            int paddingLeft = lastNameField.getPaddingLeft();
            int paddingTop = lastNameField.getPaddingTop();
            // Negative right padding pulls the text's end flush; the cast truncates toward zero,
            // so 4.8 gives -4.
            int newPaddingRight = (int)(0 - whitespaceSize);
            int paddingBottom = lastNameField.getPaddingBottom();

            lastNameField.setPadding(paddingLeft, paddingTop, newPaddingRight, paddingBottom);

            // The TypedArray is recycled after its value is read.
            emArray.recycle();
        }
    }


    /**
     * The host activity must implement this interface, as onAttach enforces.
     */
    public interface OnPlayerCardButtonClickListener {
        public void onShareButtonClick();
        public void onEditButtonClick();
    }
}
