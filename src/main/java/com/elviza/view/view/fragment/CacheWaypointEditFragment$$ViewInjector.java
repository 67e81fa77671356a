/*
 * Binds the views of a CacheWaypointEditFragment's layout to its fields and hooks the
 * current-location button to showCurrentLocationDialog. inject must run on the inflated view
 * before the fragment touches any of these fields, and reset clears the same fields afterwards.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class CacheWaypointEditFragment$$ViewInjector<T extends com.elviza.view.view.fragment.CacheWaypointEditFragment> implements ButterKnife.Injector<T> {

  /**
   * Each findRequiredView call fails with the quoted field or method name if the id is missing
   * from the layout, so a renamed id shows up at inflation time. castView then casts to the
   * field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // These three panels are plain View fields, so no cast is needed.
    view = finder.findRequiredView(source, R.id.editwaypoint_latlon, "field 'mLatlonView'");
    target.mLatlonView = view;
    view = finder.findRequiredView(source, R.id.editwaypoint_distbear, "field 'mDistbearView'");
    target.mDistbearView = view;
    view = finder.findRequiredView(source, R.id.editwaypoint_offset, "field 'mOffsetView'");
    target.mOffsetView = view;
    view = finder.findRequiredView(source, R.id.edit_waypoint_type, "field 'mTypeView'");
    target.mTypeView = finder.castView(view, R.id.edit_waypoint_type, "field 'mTypeView'");
    view = finder.findRequiredView(source, R.id.waypoint_lat_input, "field 'latInput'");
    target.latInput = finder.castView(view, R.id.waypoint_lat_input, "field 'latInput'");
    view = finder.findRequiredView(source, R.id.waypoint_lon_input, "field 'lonInput'");
    target.lonInput = finder.castView(view, R.id.waypoint_lon_input, "field 'lonInput'");
    view = finder.findRequiredView(source, R.id.edit_waypoint_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.edit_waypoint_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.editwaypoint_spinner_formulatype, "field 'mFormulaType'");
    target.mFormulaType = finder.castView(view, R.id.editwaypoint_spinner_formulatype, "field 'mFormulaType'");
    view = finder.findRequiredView(source, R.id.editwaypoint_spinner_projection, "field 'mFromWp'");
    target.mFromWp = finder.castView(view, R.id.editwaypoint_spinner_projection, "field 'mFromWp'");
    view = finder.findRequiredView(source, R.id.editwaypoint_spinner_projection2, "field 'mFromWp2'");
    target.mFromWp2 = finder.castView(view, R.id.editwaypoint_spinner_projection2, "field 'mFromWp2'");
    view = finder.findRequiredView(source, R.id.editwaypoint_found, "field 'mFoundView'");
    target.mFoundView = finder.castView(view, R.id.editwaypoint_found, "field 'mFoundView'");
    // The button itself is not stored; only its click listener is attached.
    view = finder.findRequiredView(source, R.id.use_cur_location, "method 'showCurrentLocationDialog'");
    // The debouncing listener ignores clicks that arrive while an earlier click is still pending,
    // so one tap opens one dialog.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.showCurrentLocationDialog();
        }
      });
  }

  /**
   * Nulls all eleven fields that inject set. The click listener stays on the button view.
   */
  @Override public void reset(T target) {
    target.mLatlonView = null;
    target.mDistbearView = null;
    target.mOffsetView = null;
    target.mTypeView = null;
    target.latInput = null;
    target.lonInput = null;
    target.mTitle = null;
    target.mFormulaType = null;
    target.mFromWp = null;
    target.mFromWp2 = null;
    target.mFoundView = null;
  }
}
