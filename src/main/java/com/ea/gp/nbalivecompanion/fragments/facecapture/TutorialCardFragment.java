/*
 * Shows one tutorial card: an image, a caption and an optional call-to-action button. newInstance
 * packs the card's caption, drawable id and button text into the arguments, and onCreate turns
 * them into fields. onCreateView binds the views and records the caption's inflated size, then
 * onStart applies the fields to the views, shrinking the caption when the font scale is enlarged.
 * Button clicks go to the listener passed to newInstance, which is held only in memory and cleared
 * in onDestroy.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.TutorialCard;
import com.ea.gp.nbalivecompanion.views.StyledButton;

public class TutorialCardFragment extends Fragment {
    private static final String BUNDLE_KEY_CAPTION = "caption";
    private static final String BUNDLE_KEY_DRAWABLE_ID = "drawableId";
    private static final String BUNDLE_KEY_CALL_TO_ACTION = "callToAction";

    /**
     * Zero is never a valid Android resource id, so a card with drawable id 0 gets no drawable,
     * and the image view keeps whatever the layout gives it.
     */
    private static final int INVALID_RESOURCE_ID = 0;

    @Bind(R.id.tutorial_image)
    protected ImageView imageView;
    @Bind(R.id.tutorial_caption)
    protected TextView captionView;
    @Bind(R.id.button)
    protected StyledButton styledButton;

    private Drawable drawable;
    private String caption;
    private String callToAction;
    /**
     * The caption size in pixels as inflated, so that onStart scales from it each time it runs.
     */
    private float captionTextSize;
    private OnTutorialCardButtonClickListener buttonClickListener;

    public interface OnTutorialCardButtonClickListener {
        void onTutorialCardButtonClick();
    }

    public static TutorialCardFragment newInstance(TutorialCard tutorialCard, OnTutorialCardButtonClickListener listener) {
        TutorialCardFragment tutorialCardFragment = new TutorialCardFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_CAPTION, tutorialCard.getCaption());
        args.putInt(BUNDLE_KEY_DRAWABLE_ID, tutorialCard.getDrawableId());
        args.putString(BUNDLE_KEY_CALL_TO_ACTION, tutorialCard.getCallToAction());
        tutorialCardFragment.setArguments(args);

        // The listener is not stored in the arguments. A fragment that the system recreates
        // without newInstance therefore has no listener, and its button click does nothing.
        tutorialCardFragment.setOnTutorialCardButtonClickListener(listener);

        return tutorialCardFragment;
    }

    @TargetApi(21)
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields are reset first, so any key missing from the arguments leaves its field null.
        // onStart then leaves that view untouched or, for the button, hides it.
        drawable = null;
        caption = null;
        callToAction = null;

        Bundle bundle = getArguments();

        if (bundle != null) {
            Resources resources = getResources();

            if (bundle.containsKey(BUNDLE_KEY_CAPTION)) {
                caption = bundle.getString(BUNDLE_KEY_CAPTION);
            }

            if (bundle.containsKey(BUNDLE_KEY_DRAWABLE_ID)) {
                int drawableId = bundle.getInt(BUNDLE_KEY_DRAWABLE_ID);

                if (drawableId != INVALID_RESOURCE_ID) {
                    // From Lollipop on, the theme-aware overload is called with no theme; older
                    // versions only have the deprecated one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = resources.getDrawable(drawableId, null);
                    }
                    else {
                        drawable = resources.getDrawable(drawableId);
                    }
                }
            }

            if (bundle.containsKey(BUNDLE_KEY_CALL_TO_ACTION)) {
                callToAction = bundle.getString(BUNDLE_KEY_CALL_TO_ACTION);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_card, container, false);
        ButterKnife.bind(this, view);
        captionTextSize = captionView.getTextSize();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        if (caption != null) {
            captionView.setText(caption);
            Configuration configuration = this.getResources().getConfiguration();
            // The caption is scaled only when fontScale is above 1; at normal or smaller scales
            // the inflated size is kept. For example, an inflated size of 54 px with scaledDensity
            // 3.9 gives 54 / 3.9 × 0.6 ≈ 8.3 sp, which setTextSize turns back into about 32 px,
            // 60% of the original.
            if (configuration.fontScale > 1f) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);

                // With an enlarged system font scale, set the caption to 60% of its inflated size in sp
                float textSize = ( captionTextSize / metrics.scaledDensity ) * .6f;

                captionView.setTextSize(textSize);
            }
        }

        // A card with no call-to-action text hides its button with GONE, so the button takes no
        // space.
        if (callToAction != null) {
            styledButton.setVisibility(View.VISIBLE);
            styledButton.setText(callToAction);
        }
        else {
            styledButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button)
    protected void handleButtonClick() {
        if (buttonClickListener != null) {
            buttonClickListener.onTutorialCardButtonClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        buttonClickListener = null;
        ButterKnife.unbind(this);
    }

    public void setOnTutorialCardButtonClickListener(OnTutorialCardButtonClickListener listener) {
        buttonClickListener = listener;
    }
}
