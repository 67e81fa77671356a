package com.elviza.view.model;

import com.elviza.view.util.MathEvaluator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class controls the behavior of a single Clue (A - Z) of a cache.
 */
public class Clue {

	/**
	 * @return consumes a string formatted in the typical elviZa representation of a fraction as a
	 *         result of the mathematical evaluation of a Waypoint or Clue, and converts it to a
	 *         corresponding double value.
	 */
	public static double convertResultingStringToDouble(String retvalstring) {
		// An unparsable or zero-denominator fraction gives 0.0. A non-numeric plain value makes
		// Double.valueOf throw.
		double retval = 0.0;
		if (retvalstring.startsWith("(")) {
			int index = retvalstring.indexOf("/");
			if (index != -1) {
				double num = Double.valueOf(retvalstring.substring(1, index));
				// The input is expected in the form "(num/denom)". The last character, assumed to
				// be ')', is dropped. For example, "(3/4)" gives 0.75.
				double denom = Double.valueOf(retvalstring.substring(index + 1, retvalstring.length() - 1));
				if (denom != 0.0) {
					retval = num / denom;
				}
			}
		} else {
			retval = Double.valueOf(retvalstring);
		}
		return retval;
	}

	/** The name of the Clue, a single letter (A - Z). */
	private String name;
	/** The (optional) formula to determine the result of the Clue. */
	private String formula;
	/** The array of Clues to which it can refer in its formula. */
	private Clue[] clues;
	/**
	 * Indicates errors in the parsing or evaluation of the value / formula of the Clue.
	 * 
	 * @see FormulaError
	 */
	private FormulaError errorCode;
	/**
	 * Indicates if the Clue is in a state of evaluating itself. This value is here to detect
	 * cyclic references of CLues amongst each other.
	 */
	private boolean evaluating;

	/**
	 * Default constructor of the Clue.
	 */
	protected Clue() {
		name = "?";
		formula = "";
		clues = null;
		errorCode = FormulaError.NOMATHERROR;
		evaluating = false;
	}

	/**
	 * Constructor of the Clue. Clues sometimes need to evaluate each other so they can compute
	 * their formula.
	 * 
	 * @param name
	 *            The single-letter name of this Clue
	 * @param formula
	 *            The formula to calculate the result value of this Clue.
	 */
	protected Clue(String name, String formula) {
		this.name = name;
		this.formula = formula;
		this.clues = null;
		errorCode = FormulaError.NOMATHERROR;
		evaluating = false;
	}

	/**
	 * Passes the array of all Clues to this Clue, so it can evaluate references to other Clues in
	 * its formula.
	 * 
	 * @param clues
	 *            The array of Clues this Clue belongs to.
	 */
	protected void set_cluesArray(Clue[] clues) {
		this.clues = clues;
	}

