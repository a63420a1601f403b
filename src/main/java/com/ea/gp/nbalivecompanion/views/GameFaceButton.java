/*
 * Builds the press feedback for a text button once per construction: init first applies an
 * optional asset font and reads the mode, then setUpAnimations creates six property animators of
 * one resource-defined duration and installs a touch listener. The listener starts the view-shrink
 * pair or the text-shrink animator on press and the matching restore animator on release or
 * cancel. The order inside init matters, because the text animators capture the text size current
 * when they are built. The listener returns false, so the button's own touch and click handling
 * still runs.
 */
package com.ea.gp.nbalivecompanion.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ea.gp.nbalivecompanion.R;

/**
 * Button that shrinks on touch-down and restores on touch-up or cancel, either the whole view or
 * only its text, as chosen by the "animation" attribute. An optional font is loaded from assets.
 */
public class GameFaceButton extends AppCompatButton {

    public GameFaceButton(Context context)
    {
        super(context);
        init(null);
    }

    public GameFaceButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public GameFaceButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    private static final String TEXT = "text";
    private static final String ALL = "all";
    private static final float DEFAULT_SCALE    = 1.0f;
    private static final float PRESSED_SCALE = .90f;
    private static final float PRESSED_FONT_SIZE_PERCENT = .84f;


    private String animation;

    private ObjectAnimator animScaleTextDown = null;
    private ObjectAnimator animScaleTextUp = null;

    private ObjectAnimator animScaleXDown = null;
    private ObjectAnimator animScaleYDown = null;

    private ObjectAnimator animScaleXUp = null;
    private ObjectAnimator animScaleYUp = null;

    /**
     * The mode defaults to ALL only for the one-argument constructor. When attributes are passed,
     * it is replaced by the "animation" attribute, which getString returns as null if absent, and
     * null selects text scaling in the listener.
     */
    private void init(AttributeSet attrs)
    {
        animation = ALL;

        if(attrs != null)
        {
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.GameFaceButton);
            String fontFace = ta.getString(R.styleable.GameFaceButton_fontFace);
            animation = ta.getString(R.styleable.GameFaceButton_animation);

            if(fontFace != null)
            {
                // fontFace names a file under the assets "fonts/" folder; Typeface.createFromAsset
                // throws if that asset cannot be opened.
                String font = "fonts/" + fontFace;
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), font);
                this.setTypeface(tf);
            }
            // Recycled only after both strings are read; the TypedArray must not be touched
            // afterwards.
            ta.recycle();
        }

        setUpAnimations();
    }

    private void setUpAnimations()
    {
        // text size in scaled pixels
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm =(WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // getTextSize returns pixels, but the "textSize" property animated below goes through
        // setTextSize(float), which takes scaled pixels, so the value is divided by scaledDensity.
        // For example, 42 px at scaledDensity 3 gives 14 sp, and the pressed size is 14 * 0.84 =
        // 11.76 sp.
        float textSize = this.getTextSize()/metrics.scaledDensity;
        float smallSize = textSize * PRESSED_FONT_SIZE_PERCENT;


        // One duration in milliseconds drives all six animators, so the X and Y pairs stay in
        // step.
        int duration =    getResources().getInteger(R.integer.button_scale_duration);

        // Start and end sizes are fixed here, so a later setTextSize is not seen and every release
        // returns to the size captured at construction.
        animScaleTextDown = ObjectAnimator.ofFloat(this, "textSize", textSize, smallSize );
        animScaleTextDown.setDuration(duration);
        animScaleTextUp = ObjectAnimator.ofFloat(this, "textSize", smallSize, textSize);
        animScaleTextUp.setDuration(duration);


        // Each animator has explicit start and end values, so a press during a running release
        // jumps to 1.0 before shrinking instead of continuing from the current scale.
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
                // Only DOWN, UP and CANCEL start animators; MOVE and other actions leave any
                // running animation alone.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Only the exact string ALL scales the whole view; null and every other value
                    // fall to text scaling.
                    if(animation != null && animation.equals(ALL))
                    {
                        animScaleXDown.start();
                        animScaleYDown.start();
                    }
                    else // if its just text currently
                    {
                        animScaleTextDown.start();
                    }

                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    if(animation != null && animation.equals(ALL))
                    {
                        animScaleXUp.start();
                        animScaleYUp.start();
                    }
                    else // if its just text currently
                    {
                        animScaleTextUp.start();
                    }

                }
                // Not consuming the event lets the button still get its pressed state and click
                // callbacks.
                return false;
            }
        });

    }
}
