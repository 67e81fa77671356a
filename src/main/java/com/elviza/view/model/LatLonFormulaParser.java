package com.elviza.view.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for detecting lat/lon formulas in arbitrary text
 */
public class LatLonFormulaParser {
	/**
	 * The results below are valid only after parseFrom and are reset by setText.
	 */
	private Boolean hasLatLonFormula;
	private String latitudeFormula;
	private String longitudeFormula;
	private int startIndex;
	private int length;
	private String text = "";
	
	public LatLonFormulaParser() {
		clearResults();
	}
	
	private void clearResults() {
		hasLatLonFormula = false;
		latitudeFormula = "";
		longitudeFormula = "";
		startIndex = -1;
		length = 0;
	}
	
	public String getText() {
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
		clearResults();
	}
	
	public Boolean hasLatLonFormula() { return this.hasLatLonFormula; }
	public String getLatitudeFormula() { return this.latitudeFormula; }
	public String getLongitudeFormula() { return this.longitudeFormula; }
	public int getStartIndex() { return this.startIndex; }
	public int getLength() { return this.length; }
	
	/**
	 * Tries to localize a Lat/Lon formula in the text, starting at the given char position.
	 * The results are available through the getters.
	 * @param searchStartIndex Start searching at this char position
	 */
	public void parseFrom(int searchStartIndex) {
		// If the start index is at or past the end of the text, the previous results are left
		// untouched.
		if (searchStartIndex < text.length()) {
			// Hitta lat/lon-f√∂reteelse
			Pattern p = Pattern.compile(
				"(?:^|\\s)" + 
				"(N|S|[Nn]orth|[Ss]outh)" + 															// Latitud - Nord/Syd
				"[\\.:]?\\s*" + 
				"((?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]]))" +	// Latitud - Grader
				"{1,2})\\s*" + 
				"[\u00b0\u00ba\\s\\.]" + 																// Grad-symbol (∞ or symbol)
				"\\s*" + 
				"((?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]]))" +	// Latitud - Minuter
				"{1,2})" +
				"\\s*" + 
				"[\\.,\\s]" + 																			// . eller ,
				"\\s*" + 
				"((?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]]))" +	// Latitud - Minuter (decimaler)
				"{1,3}(?: *[\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212] *(?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]])){1,3})?)" +	// Latitud - Formel (Valfritt)
				"\\s*" +
				"(?:[\\s\\.'\u2019`,;])" + 																// Skiljetecken
				"\\s*" +
				"(?:.*)" + 																				// Valfri str√§ng
				"(E|W|[Ee]ast|[Ww]est)" + 
				"[\\.:]?\\s*" +
				"((?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]]))" +	// Longitud - Grader
				"{1,3})\\s*" + 
				"[\u00b0\u00ba\\s\\.]" + 																// Grad-symbol (∞ eller symbol)
				"\\s*" + 
				"((?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]]))" +	// Longitud - Minuter
				"{1,2})" +
				"\\s*" + 
				"[\\.,\\s]" + 																			// . eller ,
				"\\s*" + 
				"((?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]]))" +	// Longitud - Minuter (decimaler)
				"{1,3}(?: *[\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212] *(?:[A-Za-z0-9]|(?:[\\(\\[](?:\\s*[A-Za-z\\d\\(\\)\\[\\]\\+\\-\\*x\\/\\:\\u2010\\u2012\\u2013\\u2014\\u2212])+\\s*[\\)\\]])){1,3})?)" +	// Longitude - Formel (Valfritt)
				"(?:(?:[\\s\\.'\u2019`,;])|$)"																		// Skiljetecken
			);
			
			// The pattern is recompiled on every call.
			Matcher matcher = p.matcher(text);
			if (matcher.find(searchStartIndex) )
			{
				startIndex = matcher.start();
				// The length is one more than the span the regex actually matched.
				length = matcher.end() - matcher.start() + 1;
				hasLatLonFormula = true;
				String group;
				String degrees;
				String minutes;
				String thousands;
				
				// Extract latitude
				group = matcher.group(1);
				// Groups 2-4 are degrees, minutes and decimal minutes. Inner spaces are removed,
				// so "N 4 8 12 . 3 4 5" gives "N 48°12.345".
				degrees = clearWhitespace(matcher.group(2));
				minutes = clearWhitespace(matcher.group(3));
				thousands = clearWhitespace(matcher.group(4));
				// "north" and "North" are cut down to "N", so the output always starts with a
				// single hemisphere letter followed by a space.
				group = group.substring(0, 1).toUpperCase();							// Only first letter in latitude
				latitudeFormula = group + " "; // Crucial: "N 12.122"
				latitudeFormula += degrees + "\u00b0" + minutes + "." + thousands;
				latitudeFormula = normalize(latitudeFormula);
				
				// Extract longitude
				group = matcher.group(5);
				degrees = clearWhitespace(matcher.group(6));
				minutes = clearWhitespace(matcher.group(7));
				thousands = clearWhitespace(matcher.group(8));
				group = group.substring(0, 1).toUpperCase();							// Only first letter in longitude
				longitudeFormula = group + " "; // This is crucial: "N 12.122"
				longitudeFormula += degrees + "\u00b0" + minutes + "." + thousands;
				longitudeFormula = normalize(longitudeFormula);
			}
			else
			{
				startIndex = -1;
				hasLatLonFormula = false;
			}
		}
	}
	
	/**
	 * Replace certain characters with a equivalents that are accepted by
	 * this app's formula parser.
	 */
	private String normalize( String input )
	{
		// Upper-casing runs after the replacements, so the letter 'x' becomes '*' before it could
		// become 'X'. Letters used as variables end up upper case.
		return input.
			replace('x','*').
			replace(':','/').
			replace('[','(').
			replace(']',')').
			replace('\u2010','-').	// 8208
			replace('\u2012','-').	// 8210
			replace('\u2013','-').	// 8211
			replace('\u2014','-').	// 8212
			replace('\u2212','-').	// 8722
			toUpperCase();					
	}
	
	/**
	 * Remove all whitespace in the specified string.
	 */
	private String clearWhitespace(String stringWithWhiteSpaces)
	{
		return stringWithWhiteSpaces.replaceAll("[\\s\\u00A0]",""); //Remove all whitespace
	}
}
