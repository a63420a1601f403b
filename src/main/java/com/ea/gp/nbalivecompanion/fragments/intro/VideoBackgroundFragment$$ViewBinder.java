/*
 * Extends the parent video binder: the inherited fields are bound and unbound first through super,
 * then the required darkener image is added. If the darkener is absent, binding fails through the
 * finder.
 */
package com.ea.gp.nbalivecompanion.fragments.intro;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.VideoFragment$$ViewBinder;

public class VideoBackgroundFragment$$ViewBinder<T extends VideoBackgroundFragment> extends VideoFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.darkener, "field 'darkener'");
    target.darkener = finder.castView(view, R.id.darkener, "field 'darkener'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.darkener = null;
  }
}
