/*
 * Binds the assetPickerView field of an AppearanceCustomizeFragment from its inflated layout on
 * inject and clears it on reset; the subclass injectors extend this class and call it first.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.view.View;

import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

public class AppearanceCustomizeFragment$$ViewInjector<T extends AppearanceCustomizeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.assetPickerView, "field 'assetPickerView'");
    target.assetPickerView = finder.castView(view, R.id.assetPickerView, "field 'assetPickerView'");
  }

  @Override public void reset(T target) {
    target.assetPickerView = null;
  }
}
