/*
 * Binds StoredCachesActivity's views for ButterKnife. inject looks up the list, the empty view and
 * the map button by id and stores them in the activity's fields. It also attaches debounced click
 * listeners that call showMap and addCache. reset clears the three fields.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class StoredCachesActivity$$ViewInjector<T extends StoredCachesActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when an id is missing, so every id used
    // here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.stored_caches_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.stored_caches_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.stored_caches_empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.fab_map, "field 'mFAB' and method 'showMap'");
    target.mFAB = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showMap();
        }
      });
    view = finder.findRequiredView(source, R.id.stored_caches_add_first, "method 'addCache'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.addCache();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mFAB = null;
  }
}
