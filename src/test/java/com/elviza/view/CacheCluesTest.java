/*
 * Tests the clues tab: a list of 26 lettered clues whose values and icon tints follow each
 * formula's state, a clue screen that edits one formula through a custom keyboard and a letter
 * strip, and a calculator whose result comes back as the formula. openCluesTab seeds a new cache
 * in the Model and opens the activity on page 2. The other helpers click rows, letters and buttons
 * and run the main looper so the changes reach the views. storedFormula reads the cache info back
 * from the Model, so tests check the screen and what is stored.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.inputmethodservice.Keyboard;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.ClueCalculatorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The clues tab of the cache screen: the clue list, the clue screen and the clue calculator. */
public class CacheCluesTest extends AppTest {

    /** A cache with A = 3, B = A+1 and E = 1+, on the clues tab. */
    private CacheActivity openCluesTab() {
        RuntimeEnvironment.getApplication(); // the App starts, and with it the Model
        Model m = Model.getModel();
        m.add_cache();
        // set_curClue chooses the index that the next set_clue_formula writes to: 0 is A, 1 is B
        // and 4 is E.
        m.set_curClue(0);
        m.set_clue_formula("3");
        m.set_curClue(1);
        m.set_clue_formula("A+1");
        m.set_curClue(4);
        m.set_clue_formula("1+");
        CacheActivity activity = start(CacheActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cl_clues_list);
        // RecyclerView returns null here for a row that is not laid out, so only positions near
        // the top of the list are used.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void assertTint(int colour, View row) {
        // Expects the row icon's colour filter to be the given colour resource in SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(row.getResources().getColor(colour), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(R.id.clues_img)).getColorFilter());
    }

    /** Opens the clue of that row and taps its formula field. */
    private static void openClue(Activity activity, int position) {
        row(activity, position).performClick();
        idle();
        tapFormula(activity);
    }

    /** Taps the formula field, which brings up the formula keyboard. */
    private static void tapFormula(Activity activity) {
        EditText formula = (EditText) activity.findViewById(R.id.clue_formula);
        formula.requestFocus();
        formula.performClick();
        formula.setSelection(formula.length()); // tapped after its text
        idle();
    }

    /** Taps a clue letter above the formula keyboard. */
    private static void typeLetter(Activity activity, char letter) {
        RecyclerView letters = (RecyclerView) activity.findViewById(R.id.clues_list);
        // Letters are found by position: 'B' - 'A' = 1 picks the second entry in the strip.
        letters.findViewHolderForAdapterPosition(letter - 'A').itemView.performClick();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(); // the buttons take one tap per frame
    }

    private static String results(Activity calculator) {
        String shown = "";
        for (int id : new int[] {R.id.clue_sum, R.id.clue_sumdigits, R.id.clue_onedigit}) {
            View button = calculator.findViewById(id);
            // Only result buttons that are shown add to the string: "26 8 8" has all three, while
            // "25 7" has only the first two.
            shown += button.isShown() ? " " + ((TextView) button).getText() : "";
        }
        return shown.trim();
    }

    private static String storedFormula(int position) {
        Model m = Model.getModel();
        // Reads from the Model's cache info for the current cache, not from the screen, so it
        // proves the formula was stored.
        return m.get_cacheinfo(m.get_curCache().get_id()).get_clues()[position].get_formula();
    }

    @Test
    public void listShowsValuesTapOpensClueAndBackShowsChangedValues() {
        CacheActivity activity = openCluesTab();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cl_clues_list);
        // One row for each letter from A to Z.
        assertEquals(26, list.getAdapter().getItemCount());
        // B = A+1 with A = 3 shows "B = 4"; C has no formula and shows "C = " with the nothing
        // tint; E's "1+" cannot be evaluated, so the row shows the formula with the error tint.
        assertEquals("B = 4", text(row(activity, 1), R.id.clues_title));
        assertTint(R.color.clue_ok, row(activity, 1));
        assertEquals("C = ", text(row(activity, 2), R.id.clues_title));
        assertTint(R.color.clue_nothing, row(activity, 2));
        assertEquals("E = 1+", text(row(activity, 4), R.id.clues_title));
        assertTint(R.color.clue_error, row(activity, 4));

