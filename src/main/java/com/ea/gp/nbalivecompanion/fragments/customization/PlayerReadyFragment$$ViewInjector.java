/*
 * Binds the five views of a PlayerReadyFragment layout into the fragment's fields and wires the
 * rescan and customize buttons to its click handlers, then clears those fields again on reset.
 * inject looks up each view by id through the Finder, casts it to the field's type and stores it
 * on the target.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

public class PlayerReadyFragment$$ViewInjector<T extends com.ea.gp.nbalivecompanion.fragments.customization.PlayerReadyFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and, where present, the handler method, so an error
    // about a missing view says which binding needs it.
    view = finder.findRequiredView(source, R.id.paperDoll, "field 'paperDoll'");
    target.paperDoll = finder.castView(view, R.id.paperDoll, "field 'paperDoll'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.rescanButton, "field 'rescanButton' and method 'onRescanClicked'");
    target.rescanButton = finder.castView(view, R.id.rescanButton, "field 'rescanButton'");
    // The listener goes on the same view just stored in rescanButton; target is final so the
    // anonymous listener can capture it, and doClick only forwards to the fragment.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRescanClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.renderAssetProgressBar, "field 'renderAssetProgressBar'");
    target.renderAssetProgressBar = finder.castView(view, R.id.renderAssetProgressBar, "field 'renderAssetProgressBar'");
    view = finder.findRequiredView(source, R.id.customizeButton, "field 'customizeButton' and method 'onCustomizeClicked'");
    target.customizeButton = finder.castView(view, R.id.customizeButton, "field 'customizeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCustomizeClicked();
        }
      });
  }

  /**
   * Only the five fields are nulled here; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.paperDoll = null;
    target.progressBar = null;
    target.rescanButton = null;
    target.renderAssetProgressBar = null;
    target.customizeButton = null;
  }
}
