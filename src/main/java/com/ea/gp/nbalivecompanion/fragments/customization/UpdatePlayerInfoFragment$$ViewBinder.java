/*
 * Connects UpdatePlayerInfoFragment to its inflated layout. bind finds three text fields, six
 * spinners and the check button by id and stores each one in the fragment. It routes item
 * selections on the country and state spinners, and clicks on the check button, to the fragment's
 * handlers. unbind sets all ten fields back to null.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ea.gp.nbalivecompanion.R;

// Generated code from Butter Knife. Do not modify!
public class UpdatePlayerInfoFragment$$ViewBinder<T extends UpdatePlayerInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if an id is missing from the layout, so every one of these views
    // must be present.
    view = finder.findRequiredView(source, R.id.firstNameField, "field 'firstNameField'");
    target.firstNameField = finder.castView(view, R.id.firstNameField, "field 'firstNameField'");
    view = finder.findRequiredView(source, R.id.lastNameField, "field 'lastNameField'");
    target.lastNameField = finder.castView(view, R.id.lastNameField, "field 'lastNameField'");
    view = finder.findRequiredView(source, R.id.jerseyNumberField, "field 'jerseyNumber'");
    target.jerseyNumber = finder.castView(view, R.id.jerseyNumberField, "field 'jerseyNumber'");
    // The country spinner is both stored and listened to; choosing a country makes the fragment
    // reload its state and city lists.
    view = finder.findRequiredView(source, R.id.countrySpinner, "field 'countrySpinner' and method 'onCountrySelected'");
    target.countrySpinner = finder.castView(view, R.id.countrySpinner, "field 'countrySpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // All four arguments are passed through unchanged, although the fragment's handler reads
        // the spinner's selection itself.
        target.onCountrySelected(p0, p1, p2, p3);
      }

      // Nothing happens when the selection is cleared; the state and city lists keep their last
      // contents.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
        
      }
    });
    // Choosing a state makes the fragment reload only the city list.
    view = finder.findRequiredView(source, R.id.stateSpinner, "field 'stateSpinner' and method 'onStateSelected'");
    target.stateSpinner = finder.castView(view, R.id.stateSpinner, "field 'stateSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onStateSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
        
      }
    });
    // The city, school, handedness and team spinners are only stored; selecting in them runs no
    // code until the check button is pressed.
    view = finder.findRequiredView(source, R.id.citySpinner, "field 'citySpinner'");
    target.citySpinner = finder.castView(view, R.id.citySpinner, "field 'citySpinner'");
    view = finder.findRequiredView(source, R.id.schoolSpinner, "field 'schoolSpinner'");
    target.schoolSpinner = finder.castView(view, R.id.schoolSpinner, "field 'schoolSpinner'");
    view = finder.findRequiredView(source, R.id.handednessSpinner, "field 'handednessSpinner'");
    target.handednessSpinner = finder.castView(view, R.id.handednessSpinner, "field 'handednessSpinner'");
    view = finder.findRequiredView(source, R.id.teamSpinner, "field 'teamSpinner'");
    target.teamSpinner = finder.castView(view, R.id.teamSpinner, "field 'teamSpinner'");
    view = finder.findRequiredView(source, R.id.checkButton, "field 'checkButton' and method 'onCheckButtonClicked'");
    target.checkButton = finder.castView(view, R.id.checkButton, "field 'checkButton'");
    // Debounced, so a quick double tap does not report the player twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckButtonClicked();
      }
    });
  }

  /**
   * The listeners stay on the views; only the references held by the fragment are dropped.
   */
  @Override public void unbind(T target) {
    target.firstNameField = null;
    target.lastNameField = null;
    target.jerseyNumber = null;
    target.countrySpinner = null;
    target.stateSpinner = null;
    target.citySpinner = null;
    target.schoolSpinner = null;
    target.handednessSpinner = null;
    target.teamSpinner = null;
    target.checkButton = null;
  }
}