        openClue(activity, 0);
        assertEquals("A", text(activity, R.id.clue_name));
        assertEquals(View.GONE, list.getVisibility());
        // Delete removes the "3" and 5 replaces it; after going back, B is worked out again as 5+1
        // = 6.
        type(activity, Keyboard.KEYCODE_DELETE, '5');
        assertEquals("5", text(activity, R.id.clue_formula));

        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("B = 6", text(row(activity, 1), R.id.clues_title));
    }

    @Test
    public void clueScreenTakesFormulaFromKeyboardShowsValueOrErrorStepsAndStores() {
        CacheActivity activity = openCluesTab();
        openClue(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_container).getVisibility());
        typeLetter(activity, 'B');
        // B*2 with B = 4 gives 8, and the formula is stored at index 2 without any save step.
        type(activity, '*', '2');
        assertEquals("B*2", text(activity, R.id.clue_formula));
        assertEquals("8", text(activity, R.id.clue_value));
        assertEquals("B*2", storedFormula(2));

        // From C, next gives D; four steps back go C, B, A, Z, so previous wraps from A to Z and
        // next wraps from Z to A.
        tap(activity, R.id.btn_next);
        assertEquals("D", text(activity, R.id.clue_name));
        for (int i = 0; i < 4; i++) {
            tap(activity, R.id.btn_previous);
        }
        assertEquals("Z", text(activity, R.id.clue_name));
        tap(activity, R.id.btn_next);
        assertEquals("A", text(activity, R.id.clue_name));

        tapFormula(activity);
        // A's "3" is deleted and replaced by C. C is B*2 and B is A+1, so the formula loops back
        // to A and shows a cycle error naming A. The formula is stored anyway.
        type(activity, Keyboard.KEYCODE_DELETE);
        typeLetter(activity, 'C');
        assertEquals(activity.getString(R.string.errorCYCLICFORMULA, "A"), text(activity, R.id.clue_value));
        assertEquals("C", storedFormula(0));
    }

    @Test
    public void calculatorValueBecomesTheCurrentCluesFormula() {
        CacheActivity activity = openCluesTab();
        openClue(activity, 2);
        activity.findViewById(R.id.clue_calc).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClueCalculatorActivity.class.getName(), request.intent.getComponent().getClassName());

        ClueCalculatorActivity calculator = start(ClueCalculatorActivity.class, request.intent);
        EditText input = (EditText) calculator.findViewById(R.id.clue_calculator_input);
        input.setText("Dog");
        // Each result is the sum, then its digit sum, then a single digit: 26 gives 2+6 = 8, and
        // 55 gives 5+5 = 10 and then 1+0 = 1.
        assertEquals("26 8 8", results(calculator));
        calculator.findViewById(R.id.clue_mode_a26).performClick();
        assertEquals("55 10 1", results(calculator));
        calculator.findViewById(R.id.clue_mode_phone).performClick();
        assertEquals("13 4 4", results(calculator));
        Spinner inputType = (Spinner) calculator.findViewById(R.id.clue_calculator_type);
        inputType.setSelection(1);
        idle();
        input.setText("1987");
        // Input type 1 reads "1987" as digits: 1+9+8+7 = 25 and 2+5 = 7, and the third button is
        // hidden.
        assertEquals("25 7", results(calculator));
        inputType.setSelection(2);
        idle();
        // Type 2 switches the field to text input so that Roman numerals can be typed; MCMXCIV
        // gives 1994, then 1+9+9+4 = 23 and 2+3 = 5.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS); // typed as text
        input.setText("MCMXCIV");
        assertEquals("1994 23 5", results(calculator));
        calculator.findViewById(R.id.clue_sum).performClick();
        // Clicking the sum button ends the calculator with RESULT_OK, and its result intent is
        // handed to the cache screen below.
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());

        // back on the cache screen, which was paused meanwhile
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // The result is delivered between pause and resume, in the order Android uses when an
        // activity returns from one it started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
        // The returned sum replaces the formula of clue C, both on screen and in the Model.
        assertEquals("1994", text(activity, R.id.clue_formula));
        assertEquals("1994", storedFormula(2));
    }
}
