/*
 * Binds LatestLogsActivity's mRecyclerView to the view with id list when ButterKnife.inject runs,
 * failing if that view is missing; reset clears the reference again.
 */
package com.elviza.view.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class LatestLogsActivity$$ViewInjector<T extends LatestLogsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.list, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
