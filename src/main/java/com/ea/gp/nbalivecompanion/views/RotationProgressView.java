/*
 * Draws a horizontal progress indicator from an outline circle, a filled circle, a faint line
 * between them and a checkmark animation, all built in code. setState picks a direction and moves
 * the filled circle to that direction's start; callers then drive updatePosition with a progress
 * in [-1, 1], which places the filled circle across the width, puts the outline circle at the
 * state's target and stretches the line across the gap. showComplete snaps to the end position,
 * hides the circles and line, plays the checkmark frames once, and starts a background task that
 * polls the drawable and calls back on the main thread when the last frame shows.
 * cancelPendingAnimations stops that task and resets the checkmark.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.utils.LayoutParamsUtil;

/**
 * View to show the progress of a rotation operation.
 */
public class RotationProgressView extends RelativeLayout {

    /**
     * Applied once, after the first layout pass, when the children have real widths.
     */
    private static final State DEFAULT_STATE = State.HIDDEN;
    private static final int LINE_VIEW_HEIGHT_DP = 2;

    /**
     * Each non-hidden state fixes a start and end progress through startPositionForState and
     * endPositionForState.
     */
    public enum State {
        HIDDEN,
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT,
        RIGHT_TO_CENTER,
        LEFT_TO_CENTER
    }

    /**
     * Stays null until the first layout callback calls setState.
     */
    private State currentState;

    private ImageView circleOutlineView;
    private ImageView circleView;
    private View lineView;
    private ImageView checkmarkView;
    /**
     * Set by showComplete and cleared by cancelPendingAnimations.
     */
    private CheckAnimationCompleteTask animationCompleteTask;

    public RotationProgressView(Context context) {
        super(context);
        initialize();
    }

