/*
 * Binds the views of a CacheDetailActivity to its fields and hooks up two of its click handlers.
 * inject looks up each view by resource id in the source, casts it to the field's type and stores
 * it on the target. For the type image and the delete button it also attaches a click listener
 * that calls the activity's showChooseTypePopup or deleteConfirmation. reset undoes the field
 * binding, so inject must run after the layout holding these ids has been inflated.
 */
package com.elviza.view.view.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CacheDetailActivity$$ViewInjector<T extends CacheDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method in that failure message.
    view = finder.findRequiredView(source, R.id.edit_cache_type, "field 'mTypeView' and method 'showChooseTypePopup'");
    target.mTypeView = finder.castView(view, R.id.edit_cache_type, "field 'mTypeView'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // opens only one type popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.showChooseTypePopup();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_cache_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.edit_cache_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.edit_cache_code, "field 'mCodeView'");
    target.mCodeView = finder.castView(view, R.id.edit_cache_code, "field 'mCodeView'");
    view = finder.findRequiredView(source, R.id.edit_cache_spinner, "field 'mSizeSpinner'");
    target.mSizeSpinner = finder.castView(view, R.id.edit_cache_spinner, "field 'mSizeSpinner'");
    view = finder.findRequiredView(source, R.id.edit_cache_difficulty_slider, "field 'mDifficultySlider'");
    target.mDifficultySlider = finder.castView(view, R.id.edit_cache_difficulty_slider, "field 'mDifficultySlider'");
    view = finder.findRequiredView(source, R.id.edit_cache_terrain_slider, "field 'mTerrainSlider'");
    target.mTerrainSlider = finder.castView(view, R.id.edit_cache_terrain_slider, "field 'mTerrainSlider'");
    view = finder.findRequiredView(source, R.id.edit_cache_found_switch, "field 'mFoundSwitch'");
    target.mFoundSwitch = finder.castView(view, R.id.edit_cache_found_switch, "field 'mFoundSwitch'");
    view = finder.findRequiredView(source, R.id.edit_cache_lock_switch, "field 'mLockSwitch'");
    target.mLockSwitch = finder.castView(view, R.id.edit_cache_lock_switch, "field 'mLockSwitch'");
    view = finder.findRequiredView(source, R.id.edit_cache_date, "field 'mDateView'");
    target.mDateView = finder.castView(view, R.id.edit_cache_date, "field 'mDateView'");
    // Same pattern as the type view: one lookup serves both the field and the click binding, so
    // both descriptions appear in the failure text.
    view = finder.findRequiredView(source, R.id.delete_button, "field 'mDeleteButton' and method 'deleteConfirmation'");
    target.mDeleteButton = finder.castView(view, R.id.delete_button, "field 'mDeleteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.deleteConfirmation();
      }
    });
  }

  /**
   * Clears exactly the ten fields assigned in inject so the activity no longer holds the views;
   * the click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.mTypeView = null;
    target.mTitleView = null;
    target.mCodeView = null;
    target.mSizeSpinner = null;
    target.mDifficultySlider = null;
    target.mTerrainSlider = null;
    target.mFoundSwitch = null;
    target.mLockSwitch = null;
    target.mDateView = null;
    target.mDeleteButton = null;
  }
}
