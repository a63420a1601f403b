/*
 * Binds TutorialCardFragment's image, caption and button views by id, failing if any of them is
 * missing from the layout. Button clicks go to handleButtonClick through a debouncing listener,
 * which drops repeat clicks that arrive before it re-enables itself. unbind clears the three view
 * fields but leaves the click listener on the view.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

public class TutorialCardFragment$$ViewBinder<T extends TutorialCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.tutorial_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.tutorial_caption, "field 'captionView'");
    target.captionView = finder.castView(view, R.id.tutorial_caption, "field 'captionView'");
    view = finder.findRequiredView(source, R.id.button, "field 'styledButton' and method 'handleButtonClick'");
    target.styledButton = finder.castView(view, R.id.button, "field 'styledButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.imageView = null;
    target.captionView = null;
    target.styledButton = null;
  }
}
