/*
 * Binds the views of the waypoint screen layout to the fields of a CacheWaypointFragment, and
 * connects seven clickable views to the fragment's handler methods. inject looks up each id in
 * source through the Finder. Where the field type is narrower than View, it casts the view, then
 * assigns it to the target field. reset sets the same fields back to null so the fragment keeps no
 * views once its view is gone. findRequiredView fails with the description string when an id is
 * absent, so the layout has to contain every id listed here.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class CacheWaypointFragment$$ViewInjector<T extends com.elviza.view.view.fragment.CacheWaypointFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener gets the clicked view as its own
    // parameter and only captures target, so reassigning this local does not affect earlier
    // listeners.
    View view;
    view = finder.findRequiredView(source, R.id.waypoint_instructions, "field 'mInstructionsContainer'");
    target.mInstructionsContainer = view;
    // The description names both the field and the method so that a failed lookup points at both.
    // The same view then gets a cast, an assignment and a click listener.
    view = finder.findRequiredView(source, R.id.waypoint_edit_instructions, "field 'mEditInstructions' and method 'inputInstructions'");
    target.mEditInstructions = finder.castView(view, R.id.waypoint_edit_instructions, "field 'mEditInstructions'");
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap runs inputInstructions once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.inputInstructions();
        }
      });
    view = finder.findRequiredView(source, R.id.waypoint_instructions_label, "field 'mInstructionsLabel'");
    target.mInstructionsLabel = finder.castView(view, R.id.waypoint_instructions_label, "field 'mInstructionsLabel'");
    view = finder.findRequiredView(source, R.id.waypoint_instructions_text, "field 'mInstructionsText'");
    target.mInstructionsText = finder.castView(view, R.id.waypoint_instructions_text, "field 'mInstructionsText'");
    // The fragment declares this field as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.parking_parkhere, "field 'btn_parkhere' and method 'showParkHereDialog'");
    target.btn_parkhere = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.showParkHereDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.waypoint_edit_details, "field 'mEditDetails' and method 'editWaypoint'");
    target.mEditDetails = finder.castView(view, R.id.waypoint_edit_details, "field 'mEditDetails'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.editWaypoint();
        }
      });
    view = finder.findRequiredView(source, R.id.waypoint_details, "field 'mDetailsView'");
    target.mDetailsView = finder.castView(view, R.id.waypoint_details, "field 'mDetailsView'");
    view = finder.findRequiredView(source, R.id.waypoint_formula, "field 'mFormula'");
    target.mFormula = finder.castView(view, R.id.waypoint_formula, "field 'mFormula'");
    view = finder.findRequiredView(source, R.id.waypoint_navigation, "field 'mNavigationCard'");
    target.mNavigationCard = view;
    view = finder.findRequiredView(source, R.id.waypoint_distance, "field 'mDistance'");
    target.mDistance = finder.castView(view, R.id.waypoint_distance, "field 'mDistance'");
    view = finder.findRequiredView(source, R.id.waypoint_accuracy, "field 'mAccuracy'");
    target.mAccuracy = finder.castView(view, R.id.waypoint_accuracy, "field 'mAccuracy'");
    view = finder.findRequiredView(source, R.id.waypoint_compass, "field 'mCompass'");
    target.mCompass = finder.castView(view, R.id.waypoint_compass, "field 'mCompass'");
    // The finish, navigate and done-next buttons follow the same pattern as park-here: the field
    // is stored as a plain View and gets a click listener.
    view = finder.findRequiredView(source, R.id.wp_cache_finished, "field 'btn_cache_finished' and method 'markCacheAsFinished'");
    target.btn_cache_finished = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.markCacheAsFinished();
        }
      });
    view = finder.findRequiredView(source, R.id.parking_navigate, "field 'btn_navigate' and method 'openNavigation'");
    target.btn_navigate = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.openNavigation();
        }
      });
    view = finder.findRequiredView(source, R.id.wp_done_next, "field 'btn_done_next' and method 'gotoNextWaypoint'");
    target.btn_done_next = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.gotoNextWaypoint();
        }
      });
    // Only a click listener is bound here, with no field, so reset has nothing to clear for this
    // view.
    view = finder.findRequiredView(source, R.id.waypoint_navigate, "method 'openWaypointInMapsMe'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.openWaypointInMapsMe();
        }
      });
  }

  /**
   * Clears exactly the fifteen fields set in inject. The click listeners stay attached to the
   * views themselves.
   */
  @Override public void reset(T target) {
    target.mInstructionsContainer = null;
    target.mEditInstructions = null;
    target.mInstructionsLabel = null;
    target.mInstructionsText = null;
    target.btn_parkhere = null;
    target.mEditDetails = null;
    target.mDetailsView = null;
    target.mFormula = null;
    target.mNavigationCard = null;
    target.mDistance = null;
    target.mAccuracy = null;
    target.mCompass = null;
    target.btn_cache_finished = null;
    target.btn_navigate = null;
    target.btn_done_next = null;
  }
}
