/*
 * Shows and edits the current clue held by the Model singleton: its name, its computed value and
 * its formula. Views are bound in onCreateView, set up and first filled in onViewCreated, and
 * refilled in onResume, which also subscribes the fragment to the event bus until onPause. Typing
 * a formula writes it to the model and redraws the value, and the previous and next buttons step
 * the model's current clue around the clue list with wraparound. The calculator button posts a
 * StartClueCalculatorEvent on the bus.
 */
package com.elviza.view.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.StartClueCalculatorEvent;
import com.elviza.view.model.Clue;
import com.elviza.view.model.Model;
import com.elviza.view.util.BusProvider;

public class CacheClueFragment extends Fragment {
	@InjectView(R.id.clue_name)
	TextView mClueNameField;
	@InjectView(R.id.clue_value)
	TextView mValueField;
	@InjectView(R.id.clue_formula)
	EditText mFormulaField;

	@InjectView(R.id.btn_previous)
	View mBtnPreviousClue;

	@InjectView(R.id.btn_next)
	View mBtnNextClue;

	@InjectView(R.id.clue_calc)
	View calculateButton;

	/**
	 * The clue on screen, set by fillScreenWithData and read by the formula watcher.
	 */
	private Clue mClue;
	/**
	 * Taken from the container in onCreateView; findClueStringResult needs it for its message
	 * strings, so values can only be formatted after the view exists.
	 */
	private Context mContext;

	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
	}

	public void onResume() {
		super.onResume();
		// Registered in onResume; the unregister in onPause balances it.
		BusProvider.getInstance().register(this);
		fillScreenWithData();
	}

	public void onPause() {
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
		mContext = container.getContext();
		final View view = inflater.inflate(R.layout.fragment_clue, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	public void onViewCreated(View theView, Bundle onSavedInstanceState) {

		// The lock state is read once per view creation; onResume refills the data but does not
		// check the lock again.
		boolean isLocked = Model.getModel().get_curCache().get_locked();
		calculateButton.setEnabled(!isLocked);
		mFormulaField.setEnabled(!isLocked);

		mFormulaField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Every edit is written to the model at once, and the value field is then redrawn
				// from mClue.
				Model.getModel().set_clue_formula(charSequence.toString());
				mValueField.setText(findClueStringResult(mClue));
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// The watcher is already attached here, so setting the formula text during the fill fires
		// it and writes the same formula back to the model.
		fillScreenWithData();
	}

	@OnClick(R.id.btn_previous)
	protected void gotoPreviousClue() {
		moveToOtherClue(-1);
	}

	@OnClick(R.id.btn_next)
	protected void gotoNextClue() {
		moveToOtherClue(1);
	}

	private void moveToOtherClue(int offset) {
		// Steps from the model's current clue rather than from mClue, makes the new position
		// current, then redraws.
		int position = Model.getModel().get_curClue().get_index();
		position = getNewPosition(position, offset);
		Model.getModel().set_curClue(position);
		fillScreenWithData();
	}

	@OnClick(R.id.clue_calc)
	protected void raiseStartClueCalculatorEvent() {
		BusProvider.getInstance().post(new StartClueCalculatorEvent());
	}

	private void fillScreenWithData() {
		mClue = Model.getModel().get_curClue();
		// With no clue selected yet, the first clue in the list is made current.
		if (mClue == null) {
			Model.getModel().set_curClue(0);
			mClue = Model.getModel().get_curClue();
		}
		mClueNameField.setText(mClue.get_name());
		mValueField.setText(findClueStringResult(mClue));
		// Set last: this fires the formula watcher, which stores the formula and recomputes the
		// value text.
		mFormulaField.setText(mClue.get_formula());
	}

	private int getNewPosition(int position, int offset) {
		int listLength = Model.getModel().get_cluelist().length;
		// Adding listLength keeps the sum non-negative for a step of -1. With 5 clues, position 0
		// back one gives (0+5-1)%5 = 4, and position 4 forward one gives 10%5 = 0. An empty list
		// throws ArithmeticException.
		return (position + listLength + offset) % listLength;
	}

	/**
	 * Returns the clue's string value wrapped in the message for its error code; each listed code
	 * has its own format string, which takes the value as its argument.
	 */
	private String findClueStringResult(Clue clue) {
		String result = clue.getStringValue();
		switch (clue.get_errorCode()) {
			case NOMATHERROR:
				// no error: the plain value is shown
				break;
			case CONCATNEGATIVENUMBER: {
				result = String.format(mContext.getString(R.string.errorCONCATNEGATIVENUMBER), result);
				break;
			}
			case CONCATFRACTIONALNUMBER: {
				result = String.format(mContext.getString(R.string.errorCONCATFRACTIONALNUMBER), result);
				break;
			}
			case EXPONENTFRACTIONALNUMBER: {
				result = String.format(mContext.getString(R.string.errorEXPONENTFRACTIONALNUMBER), result);
				break;
			}
			case DIVIDEBYZERO: {
				result = String.format(mContext.getString(R.string.errorDIVIDEBYZERO), result);
				break;
			}
			case STACKERROR: {
				result = String.format(mContext.getString(R.string.errorSTACKERROR), result);
				break;
			}
			case BRACESMISMATCH: {
				result = String.format(mContext.getString(R.string.errorBRACESMISMATCH), result);
				break;
			}
			case UNARYMINUSWRONG: {
				result = String.format(mContext.getString(R.string.errorUNARYMINUSWRONG), result);
				break;
			}
			case SYNTAXERROR: {
				result = String.format(mContext.getString(R.string.errorSYNTAXERROR), result);
				break;
			}
			case INCOMPLETE: {
				result = String.format(mContext.getString(R.string.errorINCOMPLETE), result);
				break;
			}
			case NOVALUE: {
				result = String.format(mContext.getString(R.string.errorNOVALUE), result);
				break;
			}
			case CYCLICFORMULA: {
				result = String.format(mContext.getString(R.string.errorCYCLICFORMULA), result);
				break;
			}
			case INTEGEROVERFLOW: {
				result = String.format(mContext.getString(R.string.errorINTEGEROVERFLOW), result);
				break;
			}
			// Any code not listed above falls back to the syntax-error message.
			default: {
				result = String.format(mContext.getString(R.string.errorSYNTAXERROR), result);
				break;
			}
		}
		return result;
	}

}
