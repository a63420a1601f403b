/*
 * Shows a dribbling-ball loader and tells a registered listener once a minimum display time, read
 * from an integer resource, has passed. onCreateView inflates and binds the layout, starts the
 * frame animation at once and posts the delayed callback. The listener is read only when that
 * delayed task runs, so it can be set after the fragment is created.
 */
package com.ea.gp.nbalivecompanion.fragments.intro;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;

public class DribbleFragment extends BaseFragment {

    private DribbleAnimationListener dribbleAnimationListener;

    public static DribbleFragment newInstance() {
        // create a new fragment instance
        return new DribbleFragment();
    }

    public DribbleFragment() {
        // required empty constructor
    }

    @Bind(R.id.dribbleLoader)
    protected ImageView dribbleLoader;

    // region Fragment LifeCycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout
        View view = inflater.inflate(R.layout.fragment_dribble, container, false);
        // Binding has to happen before startDribbleAnimation, because that method reads
        // dribbleLoader.
        ButterKnife.bind(this, view);
        startDribbleAnimation();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    // endregion


    // region Animation

    private void startDribbleAnimation() {
        // The cast assumes the layout gives this image view an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable ballAnimation = (AnimationDrawable) dribbleLoader.getDrawable();
        ballAnimation.start();

        // notify the listener once the minimum animation duration has passed
        final int animationMinDuration = getResources().getInteger(R.integer.dribble_animation_min_duration);
        // The no-argument Handler uses the looper of the thread running onCreateView, the main
        // thread, so the callback runs there after animationMinDuration milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dribbleAnimationListener != null) {
                    dribbleAnimationListener.onDribbleAnimationComplete();
                }
            }
        },animationMinDuration);
    }


    // endregion

    //region Listener Interfaces

    public void setDribbleAnimationListener(DribbleAnimationListener animationListener) {
        dribbleAnimationListener = animationListener;
    }


    public interface DribbleAnimationListener {
        void onDribbleAnimationComplete();
    }

    //endregion

}
