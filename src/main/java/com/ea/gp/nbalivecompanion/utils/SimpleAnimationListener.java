/*
 * Adapter whose three AnimationListener callbacks do nothing. An anonymous listener can then
 * override just onAnimationEnd, for example, without stubbing the rest.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty methods, so a subclass overrides only the callbacks it
 * needs.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
