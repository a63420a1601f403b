/*
 * Sets PagerFragment's viewPager and pagerDotHolder fields to the views with matching ids when
 * ButterKnife binds, and clears both fields on unbind.
 */
package com.ea.gp.nbalivecompanion.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

public class PagerFragment$$ViewBinder<T extends PagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, so the layout must contain both views.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.pagerDotHolder, "field 'pagerDotHolder'");
    target.pagerDotHolder = finder.castView(view, R.id.pagerDotHolder, "field 'pagerDotHolder'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the fragment's references to the views once unbound.
    target.viewPager = null;
    target.pagerDotHolder = null;
  }
}
