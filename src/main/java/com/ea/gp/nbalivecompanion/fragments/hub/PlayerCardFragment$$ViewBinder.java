/*
 * Copies views from the inflated layout into the fragment's fields and attaches the two button
 * click handlers; unbind() reverses the field assignments. bind() looks each id up through the
 * Finder and casts it to the field's declared type. unbind() is meant for the same target
 * afterwards. The local view variable is reused for every lookup, so each listener lands on the
 * view found just before it.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

/**
 * Wires PlayerCardFragment's nine annotated views and the share and edit click handlers. Every id
 * is required, so a layout missing one fails at binding with the quoted field name.
 */
public class PlayerCardFragment$$ViewBinder<T extends PlayerCardFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever the Finder searches. A missing id or a view of the wrong type stops binding
   * at that point, so fields listed later stay unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.firstName, "field 'firstNameField'");
    target.firstNameField = finder.castView(view, R.id.firstName, "field 'firstNameField'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'lastNameField'");
    target.lastNameField = finder.castView(view, R.id.lastName, "field 'lastNameField'");
    view = finder.findRequiredView(source, R.id.playerSpinner, "field 'playerSpinnerView'");
    target.playerSpinnerView = finder.castView(view, R.id.playerSpinner, "field 'playerSpinnerView'");
    view = finder.findRequiredView(source, R.id.playerAvatar, "field 'playerAvatar'");
    target.playerAvatar = finder.castView(view, R.id.playerAvatar, "field 'playerAvatar'");
    view = finder.findRequiredView(source, R.id.paperDoll, "field 'paperDoll'");
    target.paperDoll = finder.castView(view, R.id.paperDoll, "field 'paperDoll'");
    view = finder.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'handleShareClick'");
    target.shareButton = finder.castView(view, R.id.shareButton, "field 'shareButton'");
    // Debounced: taps arriving before the UI thread runs again are dropped. A quick double tap
    // therefore triggers the host's share or edit action only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // p0 is the clicked view and is not passed on, because handleShareClick takes no argument.
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleShareClick();
        }
      });
    // view is reassigned here, so the next listener is set on the edit button rather than on the
    // share button.
    view = finder.findRequiredView(source, R.id.editButton, "field 'editButton' and method 'handleEditClick'");
    target.editButton = finder.castView(view, R.id.editButton, "field 'editButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleEditClick();
        }
      });
    view = finder.findRequiredView(source, R.id.shareLabel, "field 'shareLabel'");
    target.shareLabel = finder.castView(view, R.id.shareLabel, "field 'shareLabel'");
    view = finder.findRequiredView(source, R.id.editLabel, "field 'editLabel'");
    target.editLabel = finder.castView(view, R.id.editLabel, "field 'editLabel'");
  }

  /**
   * All nine fields become null, so fragment callbacks that run after this find no views. The
   * click listeners remain on the views and still reference target.
   */
  @Override public void unbind(T target) {
    target.firstNameField = null;
    target.lastNameField = null;
    target.playerSpinnerView = null;
    target.playerAvatar = null;
    target.paperDoll = null;
    target.shareButton = null;
    target.editButton = null;
    target.shareLabel = null;
    target.editLabel = null;
  }
}
