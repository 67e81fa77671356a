/*
 * Binds ClueCalculatorActivity's annotated fields to the views in its content layout and wires the
 * three result buttons to finishActivity. ButterKnife.inject calls inject after setContentView,
 * and reset clears the references again.
 */
package com.elviza.view.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class ClueCalculatorActivity$$ViewInjector<T extends ClueCalculatorActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout; the description string names
    // the field, and the method when there is one, in that failure.
    view = finder.findRequiredView(source, R.id.clue_calculator_input, "field 'mInputField'");
    target.mInputField = finder.<EditText>castView(view, R.id.clue_calculator_input, "field 'mInputField'");
    view = finder.findRequiredView(source, R.id.clue_sum, "field 'mSumButton' and method 'finishActivity'");
    target.mSumButton = finder.<Button>castView(view, R.id.clue_sum, "field 'mSumButton'");
    // All three result buttons share this pattern. The debouncing listener ignores repeat taps
    // that arrive too quickly, and castParam checks that the clicked view is a Button before
    // passing it to finishActivity.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finishActivity(
            finder.<android.widget.Button>castParam(p0, "doClick", 0, "finishActivity", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.clue_sumdigits, "field 'mDigitsButton' and method 'finishActivity'");
    target.mDigitsButton = finder.<Button>castView(view, R.id.clue_sumdigits, "field 'mDigitsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finishActivity(
            finder.<android.widget.Button>castParam(p0, "doClick", 0, "finishActivity", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.clue_onedigit, "field 'mOneDigitButton' and method 'finishActivity'");
    target.mOneDigitButton = finder.<Button>castView(view, R.id.clue_onedigit, "field 'mOneDigitButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finishActivity(
            finder.<android.widget.Button>castParam(p0, "doClick", 0, "finishActivity", 0)
          );
        }
      });
    // The mode tabs get no listener here; the activity attaches its own ModeClickListener to each
    // one in onCreate.
    view = finder.findRequiredView(source, R.id.clue_mode_a1, "field 'a1view'");
    target.a1view = finder.<TextView>castView(view, R.id.clue_mode_a1, "field 'a1view'");
    view = finder.findRequiredView(source, R.id.clue_mode_a26, "field 'a26view'");
    target.a26view = finder.<TextView>castView(view, R.id.clue_mode_a26, "field 'a26view'");
    view = finder.findRequiredView(source, R.id.clue_mode_phone, "field 'phoneview'");
    target.phoneview = finder.<TextView>castView(view, R.id.clue_mode_phone, "field 'phoneview'");
    view = finder.findRequiredView(source, R.id.clue_word_type, "field 'mWordTypeView'");
    // This field is declared as a plain View, so the view is assigned without a cast.
    target.mWordTypeView = view;
    view = finder.findRequiredView(source, R.id.clue_calculator_sumchar_container, "field 'mSumCharContainer'");
    target.mSumCharContainer = view;
    view = finder.findRequiredView(source, R.id.clue_calculator_type, "field 'mTypeSpinner'");
    target.mTypeSpinner = finder.<Spinner>castView(view, R.id.clue_calculator_type, "field 'mTypeSpinner'");
  }

  /**
   * Setting every field to null drops the activity's references to the views; the click listeners
   * stay attached to the buttons.
   */
  @Override public void reset(T target) {
    target.mInputField = null;
    target.mSumButton = null;
    target.mDigitsButton = null;
    target.mOneDigitButton = null;
    target.a1view = null;
    target.a26view = null;
    target.phoneview = null;
    target.mWordTypeView = null;
    target.mSumCharContainer = null;
    target.mTypeSpinner = null;
  }
}
