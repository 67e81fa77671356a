package com.elviza.view.model;

import java.io.Serializable;

/**
 * Plain latitude/longitude pair in decimal degrees; north and east are positive, south and west
 * negative.
 */
public class MyLocation implements Serializable {
    private static final double EarthMeanRadius = 6371000; // metres
	public double latitude;
	public double longitude;
	
	/**
	 * Folds values up to one wrap out of range back into range, e.g. longitude 190 becomes -170; a
	 * value more than one wrap out, such as 600, stays out of range.
	 */
	public MyLocation(double lat, double lng) {
		if (lat < -90.0) // If we're latitude -99, then relative to the other pole we're latitude 81.
			lat += 180.0;
		if (lat > 90.0)
			lat -= 180.0;
		
		// If we're longitude 256, then relative to the other side of the meridian we're longitude -104.
		if (lng < -180.0)
			lng += 360.0;
		if (lng > 180.0)
			lng -= 360.0;
		
		latitude = lat;
		longitude = lng;
	}
	
	
	// This parses out the two angles from a String. Components that cannot be parsed are skipped.
	public MyLocation(String rawInput) {
		double angle[]=new double[2];	// Parsed out decimal angle
		double asign[]=new double[2];	// Parsed out sign of the angle
		int posn;
		int counter;
		char ch;
		int subCounter;
		double divider;
		String substr;
		String input;
		int posnEnd;
		String allowed;
		String signs;
		boolean bNeedSwap = false;

		input = rawInput.toUpperCase().trim();
		allowed = "0123456789.";
		signs = "NSEW+-";

		for (counter = 0; counter <= 1; counter++) {
			angle[counter] = 0;
			asign[counter] = 1;

			posn = locationOfCharacterFromSetInString(signs, input);
			if (posn == -1) {
				// not found, so give first character location
				posn = locationOfCharacterFromSetInString(allowed, input);
				if (posn == -1) {
					// error, no numbers found
					break;
				}
			}
			ch = input.charAt(posn);

			// Swap lat and long only for entire coordinate
			if (0 == counter && ('E' == ch || 'W' == ch)) {
				bNeedSwap = true;
			}

			if ('-' == ch || 'S' == ch || 'W' == ch) {
				asign[counter] = -1; // negative angle
			}

			// skip past sign character
			if (signs.indexOf(ch) >= 0) {
				posn++;
			}

			// skip past whitespace, until we get to the first number after the sign
			input = input.substring(posn).trim();

			// next we read the up to 3 components of our angle
			divider = 1;
			// Degrees, minutes and seconds are summed with a divider that grows by 60 per part:
			// "47 30 36" gives 47 + 30/60 + 36/3600 = 47.51. A ' or " right after a number forces
			// that part to be read as minutes or seconds.
			for (subCounter = 1; subCounter <= 3; subCounter++) {
				ch = '+';
				posnEnd = locationOfCharacterNotFromSetInString(allowed, input);
				if (posnEnd == -1) {
					posnEnd = input.length();
				} else {
					ch = input.charAt(posnEnd);
					switch (ch) {
					case '\'':
						divider = 60.0;
						break;
					case '"':
						divider = 3600.0;
						break;
					}
				}
				substr = input.substring(0, posnEnd);

				if (substr.length() > 0) {
					try {
						double d = Double.parseDouble(substr);
						angle[counter] += d / divider;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A sign letter is not consumed here, so the next angle's search starts on it; any
				// other stop character (tick or space) is skipped.
				if (signs.indexOf(ch) >= 0) {
					// skip past directions characters
				} else {
					posnEnd++;
				}

				// The divider grows even when a part was empty, so later parts keep their place as
				// minutes and seconds.
				divider = divider * 60.0;
				// if no more characters remain, then we're done
				if (posnEnd >= input.length()) {
					break;
				} else {
					// there are more characters, so skip past the selected tick
					// marks, and then skip whitespace
					input = input.substring(posnEnd).trim();
				}
			}
		}

		// Now build the return value
		angle[0] = angle[0] * asign[0];
		angle[1] = angle[1] * asign[1];

		if (bNeedSwap) {
			latitude = angle[1];
			longitude = angle[0];
		} else {
			latitude = angle[0];
			longitude = angle[1];
		}
	}


	/*
	 * Find first character of referenced string that is not in the set of
	 * characters. If all characters are from the set, return -1, otherwise
	 * return zero-based offset of first non-matching character.
	 */
	private int locationOfCharacterNotFromSetInString(String set, String string) {
		int i;

		for (i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			if (set.indexOf(ch) == -1) {
				return (i);
			}
		}
		return (-1);
	}

	/*
	 * Find first character of referenced string that matches one of the
	 * characters in the set. If there are no matches, then return -1, else
	 * return a zero based offset of the matching character.
	 */
	private int locationOfCharacterFromSetInString(String set, String string) {
		int i;
		for (i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			if (set.indexOf(ch) >= 0) {
				return (i);
			}
		}
		return (-1);
	}


	public String stringWGS84() {
		return this.stringLatitudeWGS84() + " " + this.stringLongitudeWGS84();
	}

	public String stringLatitudeWGS84() {
		double dVal = this.latitude;

		if (Double.isNaN(dVal)) {
			return "N ??°??.???";
		}

		char prefix = 'N';
		if (dVal < 0.0) {
			prefix = 'S';
			dVal = -dVal;
		}

		int degrees = (int)Math.floor(dVal);
		double fractionalDegrees = Math.abs(dVal - degrees);

		double dMinutes = 60.0 * fractionalDegrees;
		int minutes = (int)Math.floor(dMinutes);
		double fractionalMinutes = Math.abs(dMinutes - minutes);

		// The fraction of a minute is printed as "0.xyz"; if rounding pushes it to "1.000" the
		// minute is carried, and a minute count of 60 then carries into degrees, e.g. 47.99999
		// gives N 48°00.000.
		String str_sec = String.format("%1.3f", fractionalMinutes);
		if (str_sec.charAt(0) == '1') {
			minutes++;
		}
		if (minutes == 60) {
			minutes = 0;
			degrees++;
		}
		// Drops the leading "0." or "1." so only the three decimals remain.
		str_sec = str_sec.substring(2);
		return String.format("%C %02d°%02d.%s", prefix, degrees, minutes, str_sec);
	}

	/**
	 * Same carry logic as the latitude string, with three-digit degrees.
	 */
	public String stringLongitudeWGS84() {
		double dVal = this.longitude;
		if (Double.isNaN(dVal)) {
			return "E ???°??.???";
		}

		char prefix = 'E';
		if (dVal < 0.0) {
			prefix = 'W';
			dVal = -dVal;
		}

		int degrees = (int)Math.floor(dVal);
		double fractionalDegrees = Math.abs(dVal - degrees);

		double dMinutes = 60.0 * fractionalDegrees;
		int minutes = (int)Math.floor(dMinutes);
		float fractionalMinutes = (float)Math.abs(dMinutes - minutes);

		String str_sec = String.format("%1.3f", fractionalMinutes);

		if (str_sec.charAt(0) == '1') {
			minutes++;
		}
		if (minutes == 60) {
			minutes = 0;
			degrees++;
		}

		str_sec = str_sec.substring(2);
		return String.format("%C %03d°%02d.%s", prefix, degrees, minutes, str_sec);
	}

	/**
	 * Destination point on a sphere of mean Earth radius: distance in metres, bearing in degrees
	 * clockwise from north. The constructor folds the resulting longitude back into -180..180.
	 */
	public MyLocation locationAtDistance(double distance, double bearing) {
		double lat1 = Math.toRadians(latitude); // latitude in radians
		double lon1 = Math.toRadians(longitude); // longitude in radians
		double brng = Math.toRadians(bearing); // bearing in radians

		double distR = distance / MyLocation.EarthMeanRadius;
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distR) + Math.cos(lat1)
		* Math.sin(distR) * Math.cos(brng));
		double lon2 = lon1
		+ Math.atan2(Math.sin(brng) * Math.sin(distR) * Math.cos(lat1),
		Math.cos(distR) - Math.sin(lat1) * Math.sin(lat2));

		return new MyLocation(Math.toDegrees(lat2), Math.toDegrees(lon2));
	}


