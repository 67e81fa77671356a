/*
 * Works clue formulas out through the Model, on the clues of one added cache. clue() selects a
 * clue by letter and stores its formula as the clue screen does, and the test then reads back the
 * value string and the error code. Values are exact, with fractions in parentheses, and a failing
 * clue's value is the name of the clue the error came from.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;

import com.elviza.view.model.Clue;
import com.elviza.view.model.FormulaError;
import com.elviza.view.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** How a clue's formula is worked out (Clue with MathEvaluator), on the clues of a stored cache. */
public class ClueRulesTest extends AppTest {

    @Before
    public void addCache() {
        RuntimeEnvironment.getApplication(); // the App starts, and with it the Model
        Model.getModel().add_cache();
    }

    /** Stores the formula of that clue, as the clue screen does, and returns the clue. */
    private static Clue clue(char letter, String formula) {
        Model m = Model.getModel();
        // Letters count from A, so 'C' selects clue 2.
        m.set_curClue(letter - 'A');
        m.set_clue_formula(formula);
        return m.get_curClue();
    }

    private static void assertValue(String value, FormulaError error, Clue clue) {
        assertEquals(value, clue.getStringValue());
        assertEquals(error, clue.get_errorCode());
    }

    @Test
    public void referencesAndConcatenation() {
        clue('A', "3");
        clue('B', " +4");
        assertValue("7", FormulaError.NOMATHERROR, clue('C', "A + B"));
        // Letters or parenthesised parts written side by side are joined as digits: A and B give
        // 34, and (4)0(7) gives 407.
        assertValue("34", FormulaError.NOMATHERROR, clue('D', "AB"));
        assertValue("407", FormulaError.NOMATHERROR, clue('E', "(C-A)0(7)"));
        // Leading zeros are kept when no arithmetic is done.
        assertValue("007", FormulaError.NOMATHERROR, clue('F', "007"));
        assertValue("-53", FormulaError.NOMATHERROR, clue('G', "-(5)(A)"));
    }

    @Test
    public void fractionsStayExact() {
        clue('A', "3");
        clue('B', "4");
        assertValue("(3/4)", FormulaError.NOMATHERROR, clue('C', "A/B"));
        // A.B reads as the decimal 3.4 and is kept as 17/5. 2^-3 gives 1/8, and 3/4 + 1/4 is the
        // whole number 1.
        assertValue("(17/5)", FormulaError.NOMATHERROR, clue('D', "A.B"));
        assertValue("(1/8)", FormulaError.NOMATHERROR, clue('E', "2^-A"));
        assertValue("1", FormulaError.NOMATHERROR, clue('F', "C+1/4"));
        assertEquals(0.75, Clue.convertResultingStringToDouble(clue('C', "A/B").getStringValue()), 0);
        // A fraction can be neither joined to digits nor used as an exponent.
        assertValue("G", FormulaError.CONCATFRACTIONALNUMBER, clue('G', "(C)(1)"));
        assertValue("H", FormulaError.EXPONENTFRACTIONALNUMBER, clue('H', "2^C"));
        assertValue("1", FormulaError.NOMATHERROR, clue('I', ".5+.5"));
        // (-2)^-1 is -1/2, and multiplied by 2 gives -1.
        assertValue("-1", FormulaError.NOMATHERROR, clue('J', "(-2)^-1*2"));
    }

    @Test
    public void cycleIsReportedAndGoneOnceBroken() {
        clue('A', "B+1");
        Clue b = clue('B', "A");
        // A and B refer to each other, so B reports the cycle with its own name, as C does for
        // referring to itself.
        assertValue("B", FormulaError.CYCLICFORMULA, b);
        assertValue("C", FormulaError.CYCLICFORMULA, clue('C', "C*2"));
        // Storing a new formula for A breaks the cycle, and the same Clue object now yields 5.
        clue('A', "5");
        assertValue("5", FormulaError.NOMATHERROR, b);
    }

    @Test
    public void syntaxAndOtherErrorsGiveTheClueName() {
        assertValue("A", FormulaError.SYNTAXERROR, clue('A', "2x"));
        assertValue("A", FormulaError.SYNTAXERROR, clue('B', "A+1")); // the failing clue's error and name
        assertValue("C", FormulaError.NOVALUE, clue('C', ""));
        // A clue with an empty formula has no value. So does any clue referring to it, and that
        // clue reports the empty clue's name.
        assertValue("C", FormulaError.NOVALUE, clue('D', "C"));
        assertValue("E", FormulaError.INCOMPLETE, clue('E', "(5"));
        assertValue("F", FormulaError.BRACESMISMATCH, clue('F', "5)"));
        assertValue("G", FormulaError.DIVIDEBYZERO, clue('G', "1/0"));
        assertValue("I", FormulaError.DIVIDEBYZERO, clue('I', "0^-1"));
        // An 11-digit literal is beyond the range a clue accepts.
        assertValue("H", FormulaError.INTEGEROVERFLOW, clue('H', "99999999999"));
    }
}
