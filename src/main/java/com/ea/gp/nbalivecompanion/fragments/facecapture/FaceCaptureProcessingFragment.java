/*
 * Shows a static processing screen: newInstance takes no arguments and onCreateView only inflates
 * the layout, so the fragment has no state, listeners or lifecycle work of its own.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;

public class FaceCaptureProcessingFragment extends BaseFragment {
    public static FaceCaptureProcessingFragment newInstance() {
        return new FaceCaptureProcessingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_capture_processing, container, false);
    }
}
