/*
 * Gives an image button the same shrink-on-press feedback as the whole-view mode of
 * GameFaceButton, with no XML attributes read. Each constructor calls init, which builds four
 * scale animators sharing one resource duration and installs a touch listener that shrinks both
 * axes on press and restores them on release or cancel. The listener returns false, so normal
 * click handling still follows.
 */
package com.ea.gp.nbalivecompanion.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ea.gp.nbalivecompanion.R;

/**
 * Image button that scales to 90% on touch-down and back to full size on touch-up or cancel. It
 * uses the same duration resource as GameFaceButton.
 */
public class GameFaceImageButton extends AppCompatImageButton
{

    public GameFaceImageButton(Context context)
    {
        super(context);
        init();
    }

    public GameFaceImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GameFaceImageButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }



    private static final float DEFAULT_SCALE    = 1.0f;
    private static final float PRESSED_SCALE = .90f;


    private ObjectAnimator animScaleXDown = null;
    private ObjectAnimator animScaleYDown = null;

    private ObjectAnimator animScaleXUp = null;
    private ObjectAnimator animScaleYUp = null;

    private void init()
    {
        setUpAnimations();
    }

    private void setUpAnimations()
    {
        // The duration is in milliseconds, as setDuration expects. It is shared by all four
        // animators so X and Y move together.
        int duration =    getResources().getInteger(R.integer.button_scale_duration);

        // Explicit start and end values mean a press during a running release restarts from 1.0,
        // not from the current scale.
        animScaleXDown = ObjectAnimator.ofFloat(this, "scaleX", DEFAULT_SCALE, PRESSED_SCALE);
        animScaleXDown.setDuration(duration);

        animScaleYDown = ObjectAnimator.ofFloat(this, "scaleY", DEFAULT_SCALE, PRESSED_SCALE);
        animScaleYDown.setDuration(duration);

        animScaleXUp = ObjectAnimator.ofFloat(this, "scaleX", PRESSED_SCALE, DEFAULT_SCALE);
        animScaleXUp.setDuration(duration);


        animScaleYUp = ObjectAnimator.ofFloat(this, "scaleY", PRESSED_SCALE, DEFAULT_SCALE);
        animScaleYUp.setDuration(duration);

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only DOWN, UP and CANCEL start animators; other actions such as MOVE are
                // ignored.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    animScaleXDown.start();
                    animScaleYDown.start();
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    animScaleXUp.start();
                    animScaleYUp.start();
                }

                // Not consuming the event leaves pressed state and click listeners to
                // ImageButton's own handling.
                return false;
            }
        });
    }
}
