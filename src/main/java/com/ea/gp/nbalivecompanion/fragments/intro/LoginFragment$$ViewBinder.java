/*
 * Binds the login WebView of a LoginFragment from its inflated layout, failing through the finder
 * if the view is absent, and clears the field on unbind.
 */
package com.ea.gp.nbalivecompanion.fragments.intro;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
