/*
 * ButterKnife's bind fills header, count and days from source once the fragment's view exists and
 * attaches one debounced click handler to watchButton; unbind clears the fields again.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

/**
 * Binds header, count and days by id and hooks watchButton to handleWatchClick. A missing required
 * view makes bind fail.
 */
public class CountdownCardFragment$$ViewBinder<T extends com.ea.gp.nbalivecompanion.fragments.hub.CountdownCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, and castView fails
    // with it when the view's type does not fit the field.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.days, "field 'days'");
    target.days = finder.castView(view, R.id.days, "field 'days'");
    view = finder.findRequiredView(source, R.id.watchButton, "method 'handleWatchClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.handleWatchClick();
        }
      });
  }

  /**
   * watchButton has no field, so only the three text views are cleared.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.count = null;
    target.days = null;
  }
}
