/*
 * Binds the wait-time text view of FaceCaptureUploadingFragment: bind finds it by id and assigns
 * it to waitTimeField, failing if the layout lacks it, and unbind clears the field.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.view.View;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

public class FaceCaptureUploadingFragment$$ViewBinder<T extends FaceCaptureUploadingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.waitTimeText, "field 'waitTimeField'");
    target.waitTimeField = finder.castView(view, R.id.waitTimeText, "field 'waitTimeField'");
  }

  @Override
  public void unbind(T target) {
    target.waitTimeField = null;
  }
}
