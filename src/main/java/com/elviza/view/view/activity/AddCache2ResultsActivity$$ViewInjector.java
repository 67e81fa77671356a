/*
 * Binds the activity's recycler view and map button from the layout by id, failing through the
 * finder if either is missing. Reset clears both references again.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class AddCache2ResultsActivity$$ViewInjector<T extends com.elviza.view.view.activity.AddCache2ResultsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab_map, "field 'mFAB'");
    target.mFAB = finder.castView(view, R.id.fab_map, "field 'mFAB'");
  }

  /**
   * Nulls both fields so the target no longer holds these views.
   */
  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mFAB = null;
  }
}
