/*
 * Plays the intro video in the background and lays a darkener image over it that can fade in or
 * out. onCreateView inflates the layout, looks up the raw video by name and passes both to the
 * parent's initialize, then builds two alpha animators on the darkener. blurOut and blurIn only
 * start those animators, so they need onCreateView to have run first.
 */
package com.ea.gp.nbalivecompanion.fragments.intro;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.VideoFragment;

public class VideoBackgroundFragment extends VideoFragment  {
    private static final String TAG = VideoBackgroundFragment.class.getCanonicalName();

    private ObjectAnimator fadeInDarkenerAnimator;
    private ObjectAnimator fadeOutDarkenerImageAnimator;

    @Bind(R.id.darkener)
    protected ImageView darkener;

    public static VideoBackgroundFragment newInstance() {
        // create a new fragment instance
        return new VideoBackgroundFragment();
    }

    public VideoBackgroundFragment() {
        // required empty constructor
    }

    // region Fragment LifeCycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout
        View view = inflater.inflate(R.layout.fragment_background_video, container, false);
        // getIdentifier returns 0 when no raw resource named intro_video exists, and that 0 is
        // passed on unchanged.
        int introVideoResourceId = getActivity().getResources().getIdentifier("intro_video", "raw", getActivity().getPackageName());

        initialize(view, introVideoResourceId);

        // initialize animations
        initializeAnimations();
        return view;
    }

    // endregion

    // region Animations

    /**
     * Fade in the darkener image
     */
    public void blurOut() {
        fadeInDarkenerAnimator.start();
    }

    /**
     * Fade out the darkener image
     */
    public void blurIn()  {
        fadeOutDarkenerImageAnimator.start();
    }

    private void initializeAnimations() {
        // Both fades use the same resource duration and animate between fixed end values. Starting
        // one while the other runs makes the alpha jump to its start value, for example from 0.5
        // straight to 1 before it fades out.
        int duration = getResources().getInteger(R.integer.fragment_transition_duration);
        fadeInDarkenerAnimator = ObjectAnimator.ofFloat(darkener, View.ALPHA, 0f, 1f);
        fadeInDarkenerAnimator.setDuration(duration);
        fadeOutDarkenerImageAnimator = ObjectAnimator.ofFloat(darkener, View.ALPHA, 1f, 0f);
        fadeOutDarkenerImageAnimator.setDuration(duration);
    }

    // endregion
}
