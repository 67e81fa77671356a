/*
 * Binds the waypoint list fragment's views: inject looks up the required waypoints_list view,
 * casts it into mRecyclerView, and makes fab_map call showWaypointsOnMap through a debouncing
 * click listener.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class CacheWaypointsListFragment$$ViewInjector<T extends com.elviza.view.view.fragment.CacheWaypointsListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.waypoints_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.waypoints_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab_map, "method 'showWaypointsOnMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showWaypointsOnMap();
      }
    });
  }

  /**
   * Only the field is cleared; the click listener stays on the fab_map view, which still refers to
   * the target fragment.
   */
  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
