/*
 * Binds CacheClueFragment's views from a source: three text fields cast to their declared types,
 * and three buttons kept as plain views. Each button gets a debouncing click listener that calls
 * the fragment's previous, next or calculator method. findRequiredView fails when an id is
 * missing, and the description string names the field in that failure; reset clears all six
 * references so the fragment holds no views once unbound.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class CacheClueFragment$$ViewInjector<T extends CacheClueFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clue_name, "field 'mClueNameField'");
    target.mClueNameField = finder.castView(view, R.id.clue_name, "field 'mClueNameField'");
    view = finder.findRequiredView(source, R.id.clue_value, "field 'mValueField'");
    target.mValueField = finder.castView(view, R.id.clue_value, "field 'mValueField'");
    view = finder.findRequiredView(source, R.id.clue_formula, "field 'mFormulaField'");
    target.mFormulaField = finder.castView(view, R.id.clue_formula, "field 'mFormulaField'");
    view = finder.findRequiredView(source, R.id.btn_previous, "field 'mBtnPreviousClue' and method 'gotoPreviousClue'");
    // No cast is needed because the field is declared as a plain View.
    target.mBtnPreviousClue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.gotoPreviousClue();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNextClue' and method 'gotoNextClue'");
    target.mBtnNextClue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.gotoNextClue();
      }
    });
    view = finder.findRequiredView(source, R.id.clue_calc, "field 'calculateButton' and method 'raiseStartClueCalculatorEvent'");
    target.calculateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.raiseStartClueCalculatorEvent();
      }
    });
  }

  /**
   * After reset the fields stay null until inject runs again, so the fragment must not touch them
   * in between.
   */
  @Override public void reset(T target) {
    target.mClueNameField = null;
    target.mValueField = null;
    target.mFormulaField = null;
    target.mBtnPreviousClue = null;
    target.mBtnNextClue = null;
    target.calculateButton = null;
  }
}
