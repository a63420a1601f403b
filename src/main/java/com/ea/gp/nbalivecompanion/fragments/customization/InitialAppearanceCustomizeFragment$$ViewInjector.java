/*
 * Wires the step-by-step layout to InitialAppearanceCustomizeFragment. On top of the base picker
 * binding, it binds the progress bar, the asset type label and the previous arrow and text, and
 * routes both previous and both next controls to their handlers. reset clears the base field and
 * the four bound fields.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

public class InitialAppearanceCustomizeFragment$$ViewInjector<T extends InitialAppearanceCustomizeFragment> extends AppearanceCustomizeFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The progress bar and label have no click handler and are only set by the fragment.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.assetTypeText, "field 'tvAssetType'");
    target.tvAssetType = finder.castView(view, R.id.assetTypeText, "field 'tvAssetType'");
    // The previous controls are kept as fields so the fragment can hide them when the edit step is
    // shown.
    view = finder.findRequiredView(source, R.id.prevArrow, "field 'prevArrow' and method 'prevArrowPressed'");
    target.prevArrow = finder.castView(view, R.id.prevArrow, "field 'prevArrow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.prevArrowPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.prevText, "field 'prevText' and method 'prevTextPressed'");
    target.prevText = finder.castView(view, R.id.prevText, "field 'prevText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.prevTextPressed();
      }
    });
    // The next controls get handlers only; the fragment never touches them directly.
    view = finder.findRequiredView(source, R.id.nextText, "method 'nextTextPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextTextPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.nextArrow, "method 'nextArrowPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextArrowPressed();
      }
    });
  }

  @Override public void reset(T target) {
    // nextText and nextArrow have no fields, so only four fields are cleared here besides the base
    // one.
    super.reset(target);

    target.progressBar = null;
    target.tvAssetType = null;
    target.prevArrow = null;
    target.prevText = null;
  }
}
