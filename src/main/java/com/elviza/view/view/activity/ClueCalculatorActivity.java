/*
 * Turns a geocaching clue typed as a word, a number or a Roman numeral into three values: a total,
 * its digit sum and a single digit. The spinner chooses the input type, the three mode tabs choose
 * how letters are scored in word mode, and the text field is recalculated on every change. Text
 * typed for each type is stored in Preferences, so switching types or pausing keeps it. Tapping
 * one of the three result buttons returns that button's number to the calling activity and closes
 * this one.
 */
package com.elviza.view.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.util.Preferences;

public class ClueCalculatorActivity extends ActionBarActivity {

    /**
     * Each type constant equals the spinner position plus one; an mType of 0 means no type has
     * been chosen yet.
     */
    private static final int WORD = 1,
                             NUMBER = 2,
                             ROMAN = 3;

    @InjectView(R.id.clue_calculator_input) EditText mInputField;

    @InjectView(R.id.clue_sum) Button mSumButton;
    @InjectView(R.id.clue_sumdigits) Button mDigitsButton;
    @InjectView(R.id.clue_onedigit) Button mOneDigitButton;

    @InjectView(R.id.clue_mode_a1) TextView a1view;
    @InjectView(R.id.clue_mode_a26) TextView a26view;
    @InjectView(R.id.clue_mode_phone) TextView phoneview;

    @InjectView(R.id.clue_word_type) View mWordTypeView;
    @InjectView(R.id.clue_calculator_sumchar_container) View mSumCharContainer;

    @InjectView(R.id.clue_calculator_type) Spinner mTypeSpinner;