    public RotationProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RotationProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Children are added outline, filled circle, line, checkmark, so later ones draw over earlier
     * ones. Only the two circles get ids, because the line is anchored RIGHT_OF one of them.
     */
    private void initialize() {
        circleOutlineView = new ImageView(getContext());
        circleOutlineView.setId(generateViewId());
        circleOutlineView.setImageResource(R.drawable.circle_outline);
        circleOutlineView.setLayoutParams(createDefaultImageViewParams());
        addView(circleOutlineView);

        circleView = new ImageView(getContext());
        circleView.setId(generateViewId());
        circleView.setImageResource(R.drawable.circle);
        circleView.setLayoutParams(createDefaultImageViewParams());
        addView(circleView);

        lineView = new View(getContext());
        lineView.setBackgroundColor(getResources().getColor(R.color.white));
        lineView.setAlpha(0.3f);
        addView(lineView);

        checkmarkView = new ImageView(getContext());
        checkmarkView.setImageResource(R.drawable.checkmark_animation_list);
        checkmarkView.setLayoutParams(createDefaultImageViewParams());
        checkmarkView.setVisibility(View.INVISIBLE);
        addView(checkmarkView);

        // Widths are zero before layout, so the default state is applied on the first layout; the
        // listener removes itself so later layouts keep the caller's state.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setState(DEFAULT_STATE);
                removeOnLayoutChangeListener(this);
            }
        });
    }

    public State getState() {
        return currentState;
    }

    /**
     * HIDDEN hides the line and both circles but leaves the checkmark alone; any other state moves
     * the filled circle to its start position, and updatePosition may then hide the line again if
     * there is no gap.
     */
    public void setState(State state) {
        currentState = state;
        int visibility = currentState == State.HIDDEN ? View.INVISIBLE : View.VISIBLE;
        lineView.setVisibility(visibility);
        circleView.setVisibility(visibility);
        circleOutlineView.setVisibility(visibility);

        if (currentState != State.HIDDEN) {
            updatePosition(startPositionForState(currentState));
        }
    }

    /**
     * cancel(true) interrupts the polling thread's sleep, which the task treats as cancellation.
     */
    public void cancelPendingAnimations() {
        if (animationCompleteTask != null) {
            animationCompleteTask.cancel(true);
            animationCompleteTask = null;
            resetCheckmarkAnimation();
        }
    }

    private void resetCheckmarkAnimation() {
        // stop animation
        AnimationDrawable drawable = (AnimationDrawable) checkmarkView.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }

        // hack to reset animation
        checkmarkView.setImageResource(0);
        checkmarkView.setImageResource(R.drawable.checkmark_animation_list);

        // set state
        checkmarkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Steps run in order: move circles to the end position, centre the checkmark over the outline
     * circle, hide the other views, restart the checkmark from its first frame, then poll for its
     * last frame.
     */
    public void showComplete(final Runnable onCompleteRunnable) {
        // update to final position
        if (currentState != State.HIDDEN) {
            updatePosition(endPositionForState(currentState));
        }

        // position checkmark above outline circle
        RelativeLayout.LayoutParams outlineViewParams = (RelativeLayout.LayoutParams)
                circleOutlineView.getLayoutParams();
        // For example, an outline margin of 20, outline width 40 and checkmark width 60 give 20 +
        // 20 - 30 = 10, so both centres line up.
        int checkmarkLeftMargin = outlineViewParams.leftMargin +
                circleOutlineView.getWidth() / 2 -
                checkmarkView.getWidth() / 2;
        setViewLeftMargin(checkmarkView, checkmarkLeftMargin);

        // hide the other views
        setState(State.HIDDEN);

        // start checkmark animation
        resetCheckmarkAnimation();
        checkmarkView.setVisibility(View.VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) checkmarkView.getDrawable();
        // One-shot makes the animation stop after a single pass instead of looping.
        drawable.start();
        drawable.setOneShot(true);

        // add runnable for when animation is complete
        animationCompleteTask = new CheckAnimationCompleteTask(drawable, new Runnable() {
            @Override
            public void run() {
                checkmarkView.setVisibility(View.INVISIBLE);
                onCompleteRunnable.run();
            }
        });
        animationCompleteTask.execute();
    }

    /**
     * Updates the visual of this view based on progress for the current {@link State}.
     *
     * @param progress Progress as a float from [-1..1]
     */
    public void updatePosition(float progress) {
        int width = getWidth();
        int halfWidth = width / 2;

        // The filled circle's centre moves between half a checkmark width from each edge. With
        // width 400, checkmark 60 and circle 40: progress -1 gives -170 + 180 = 10, progress 0
        // gives 180, progress 1 gives 350.
        int filledCircleLeftMargin = (int) (progress * (halfWidth - checkmarkView.getWidth() / 2)) +
                halfWidth - circleView.getWidth() / 2;
        setViewLeftMargin(circleView, filledCircleLeftMargin);

        int emptyCircleLeftMargin;
        View leftTargetView;

        switch (currentState) {
            case RIGHT_TO_LEFT:
                leftTargetView = circleOutlineView;
                // Places the outline circle where the filled circle sits at progress -1; with the
                // numbers above, 30 - 20 = 10.
                emptyCircleLeftMargin = checkmarkView.getWidth() / 2 -
                        circleOutlineView.getWidth() / 2;
                break;

            case LEFT_TO_RIGHT:
                leftTargetView = circleView;
                // Places the outline circle where the filled circle sits at progress 1: 400 - 30 -
                // 20 = 350.
                emptyCircleLeftMargin = width -
                        checkmarkView.getWidth() / 2 -
                        circleOutlineView.getWidth() / 2;
                break;

            case LEFT_TO_CENTER: // fallthrough
            case RIGHT_TO_CENTER:
                // The line hangs off whichever circle is on the left: for RIGHT_TO_CENTER the
                // filled circle starts on the right, so the outline circle is the left one.
                leftTargetView = currentState.equals(State.RIGHT_TO_CENTER)
                        ? circleOutlineView : circleView;
                // The outline circle sits centred in the middle, where progress 0 puts the
                // filled circle.
                emptyCircleLeftMargin = halfWidth - circleOutlineView.getWidth() / 2;
                break;

            default:
                // HIDDEN has no anchor, so the outline goes to margin 0 and the line is hidden
                // below.
                leftTargetView = null;
                emptyCircleLeftMargin = 0;
        }

        setViewLeftMargin(circleOutlineView, emptyCircleLeftMargin);

        // draw line view between left and right target views
        int lineViewWidth;
        // Width is the gap from the left circle's right edge to the right circle's left edge. For
        // RIGHT_TO_LEFT at progress 0: 180 - (10 + 40) = 130.
        if (leftTargetView == circleOutlineView) {
            lineViewWidth = filledCircleLeftMargin -
                    (emptyCircleLeftMargin + circleOutlineView.getWidth());
        } else {
            lineViewWidth = emptyCircleLeftMargin -
                    (filledCircleLeftMargin + circleView.getWidth());
        }

        // A zero or negative width means the circles touch or overlap, so no line is shown.
        if (lineViewWidth > 0 && leftTargetView != null) {
            lineView.setVisibility(View.VISIBLE);

            // Converts 2 dp to pixels using the display density. For example, a density of 2
            // gives 4 px.
            int lineViewHeight = Math.round(
                    getContext().getResources().getDisplayMetrics().density * LINE_VIEW_HEIGHT_DP);
            // Fresh params each call carry the new width along with the vertical centring and the
            // anchor.
            RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(
                    lineViewWidth, lineViewHeight);
            lineViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            lineViewParams.addRule(RelativeLayout.RIGHT_OF, leftTargetView.getId());
            lineView.setLayoutParams(lineViewParams);
        } else {
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the left margin changes; setting the params back makes the view request a new layout.
     */
    private void setViewLeftMargin(View view, int leftMargin) {
        RelativeLayout.LayoutParams params = LayoutParamsUtil.cloneParams(
                (RelativeLayout.LayoutParams) view.getLayoutParams());
        params.setMargins(leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        view.setLayoutParams(params);
    }

    /**
     * WRAP_CONTENT lets each image take the size of its drawable.
     */
    private RelativeLayout.LayoutParams createDefaultImageViewParams() {
        // center vertical, default width/height
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    private static float startPositionForState(State state) {
        // the start position is right (1) for right-to-center transitions,
        // left (-1) for left-to-center transitions,
        // or the center (0) for all other states
        float startPosition;

        switch (state) {
            case RIGHT_TO_CENTER:
                startPosition = 1.0f;
                break;

            case LEFT_TO_CENTER:
                startPosition = -1.0f;
                break;

            default:
                startPosition = 0.0f;
        }

        return startPosition;
    }

    private static float endPositionForState(State state) {
        // the end position is always either the center (0) for
        // right-to-center and left-to-center transitions,
        // right (1) for left-to-right transitions,
        // or left (-1) for right-to-left transitions
        float endPosition;

        switch (state) {
            case RIGHT_TO_LEFT:
                endPosition = -1.0f;
                break;

            case LEFT_TO_RIGHT:
                endPosition = 1.0f;
                break;

            default:
                endPosition = 0.0f;
        }

        return endPosition;
    }

    /**
     * Polls every 150 ms on a background thread and hands completion to the main thread through
     * publishProgress.
     */
    private static class CheckAnimationCompleteTask extends AsyncTask<Void, Boolean, Void> {

        private static final long TIME_BETWEEN_CHECKS = 150L;

        private final AnimationDrawable drawable;
        private final Runnable onCompleteRunnable;

        /**
         * Ends the polling loop once cancelled, stopped or on the last frame.
         */
        private boolean animationComplete;

        public CheckAnimationCompleteTask(AnimationDrawable drawable, Runnable onCompleteRunnable) {
            this.drawable = drawable;
            this.onCompleteRunnable = onCompleteRunnable;
            animationComplete = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (!animationComplete) {
                Log.i("CAnimationCompleteTask", "doInBackground: " + Math.random());

                // Exits without a callback if the task was cancelled or the drawable is no longer
                // running.
                if (isCancelled() || !drawable.isRunning()) {
                    animationComplete = true;
                    break;
                }

                int lastFrameNumber = drawable.getNumberOfFrames() - 1;
                // Compares the current frame against the last frame by identity.
                if (drawable.getCurrent() == drawable.getFrame(lastFrameNumber)) {
                    publishProgress(true);
                    animationComplete = true;
                }

                try {
                    Thread.sleep(TIME_BETWEEN_CHECKS);
                } catch (InterruptedException e) {
                    // An interrupt, such as the one cancel(true) sends, is treated as
                    // cancellation.
                    cancel(true);
                    break;
                }
            }

            Log.i("CAnimationCompleteTask", "doInBackground COMPLETE!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // Runs on the main thread, so the callback may touch views.
            boolean animationComplete = values[0];
            if (animationComplete) {
                onCompleteRunnable.run();
                cancel(true);
            }
        }
    }
}