	/**
	 * @return A string with either the error or the result of the current clue. If the clue
	 *         contains references to other clues, also sets upstream the error of that other clue
	 *         if it should fail parsing.
	 */
	public String getStringValue() {
		// Remove spaces
		String rv = formula.replaceAll(" ", "");

		// Remove leading plusses in the formula.
		if (rv.length() > 0 && rv.startsWith("+") && rv.length() > 1) {
			rv = rv.substring(1);
		}

		// Empty formula: no value.
		if (rv.length() <= 0) {
			errorCode = FormulaError.NOVALUE;
			evaluating = false;
			// Errors return the clue's letter instead of a number. Callers must check
			// get_errorCode before using the result.
			return name;
		}

		// If somehow we end up in a state where we are evaluating while we are being
		// asked to evaluate, abort.
		if (evaluating) {
			// Reaching a clue that is already being evaluated means a cycle, such as A = B and B =
			// A. The flag is cleared so the next call starts fresh.
			errorCode = FormulaError.CYCLICFORMULA;
			evaluating = false;
			return name;
		}

		// Mark as evaluating to detect cyclic references down the line.
		evaluating = true;

		if (clues != null) {
			// Replace any letter by its clue result.
			for (int i = 0; i < rv.length(); i++) {
				char c = rv.charAt(i);
				// Only uppercase letters are references. Lowercase text is passed on to the math
				// engine unchanged.
				if (c >= 'A' && c <= 'Z') {
					int clueIndex = c - 'A';
					// This needs set_cluesArray to have supplied all 26 clues; otherwise a null
					// entry throws.
					Clue clue = clues[clueIndex];
					String value = clue.getStringValue(); // Here the recursion starts.
					FormulaError error = clue.get_errorCode();
					if (error != FormulaError.NOMATHERROR) {
						errorCode = error;
						evaluating = false;
						return value;
					}
					String key = "" + c;
					Pattern p1 = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
					Matcher m = p1.matcher(rv);
					// Every occurrence of the letter is replaced, in either case. Because the
					// value is a digit string, later letters shift position but the loop still
					// scans them.
					rv = m.replaceAll(value);
				}
			}
		}

		// The parsing of the formula will begin now, so we are no longer
		// evaluating.
		evaluating = false;
		errorCode = FormulaError.NOMATHERROR;

		// Parse the string further. Insert | characters between a )( situation.
		String replaceThis = "\\)\\(";
		String withThis = "\\)\\|\\(";
		// Juxtaposed parts get '|' inserted between them, so that MathEvaluator treats them as
		// digit concatenation. For example, "(1)(2)" becomes "(1)|(2)".
		rv = Pattern.compile(replaceThis, Pattern.CASE_INSENSITIVE).matcher(rv).replaceAll(withThis);

		// Parse the string further. Insert | characters between two 0 situations.
		while (rv.contains("00")) {
			replaceThis = "00";
			withThis = "0\\|0";
			rv = Pattern.compile(replaceThis, Pattern.CASE_INSENSITIVE).matcher(rv).replaceAll(withThis);
		}

		// Parse the string further. Insert | characters between a ) and a number.
		// Or between a number and (.
		// Or between a 0 and a number.
		char numChar;
		for (int i = 0; i <= 9; i++) {
			// Between a ) and a number.
			numChar = (char) (i + '0');
			replaceThis = "\\)" + numChar;
			withThis = "\\)\\|" + numChar;
			rv = Pattern.compile(replaceThis, Pattern.CASE_INSENSITIVE).matcher(rv).replaceAll(withThis);
			// Or between a number and (.
			replaceThis = numChar + "\\(";
			withThis = numChar + "\\|\\(";
			rv = Pattern.compile(replaceThis, Pattern.CASE_INSENSITIVE).matcher(rv).replaceAll(withThis);
			// Or between a 0 and a number.
			replaceThis = "0" + numChar;
			withThis = "0\\|" + numChar;
			rv = Pattern.compile(replaceThis, Pattern.CASE_INSENSITIVE).matcher(rv).replaceAll(withThis);
		}

		rv = mathEvaluate(rv);

		return rv;
	}

	/**
	 * @return The error code if there was an error in evaluating this clue recently through call to
	 *         getStringValue(), otherwise FormulaError.NOMATHERROR.
	 */
	public FormulaError get_errorCode() {
		return errorCode;
	}

	private String mathEvaluate(String rv) {
		// Evaluate the mathematical expression; the result may be a fraction.
		MathEvaluator matheval = new MathEvaluator();
		matheval.runMathEngine(rv);
		errorCode = matheval.mathEngineError;
		if (errorCode == FormulaError.NOMATHERROR) {
			MathEvaluator.RichInt n = matheval.pop_numstack();
			rv = "";
			// Leading zeros tracked by the engine are restored as text. For example, with one
			// leading zero, 5 becomes "05".
			while (n.nLeadingZeros-- > 0) {
				rv += "0";
			}
			if (n.denominator == 1L) {
				rv += n.value;
			} else {
				// Non-integer results stay exact as "(value/denominator)".
				// convertResultingStringToDouble parses this form.
				rv += "(" + n.value + "/" + n.denominator + ")";
			}
		} else {
			rv = this.name;
		}
		return rv;
	}

	/**
	 * @return the name of this Clue.
	 */
	public String get_name() {
		return name;
	}

	/**
	 * Set-function for the name of this Clue.
	 * 
	 * @param name
	 *            The new name of this Clue.
	 */
	protected void set_name(String name) {
		this.name = name;
	}

	/**
	 * @return The index of this clue in the Array A - Z, being 0 - 25. So 'A' is 0, and thus the
	 *         0th clue of the array.
	 */
	public int get_index() {
		// This assumes the name is a single uppercase letter. The default "?" gives a negative
		// index.
		return name.charAt(0) - 'A';
	}

	/**
	 * @return The formula which will represent the single value of this Clue. For instance "A-B"
	 *         or "AB * A/B". References to Clues should be uppercase.
	 */
	public String get_formula() {
		return formula;
	}

	/**
	 * Set the formula for this Clue. The formula will be used to calculate the single value of
	 * this Clue.
	 * 
	 * @param formula
	 *            The formula of this expression. For instance "A-B" or "AB * A/B". Uppercase
	 *            should be used for the Clue references.
	 */
	protected void set_formula(String formula) {
		this.formula = formula;
	}
}