	/**
	 * Calculates the distance in metres between two coordinates using the
	 * Haversine formula.
	 */
	public Double distanceTo(MyLocation destination) {
		Double dist = null;
		try {
			double lat1 = Math.toRadians(this.latitude); // latitude in radians
			double lng1 = Math.toRadians(this.longitude); // longitude in radians
			double lat2 = Math.toRadians(destination.latitude); // latitude in radians
			double lng2 = Math.toRadians(destination.longitude); // longitude in radians

			double dLat = lat2 - lat1;
			double dLon = lng2 - lng1;
			double a = Math.sin(dLat/2) * Math.sin(dLat/2) + 
					   Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon/2) * Math.sin(dLon/2); 
			// atan2 of sqrt(a) and sqrt(1-a) gives the central angle; multiplied by the radius it
			// yields metres.
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
			dist = EarthMeanRadius * c; // distance in metres
		} catch (Exception e) {
		}
		return dist;
	}


	/**
	 * Initial great-circle bearing in degrees; atan2 yields -180..180, so negative values are
	 * shifted into 0..360, e.g. -90 becomes 270.
	 */
	public double bearingTo(MyLocation destination) {
		double lat1 = Math.toRadians(this.latitude); // latitude in radians
		double lng1 = Math.toRadians(this.longitude); // longitude in radians
		double lat2 = Math.toRadians(destination.latitude); // latitude in radians
		double lng2 = Math.toRadians(destination.longitude); // longitude in radians

		double dLon = lng2 - lng1;
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) -
		Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);

		double bearing = Math.toDegrees(Math.atan2(y, x));

		if (bearing < 0.0) {
			bearing = 360 + bearing;
		}

		return bearing;
	}
}
