/*
 * Normalises hand-typed coordinate text. preprocessFormula maps look-alike characters to the
 * symbols a formula parser expects and uppercases the result. cleanupAngleFormula splits off a
 * hemisphere letter and inserts a missing degree sign.
 */
package com.elviza.view.util;

public class InputCleaner {
    public static String preprocessFormula(String formula) {
        // The spaced " X " becomes "*" before the single-character mappings run. Uppercasing
        // happens last, so only lowercase 'x' and 'o' are mapped elsewhere in the text.
        String cleanFormula = formula.trim().replace("\n", " ").replace(" X ", "*");
        cleanFormula = cleanFormula.replace('[', '(');
        cleanFormula = cleanFormula.replace(']', ')');
        cleanFormula = cleanFormula.replace('o', '°');
        cleanFormula = cleanFormula.replace('º', '°');
        cleanFormula = cleanFormula.replace(',', '.');
        cleanFormula = cleanFormula.replace('’', '\'');
        cleanFormula = cleanFormula.replace('x', '*');
        cleanFormula = cleanFormula.replace('‐', '-');
        cleanFormula = cleanFormula.replace('‒', '-');
        cleanFormula = cleanFormula.replace('–', '-');
        cleanFormula = cleanFormula.replace('—', '-');
        cleanFormula = cleanFormula.replace('−', '-');
        // Drops one trailing '.', ',' or ';' from texts of two or more characters. For example, "n
        // 51o 12.345." becomes "N 51° 12.345".
        int nChar = cleanFormula.length();
        if (nChar >= 2) {
            char lastChar = cleanFormula.charAt(nChar - 1);
            if (lastChar == '.' || lastChar == ',' || lastChar == ';')
                cleanFormula = cleanFormula.substring(0, nChar - 1);
        }
        return cleanFormula.toUpperCase();
    }

    /**
     * Empty input returns an empty string without the prefix. A leading '-' flips prefix N to S
     * and E to W and keeps any other prefix. For example, "-51 12.345" with prefix "N" gives "S
     * 51°12.345".
     */
    public static String cleanupAngleFormula(String input, String prefix) {
        input = input.trim().toUpperCase().replace('º', '°');
        String output = "";
        int nCharacters = input.length();
        String sign = prefix;
        if (nCharacters > 0) {
            char c = input.toUpperCase().charAt(0);
            if ("NSEW".indexOf(c) >= 0) {
                sign = Character.toString(c);
                input = input.substring(1).trim();
            } else if (c == '-') {
                if (prefix.equalsIgnoreCase("N")) {
                    sign = "S";
                } else if (prefix.equalsIgnoreCase("E")) {
                    sign = "W";
                }
                input = input.substring(1).trim();
            } else if (c == '+') {
                input = input.substring(1).trim();
            }
            output = output + sign + ' ';

            //if there is input left and no ° char is found, try to add it somewhere
            if (input.length() > 0) {

                //Auto-correct °
                if (input.indexOf("°") == -1) {

                    // When there is no degree sign, the first space, or failing that the first
                    // dot, is replaced by '°', so "51.5" becomes "51°5".
                    int indexPotentialDegrees = input.indexOf(' ');
                    if (indexPotentialDegrees == -1)
                        indexPotentialDegrees = input.indexOf('.');

                    if (indexPotentialDegrees != -1) {
                        input = input.substring(0, indexPotentialDegrees) + '°' + input.substring(indexPotentialDegrees + 1);
                    }
                }

                //remove additional space
                input = input.replace(" ", "");
            }
        }
        return output + input;
    }
}
