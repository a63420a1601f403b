/*
 * Connects the fragment's six view fields to views in its inflated layout and releases them again.
 * bind finds each id with findRequiredView and casts the view to the field's declared type, so an
 * absent id or a view of another type fails on the named field. unbind nulls the same six fields.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.RotationProgressView;
import com.taldarex.captu.FaceCaptureView;

public class FaceCaptureFragment$$ViewBinder<T extends FaceCaptureFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of calls finds a required view by id, then casts it; the quoted text names the
     * field in the finder's error message.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.faceCaptureView, "field 'faceCaptureView'");
        target.faceCaptureView = finder.<FaceCaptureView>castView(view, R.id.faceCaptureView, "field 'faceCaptureView'");
        view = finder.findRequiredView(source, R.id.faceOutline, "field 'faceOutline'");
        target.faceOutline = finder.<ImageView>castView(view, R.id.faceOutline, "field 'faceOutline'");
        view = finder.findRequiredView(source, R.id.faceOutlineProgress, "field 'faceOutlineProgress'");
        target.faceOutlineProgress = finder.<ImageView>castView(view, R.id.faceOutlineProgress, "field 'faceOutlineProgress'");
        view = finder.findRequiredView(source, R.id.instructionText, "field 'instructionText'");
        target.instructionText = finder.<TextView>castView(view, R.id.instructionText, "field 'instructionText'");
        view = finder.findRequiredView(source, R.id.arrow, "field 'arrowView'");
        target.arrowView = finder.<ImageView>castView(view, R.id.arrow, "field 'arrowView'");
        view = finder.findRequiredView(source, R.id.rotationProgress, "field 'rotationProgressView'");
        target.rotationProgressView = finder.<RotationProgressView>castView(view, R.id.rotationProgress, "field 'rotationProgressView'");
    }

    /**
     * Nulls every field set in bind, so the fragment's null checks (showUI, resetFaceRect,
     * setFaceOutlineVisibility) treat the views as gone.
     */
    @Override public void unbind(T target) {
        target.faceCaptureView = null;
        target.faceOutline = null;
        target.faceOutlineProgress = null;
        target.instructionText = null;
        target.arrowView = null;
        target.rotationProgressView = null;
    }
}
