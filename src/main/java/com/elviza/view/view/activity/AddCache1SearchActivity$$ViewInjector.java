/*
 * Binds each view of the first add-cache screen to its field on the activity, and wires the three
 * search buttons and the create button to activity methods. inject looks up each view by resource
 * id in source through the finder. If a required view is absent, the finder fails with the given
 * description. Otherwise it casts the view into the target field. reset clears those fields again.
 */
package com.elviza.view.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class AddCache1SearchActivity$$ViewInjector<T extends AddCache1SearchActivity> implements ButterKnife.Injector<T> {
  /**
   * The description strings name the field or method that needed each view, so a missing or
   * mistyped view reports which binding broke.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.addcache_spinner_website, "field 'mServiceSpinner'");
    target.mServiceSpinner = finder.castView(view, R.id.addcache_spinner_website, "field 'mServiceSpinner'");
    view = finder.findRequiredView(source, R.id.addcache_input_city, "field 'mInputCity'");
    target.mInputCity = finder.castView(view, R.id.addcache_input_city, "field 'mInputCity'");
    view = finder.findRequiredView(source, R.id.addcache_input_code, "field 'mInputCode'");
    target.mInputCode = finder.castView(view, R.id.addcache_input_code, "field 'mInputCode'");
    view = finder.findRequiredView(source, R.id.addcache_btn_nearby, "field 'mButtonSearchNearby' and method 'searchNearby'");
    target.mButtonSearchNearby = finder.castView(view, R.id.addcache_btn_nearby, "field 'mButtonSearchNearby'");
    // The listener goes on the looked-up view itself. The debouncing base class filters rapid
    // repeat taps, so a double tap does not start the same search twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.searchNearby();
      }
    });
    view = finder.findRequiredView(source, R.id.addcache_btn_searchcity, "field 'mButtonSearchCity' and method 'searchCity'");
    target.mButtonSearchCity = finder.castView(view, R.id.addcache_btn_searchcity, "field 'mButtonSearchCity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.searchCity();
      }
    });
    view = finder.findRequiredView(source, R.id.addcache_btn_searchcode, "field 'mButtonSearchCode' and method 'searchCode'");
    target.mButtonSearchCode = finder.castView(view, R.id.addcache_btn_searchcode, "field 'mButtonSearchCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.searchCode();
      }
    });
    view = finder.findRequiredView(source, R.id.addcache_tv_currentloc, "field 'mOutputCurrentLocation'");
    target.mOutputCurrentLocation = finder.castView(view, R.id.addcache_tv_currentloc, "field 'mOutputCurrentLocation'");
    view = finder.findRequiredView(source, R.id.addcache_tv_accuracy, "field 'mOutputCurrentAccuracy'");
    target.mOutputCurrentAccuracy = finder.castView(view, R.id.addcache_tv_accuracy, "field 'mOutputCurrentAccuracy'");
    // The create button has no field, so it only gets a listener, and reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.addcache_btn_create, "method 'create'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.create();
      }
    });
  }

  /**
   * Nulls all eight fields that inject assigned, so the activity keeps no view references once its
   * layout is gone. The click listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.mServiceSpinner = null;
    target.mInputCity = null;
    target.mInputCode = null;
    target.mButtonSearchNearby = null;
    target.mButtonSearchCity = null;
    target.mButtonSearchCode = null;
    target.mOutputCurrentLocation = null;
    target.mOutputCurrentAccuracy = null;
  }
}
