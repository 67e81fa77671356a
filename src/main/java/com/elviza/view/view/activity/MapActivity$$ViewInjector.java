/*
 * Binds MapActivity's views: inject finds marker_details_container and layerchooser in the source,
 * casting the first to the card field's type and storing the second as a plain View. A missing
 * view fails the lookup with a message naming the field, and reset nulls both fields.
 */
package com.elviza.view.view.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class MapActivity$$ViewInjector<T extends com.elviza.view.view.activity.MapActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.marker_details_container, "field 'mMarkerDetailsCard'");
    target.mMarkerDetailsCard = finder.castView(view, R.id.marker_details_container, "field 'mMarkerDetailsCard'");
    view = finder.findRequiredView(source, R.id.layerchooser, "field 'mLayerChooser'");
    target.mLayerChooser = view;
  }

  @Override public void reset(T target) {
    target.mMarkerDetailsCard = null;
    target.mLayerChooser = null;
  }
}
