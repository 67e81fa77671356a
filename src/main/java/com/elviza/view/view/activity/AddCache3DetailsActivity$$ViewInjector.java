/*
 * Binds the views and click handlers of AddCache3DetailsActivity when ButterKnife.inject is
 * called. Each layout id is looked up in the source, cast where the field has a specific view
 * type, and stored in the activity's field. The three button ids are wired to addFullResult or
 * saveCacheInMainListNowAndFinish, and reset clears the view fields again.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class AddCache3DetailsActivity$$ViewInjector<T extends com.elviza.view.view.activity.AddCache3DetailsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is missing, so every bound
    // view must exist in activity_addcache3.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.cachedetailview, "field 'mCacheDetailView'");
    target.mCacheDetailView = finder.castView(view, R.id.cachedetailview, "field 'mCacheDetailView'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'mFullResultsScrollView'");
    // Plain View fields are assigned without a cast.
    target.mFullResultsScrollView = view;
    view = finder.findRequiredView(source, R.id.cachedetailcard, "field 'mCacheDetailCard'");
    target.mCacheDetailCard = view;
    view = finder.findRequiredView(source, R.id.container, "field 'mFullResultContainer'");
    target.mFullResultContainer = view;
    view = finder.findRequiredView(source, R.id.lightresult, "field 'mLightResultCard'");
    target.mLightResultCard = finder.castView(view, R.id.lightresult, "field 'mLightResultCard'");
    view = finder.findRequiredView(source, R.id.addcache3_add_container, "field 'mAddContainer'");
    target.mAddContainer = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.addcache3_light_add_full, "method 'addFullResult'");
    // DebouncingOnClickListener drops a click that arrives right after another one, so a double
    // tap starts only one full search.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addFullResult();
        }
      });
    view = finder.findRequiredView(source, R.id.searchresult_addtolist, "method 'saveCacheInMainListNowAndFinish'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.saveCacheInMainListNowAndFinish();
        }
      });
    // Both add buttons share one handler, so either one saves the current result.
    view = finder.findRequiredView(source, R.id.addcache3_light_add_basic, "method 'saveCacheInMainListNowAndFinish'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.saveCacheInMainListNowAndFinish();
        }
      });
  }

  @Override public void reset(T target) {
    // Only the field references are cleared; the click listeners stay attached to the views.
    target.mToolbar = null;
    target.mCacheDetailView = null;
    target.mFullResultsScrollView = null;
    target.mCacheDetailCard = null;
    target.mFullResultContainer = null;
    target.mLightResultCard = null;
    target.mAddContainer = null;
    target.mProgressBar = null;
  }
}
