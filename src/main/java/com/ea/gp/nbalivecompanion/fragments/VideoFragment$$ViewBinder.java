/*
 * Sets VideoFragment's textureView field to the view with id textureView when ButterKnife binds,
 * throwing if the layout lacks it, and nulls the field on unbind.
 */
package com.ea.gp.nbalivecompanion.fragments;

import android.view.TextureView;
import android.view.View;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textureView, "field 'textureView'");
    target.textureView = finder.castView(view, R.id.textureView, "field 'textureView'");
  }

  @Override public void unbind(T target) {
    target.textureView = null;
  }
}
