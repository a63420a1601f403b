/*
 * bind runs each time the menu view is created: it finds each required view by id in source, keeps
 * three of them in MenuFragment's fields, and attaches four debounced click handlers and one plain
 * touch handler that all call back into target. The view variable is reused for every lookup, so
 * each listener goes onto the view found just before it. videoLink is both a stored field and a
 * click target. unbind undoes only the field assignments.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

/**
 * Wires MenuFragment's annotated fields and click/touch handlers to views found in source. The
 * quoted descriptions name the field or method in the error raised when a view is missing.
 */
public class MenuFragment$$ViewBinder<T extends MenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id here must exist in the inflated layout, or binding fails at this point.
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImageView'");
    target.userImageView = finder.castView(view, R.id.userImage, "field 'userImageView'");
    view = finder.findRequiredView(source, R.id.username, "field 'usernameField'");
    target.usernameField = finder.castView(view, R.id.username, "field 'usernameField'");
    // The description names both the field and the method because this one view serves both.
    view = finder.findRequiredView(source, R.id.videoLink, "field 'videoLink' and method 'handleVideoClick'");
    target.videoLink = finder.castView(view, R.id.videoLink, "field 'videoLink'");
    // DebouncingOnClickListener drops further clicks until the UI thread has run again. A fast
    // double tap therefore opens one browser page, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleVideoClick();
        }
      });
    // The logout, forums and feedback views are not kept in fields; they are reached only through
    // their listeners.
    view = finder.findRequiredView(source, R.id.logoutButton, "method 'handleLogoutButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Only the logout handler receives the clicked view; the other handlers take no
          // arguments.
          target.handleLogoutButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.forumsLink, "method 'handleForumsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleForumsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.feedbackLink, "method 'handleFeedbackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleFeedbackClick();
        }
      });
    // A plain touch listener with no debouncing. The handler's boolean return decides whether the
    // event is consumed.
    view = finder.findRequiredView(source, R.id.menuDrawer, "method 'handleMenuTouch'");
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          android.view.View p0,
          android.view.MotionEvent p1
        ) {
          return target.handleMenuTouch(p0, p1);
        }
      });
  }

  /**
   * Only the fields are cleared. Click and touch listeners stay on the views and still reference
   * target.
   */
  @Override public void unbind(T target) {
    target.userImageView = null;
    target.usernameField = null;
    target.videoLink = null;
  }
}