    /**
     * The mode is read only when the type is WORD; number input is always scored with A1 and Roman
     * input ignores it.
     */
    private Mode mMode = Mode.A1;
    private int mType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_calculator);

        ButterKnife.inject(this);

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Before the first spinner callback mType is still 0, so there is no earlier type
                // whose text needs saving.
                if (mType != 0) {
                    saveCurrentInput(mType, mInputField.getText().toString());
                }
                // mType is set before setText because setText fires the TextWatcher, and that
                // recalculation must already use the new type.
                mType = position + 1;
                String input = retrieveInput(mType);
                mInputField.setText(input);

                // The letter-mode tabs only matter for words (position 0); the sum container is
                // hidden for numbers because that type never fills the plain sum.
                mWordTypeView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                mSumCharContainer.setVisibility(position == 1 ? View.GONE : View.VISIBLE);

                recalculateValues(input);

                switch (mType) {
                    case WORD:
                        mInputField.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case NUMBER:
                        mInputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case ROMAN:
                        mInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        a1view.setOnClickListener(new ModeClickListener(Mode.A1));
        a26view.setOnClickListener(new ModeClickListener(Mode.A26));
        phoneview.setOnClickListener(new ModeClickListener(Mode.PHONE));

        mInputField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String input = charSequence.toString();
                recalculateValues(input);
            }
            @Override public void afterTextChanged(Editable editable) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start this highlights the default A1 tab; after a pause it redraws the tab for
        // the mode still held in mMode.
        highlightMode();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving under the current type lets the spinner restore this text the next time that type
        // is selected.
        saveCurrentInput(mType, mInputField.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like the back button; true is returned for every item, so all menu
        // selections are consumed here.
        switch(item.getItemId()){
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return true;
    }

    /**
     * The key comes from the argument, not the current mType.
     */
    private String retrieveInput(int type) {
        return Preferences.getPreference(this, getKey(type));
    }

    private void saveCurrentInput(int type, String input) {
        Preferences.setPreference(this, getKey(type), input);
    }
    /**
     * Any type other than WORD or NUMBER, including 0, falls through to the Roman key.
     */
    private String getKey(int type) {
        String key;
        switch (type) {
            case WORD:
                key = "clue_calc_word";
                break;
            case NUMBER:
                key = "clue_calc_number";
                break;
            default:
                key = "clue_calc_roman";
                break;
        }
        return key;
    }

    /**
     * The button's text is the value it currently shows, so the caller receives the figure the
     * user tapped, not a recomputed one.
     */
    @OnClick({ R.id.clue_sum, R.id.clue_sumdigits, R.id.clue_onedigit })
    protected void finishActivity(Button button) {
        Intent intent = new Intent();
        String value = button.getText().toString();
        intent.putExtra("value", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class ModeClickListener implements View.OnClickListener {

        private Mode mode;
        public ModeClickListener(Mode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            // Only mMode changes; the entered text stays as it is and is rescored under the new
            // mode.
            mMode = mode;
            highlightMode();

            recalculateValues();
        }
    }

    /**
     * The selected tab gets white text on primaryDark, and the other two get dark grey text on a
     * transparent background.
     */
    private void highlightMode() {
        int white = getResources().getColor(R.color.white);
        int transparant = getResources().getColor(R.color.transparent);

        int primary = getResources().getColor(R.color.primaryDark);

        int grey = getResources().getColor(R.color.darkgrey);

        a1view.setTextColor(mMode == Mode.A1? white: grey);
        a1view.setBackgroundColor(mMode == Mode.A1? primary : transparant);

        a26view.setTextColor(mMode == Mode.A26? white: grey);
        a26view.setBackgroundColor(mMode == Mode.A26? primary : transparant);

        phoneview.setTextColor(mMode == Mode.PHONE? white: grey);
        phoneview.setBackgroundColor(mMode == Mode.PHONE? primary : transparant);
    }

    private void recalculateValues() {
        String input = mInputField.getText().toString();
        recalculateValues(input);
    }

    /**
     * Examples: word "abc" in A1 gives 6, 6, 6; number "12.5" gives sum 0, digit sum 8, single
     * digit 8; Roman "XIV" gives 14, 5, 5.
     */
    private void recalculateValues(String input) {
        int sum = 0, sumdigits = 0, onedigit = 0;

        switch (mType) {
            case WORD:
                sum = calculateSum(mMode, input);
                sumdigits = calculateSumDigits(sum);
                onedigit = calculateSingleDigit(sumdigits);
                break;
            case NUMBER:
                sumdigits = calculateSum(Mode.A1, input); // shown in the digit sum button
                onedigit = calculateSingleDigit(sumdigits); // shown in onedigit
                break;
            case ROMAN:
                sum = calculateRoman(input);
                sumdigits = calculateSumDigits(sum);
                onedigit = calculateSingleDigit(sumdigits);
                break;
        }

        mSumButton.setText(String.valueOf(sum));
        mDigitsButton.setText(String.valueOf(sumdigits));
        mOneDigitButton.setText(String.valueOf(onedigit));
    }

    /**
     * The two arrays are parallel and sorted in descending value, with the subtractive pairs
     * placed before the single letter they start with; greedy parsing depends on that order.
     */
    final int[] romanDigits = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1    };
    final String[] romanStrings = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
    /**
     * Example: "MCMXCIV" strips M (1000), CM (900), XC (90) and IV (4) for 1994. Each symbol is
     * tried only while its index is current, so nothing can be consumed once a smaller symbol has
     * been matched.
     */
    private int calculateRoman(String input) {
        input = input.toUpperCase();
        int sum = 0;

        for (int i=0; i < romanDigits.length; i++) {
            while (input.startsWith(romanStrings[i])) {
                input = input.substring(romanStrings[i].length());
                sum += romanDigits[i];
            }
        }

        // Any leftover text marks the input invalid. Example: in "VX" the V adds 5 and the X is
        // left over, so the field shows the error and 5 is still returned.
        if (!"".equals(input)) {
            mInputField.setError(getString(R.string.invalid));
        }

        return sum;
    }

    /**
     * Example: 9875 gives 29, then 11, then 2. Values of 9 or less, including 0, are returned
     * unchanged.
     */
    private static int calculateSingleDigit(int sumdigits) {
        while (sumdigits > 9) {
            sumdigits = calculateSumDigits(sumdigits);
        }
        return sumdigits;
    }

    private static int calculateSumDigits(int sum) {
        // A1 mode is used only because digits count at face value in every mode; the string holds
        // nothing but the digits of sum.
        return calculateSum(Mode.A1, String.valueOf(sum));
    }


    /**
     * Input is lowercased, letters and digits are scored, and every other character (spaces,
     * punctuation, minus sign, decimal point) adds 0.
     */
    private static int calculateSum(Mode mode, String string) {
        int sum = 0;

        string = string.toLowerCase();

        for (int i=0; i < string.length(); i++) {

            char c = string.charAt(i);

            int value = 0;

            if (c >= 'a' && c <= 'z') {
                // A1 base scoring is a=1 through z=26.
                value = (c - 'a') + 1;

                switch (mode) {
                    // Letters map to phone keypad keys: a-c give 2, d-f give 3, up to p-s giving
                    // 7, t-v giving 8 and w-z giving 9. Example: o (15) gives (14/3)+2 = 6.
                    case PHONE:
                        if (value >= 23)
                            value = 9;
                        else if (value >= 20)
                            value = 8;
                        else if (value >= 16)
                            value = 7;
                        else
                            value = ((value-1)/3) + 2;
                        break;
                    case A26:
                        // A26 reverses the alphabet: a=26, b=25, z=1.
                        value = 27 - value;
                        break;
                }

            } else if (c >= '0' && c <= '9') {
                // Digits always add their own value, whatever the mode.
                value = c - '0';
            }

            sum += value;
        }

        return sum;
    }

    private static enum Mode {
        A1, A26, PHONE
    }
}
