/*
 * Shows the uploading screen and, once told the median wait, fades in an estimated wait text. The
 * text view is bound with ButterKnife in onCreateView and unbound in onDestroy, so
 * setMedianWaitTime only works between those two calls.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;
import com.ea.gp.nbalivecompanion.utils.SimpleAnimationListener;

public class FaceCaptureUploadingFragment extends BaseFragment {
    @Bind(R.id.waitTimeText)
    protected TextView waitTimeField;

    public static FaceCaptureUploadingFragment newInstance() {
        return new FaceCaptureUploadingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_capture_uploading, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Divides the wait by 60, rounds down, and never shows less than 2. For example, 300 gives 5,
     * while 90 gives 1, which is raised to 2. The result replaces the {time} placeholder in the
     * string resource.
     */
    public void setMedianWaitTime(long medianWait) {
        String timeText = getResources().getString(R.string.uploading_scan_wait_time)
                .replace("{time}", String.valueOf(Math.max((long)Math.floor(medianWait / 60.0), 2L)));
        waitTimeField.setText(timeText);

        // The text is hidden first and made visible only when the animation starts, so it does not
        // show during the one-second start offset.
        waitTimeField.setVisibility(View.INVISIBLE);
        Animation waitTimeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        waitTimeAnim.setStartOffset(1000);

        waitTimeAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                waitTimeField.setVisibility(View.VISIBLE);
            }
        });

        waitTimeField.startAnimation(waitTimeAnim);
    }
}
