/*
 * Binds the description layout's views to a CacheDescriptionFragment. inject looks up the detail
 * view, the web view and the detail container by id and stores them in the target's fields. reset
 * clears those fields again, so the fragment keeps no views after they are released.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class CacheDescriptionFragment$$ViewInjector<T extends CacheDescriptionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.descr_details, "field 'mCacheDetails' and method 'raiseEditCacheEvent'");
    target.mCacheDetails = finder.castView(view, R.id.descr_details, "field 'mCacheDetails'");
    // Taps on the detail view call raiseEditCacheEvent, and the debouncing listener drops rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.raiseEditCacheEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.addcache_info, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.addcache_info, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.descr_details_container, "field 'mDetailContainer'");
    // The container is kept as a plain View because the fragment only reads and sets its layout
    // params.
    target.mDetailContainer = view;
  }

  @Override public void reset(T target) {
    target.mCacheDetails = null;
    target.mWebView = null;
    target.mDetailContainer = null;
  }
}
