/*
 * Wires the general customization layout to GeneralAppearanceCustomizeFragment. After the base
 * injector binds the asset picker, it binds the hair, body and facial hair buttons to fields and
 * routes their clicks, plus cancel and save, to the fragment's handlers. reset clears the base
 * field and the three button fields.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

public class GeneralAppearanceCustomizeFragment$$ViewInjector<T extends GeneralAppearanceCustomizeFragment> extends AppearanceCustomizeFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The base binding runs first, so assetPickerView is set before any subclass field.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.hairButton, "field 'hairButton' and method 'onHairButtonPressed'");
    target.hairButton = finder.castView(view, R.id.hairButton, "field 'hairButton'");
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a single tap switches the asset type once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHairButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.bodyButton, "field 'bodyButton' and method 'onBodyButtonPressed'");
    target.bodyButton = finder.castView(view, R.id.bodyButton, "field 'bodyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.facialHairButton, "field 'facialHairButton' and method 'onFacialHairButtonPressed'");
    target.facialHairButton = finder.castView(view, R.id.facialHairButton, "field 'facialHairButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFacialHairButtonPressed();
      }
    });
    // Cancel and save have handlers but no field, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.cancelButton, "method 'onCancelButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.saveButton, "method 'onSaveButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
  }

  @Override public void reset(T target) {
    // Only the fields are nulled; the click listeners are left on the old views.
    super.reset(target);

    target.hairButton = null;
    target.bodyButton = null;
    target.facialHairButton = null;
  }
}
