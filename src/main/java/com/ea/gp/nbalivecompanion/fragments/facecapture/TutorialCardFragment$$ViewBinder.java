package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.StyledButton;

/**
 * All three views are required; findRequiredView throws if the layout lacks any of them.
 */
public class TutorialCardFragment$$ViewBinder<T extends TutorialCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tutorial_image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.tutorial_image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.tutorial_caption, "field 'captionView'");
    target.captionView = (TextView) finder.castView(view, R.id.tutorial_caption, "field 'captionView'");
    view = (View) finder.findRequiredView(source, R.id.button, "field 'styledButton' and method 'handleButtonClick'");
    target.styledButton = (StyledButton) finder.castView(view, R.id.button, "field 'styledButton'");
    // The debouncing listener ignores further clicks until its posted re-enable runs on the main
    // thread, so a double tap calls handleButtonClick once.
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
