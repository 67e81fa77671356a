/*
 * Binds PhotoActivity's pager view into mViewPager (cast to the field's type); a missing view
 * fails the lookup with a message naming the field, and reset nulls the field.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class PhotoActivity$$ViewInjector<T extends com.elviza.view.view.activity.PhotoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
  }
}
