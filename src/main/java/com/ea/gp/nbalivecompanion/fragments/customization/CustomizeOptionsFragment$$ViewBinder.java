/*
 * Connects CustomizeOptionsFragment to its inflated layout: bind finds the head view and two
 * buttons by id, stores the head view in the fragment, and sends button clicks to the fragment's
 * two handlers.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

// Generated code from Butter Knife. Do not modify!
public class CustomizeOptionsFragment$$ViewBinder<T extends CustomizeOptionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, so the layout must contain all
    // three views.
    view = finder.findRequiredView(source, R.id.optionHeadView, "field 'headImageView'");
    target.headImageView = finder.castView(view, R.id.optionHeadView, "field 'headImageView'");
    view = finder.findRequiredView(source, R.id.optionRescanButton, "method 'handleRescanButtonPress'");
    // Debounced, so rapid repeat taps do not each reach the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleRescanButtonPress();
      }
    });
    view = finder.findRequiredView(source, R.id.optionEditInfoButton, "method 'handleEditInfoButtonPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleEditInfoButtonPress();
      }
    });
  }

  /**
   * Only the field is cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.headImageView = null;
  }
}
