/*
 * Binds the photo layout's progress view, recycler view and photo button to a
 * CachePhotosFragment's fields, and reset clears them again.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class CachePhotosFragment$$ViewInjector<T extends CachePhotosFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is missing from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab_photo, "field 'mPhotoFab' and method 'raiseTakePhotoEvent'");
    target.mPhotoFab = view;
    // Taps on the photo button call raiseTakePhotoEvent through a debouncing listener that drops
    // rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.raiseTakePhotoEvent();
      }
    });
  }

  @Override public void reset(T target) {
    target.mProgressView = null;
    target.mRecyclerView = null;
    target.mPhotoFab = null;
  }
}
