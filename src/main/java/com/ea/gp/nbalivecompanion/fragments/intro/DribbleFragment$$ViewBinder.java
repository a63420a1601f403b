/*
 * Binds the dribbleLoader image view of a DribbleFragment from its inflated layout, failing
 * through the finder if that view is missing, and sets the field back to null on unbind.
 */
package com.ea.gp.nbalivecompanion.fragments.intro;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

public class DribbleFragment$$ViewBinder<T extends DribbleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dribbleLoader, "field 'dribbleLoader'");
    target.dribbleLoader = finder.castView(view, R.id.dribbleLoader, "field 'dribbleLoader'");
  }

  @Override public void unbind(T target) {
    target.dribbleLoader = null;
  }
}
