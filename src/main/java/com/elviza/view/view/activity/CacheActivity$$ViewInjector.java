/*
 * Binds the two view fields of CacheActivity by resource id: inject finds each required view in
 * the source and casts it into the target's field, and reset sets both fields back to null.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

/**
 * Field binding for Butter Knife's compiler plugin.
 */
public class CacheActivity$$ViewInjector<T extends com.elviza.view.view.activity.CacheActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
        target.mSlidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    }

    /**
     * Clearing both fields drops the target's hold on the views it was bound to.
     */
    @Override public void reset(T target) {
        target.mViewPager = null;
        target.mSlidingTabLayout = null;
    }
}
