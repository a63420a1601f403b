/*
 * Looks up ErrorDialogFragment's five views by id, stores them in its fields and routes clicks on
 * the call-to-action and okay buttons to the fragment's handlers; unbind nulls the same five
 * fields. findRequiredView throws when an id is missing from the source, so the dialog layout must
 * contain all five views.
 */
package com.ea.gp.nbalivecompanion.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

public class ErrorDialogFragment$$ViewBinder<T extends com.ea.gp.nbalivecompanion.fragments.dialog.ErrorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.errorIcon, "field 'errorIconImageView'");
    target.errorIconImageView = finder.castView(view, R.id.errorIcon, "field 'errorIconImageView'");
    view = finder.findRequiredView(source, R.id.errorTitle, "field 'errorTitleField'");
    target.errorTitleField = finder.castView(view, R.id.errorTitle, "field 'errorTitleField'");
    view = finder.findRequiredView(source, R.id.errorMessage, "field 'errorMessageField'");
    target.errorMessageField = finder.castView(view, R.id.errorMessage, "field 'errorMessageField'");
    view = finder.findRequiredView(source, R.id.callToActionButton, "field 'callToActionButton' and method 'onCallToActionButtonClick'");
    target.callToActionButton = finder.castView(view, R.id.callToActionButton, "field 'callToActionButton'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCallToActionButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.okayButton, "field 'okayButton' and method 'onOkayButtonClick'");
    target.okayButton = finder.castView(view, R.id.okayButton, "field 'okayButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkayButtonClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.errorIconImageView = null;
    target.errorTitleField = null;
    target.errorMessageField = null;
    target.callToActionButton = null;
    target.okayButton = null;
  }
}
