package com.elviza.view.model;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.elviza.view.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class wraps all the details which define a cache in elviZa.
 */
public class CacheInfo {
	/**
	 * The ID of the cache.
	 * 
	 * @see Cache
	 */
	private long cacheId;
	/**
	 * The description of the cache.
	 */
	private String description;
	/**
	 * The hint of the cache.
	 */
	private String hint;
	/**
	 * The notes of the cache, stored as a log entry.
	 */
	private String notes;
	/**
	 * The clues of the cache.
	 */
	private Clue clues[];
	/**
	 * The Waypoints of the cache.
	 */
	private LinkedList<Waypoint> waypoints;
	/**
	 * The "waypoint" which actually holds the cache.
	 */
	private Waypoint cache_location;

	/**
	 * Main constructor for the CacheInfo object. With this one, all the members start out with
	 * the default values.
	 * 
	 * @param cacheId
	 *            The id (reference) of the Cache this CacheInfo belongs to.
	 */
	public CacheInfo(long cacheId) {
		this.cacheId = cacheId; // Reference to the "super-class" Cache.
		description = ""; // The description of the cache.
		hint = ""; // The hint of the cache.
		notes = ""; // The notes of the cache, stored as a log entry.
		clues = new Clue[26]; // The clues of the cache
		waypoints = new LinkedList<Waypoint>(); // The Waypoints of the cache.
		// Runs before the clue loop, and reads the default cache location from the shared Model,
		// so that location must be available whenever a CacheInfo is built.
		addDefaultCacheLocation(); // App location is preset for cache.
		// Initialize the Clues.
		for (int i = 0; i < clues.length; i++) {
			// Clue i gets the letter 'A' + i, e.g. index 2 becomes "C". Clue.get_index() and the
			// formula lookup in Clue both rely on this order.
			char letter = (char) (i + 'A');
			String s = "" + letter;
			clues[i] = new Clue(s, "");
			// Each Clue holds the whole shared array so it can resolve references like "A+B" to
			// its sibling clues.
			clues[i].set_cluesArray(clues);
		}

	}

	/**
	 * Second constructor for the CacheInfo object. With this one, all the members get initialized
	 * to values already stored in the cache object.
	 * 
	 * @param cacheId
	 *            The id (reference) of the Cache this CacheInfo belongs to.
	 * @param cache_loc
	 *            The "waypoint" which actually holds the cache.
	 * @param description
	 *            The description of the cache.
	 * @param notes
	 *            The notes of the cache, stored as a log entry.
	 * @param hint
	 *            The hint of the cache.
	 * @param clues
	 *            The clues of the cache
	 * @param waypoints
	 *            The Waypoints of the cache.
	 */
	public CacheInfo(long cacheId, Waypoint cache_loc, String description, String notes, String hint, Clue[] clues,
			LinkedList<Waypoint> waypoints) {
		this.cacheId = cacheId;
		// Unlike the first constructor, nothing creates a default location here, so cache_location
		// may be null until store_parameters or set_cache_location sets it.
		this.cache_location = cache_loc;
		// Null text fields become "" so getURLAddCacheString can encode the hint without a null
		// check.
		if (description == null) {
			this.description = "";
		} else {
			this.description = description;
		}
		if (notes == null) {
			this.notes = "";
		} else {
			this.notes = notes;
		}
		if (hint == null) {
			this.hint = "";
		} else {
			this.hint = hint;
		}
		// The array and list are stored as given, not copied, so later changes by the caller show
		// up here. The clues array must hold 26 entries, because the URL builder indexes all of
		// them.
		this.clues = clues;
		this.waypoints = waypoints;
	}

	/**
	 * Set-function for the cache_id member.
	 * 
	 * @param cacheId
	 *            the new value of the member.
	 */
	protected void set_cacheId(long cacheId) {
		this.cacheId = cacheId;
	}

	/**
	 * Set-function for the cache description member.
	 * 
	 * @param description
	 *            the new value of the member.
	 */
	protected void set_description(String description) {
		this.description = description;
	}

	/**
	 * Set-function for the cache hint member.
	 * 
	 * @param hint
	 *            the new value of the member.
	 */
	protected void set_hint(String hint) {
		this.hint = hint;
	}

	/**
	 * Set-function for the cache notes member.
	 * 
	 * @param notes
	 *            the new value of the member.
	 */
	protected void set_notes(String notes) {
		this.notes = notes;
	}

	/**
	 * Set-function for the cache location member.
	 * 
	 * @param cacheLoc
	 *            the new value of the member.
	 */
	protected void set_cache_location(Waypoint cacheLoc) {
		cache_location = cacheLoc;
	}

	/**
	 * Get-function for the cacheId member.
	 * 
	 * @return the current value of the member.
	 */
	public long get_cacheId() {
		return cacheId;
	}

	/**
	 * Get-function for the cache location member.
	 * 
	 * @return the current value of the member.
	 */
	public Waypoint get_cache_location() {
		return cache_location;
	}

	/**
	 * Get-function for the cache description member.
	 * 
	 * @return the current value of the member.
	 */
	public String get_description() {
		return description;
	}

	/**
	 * Get-function for the cache hint member.
	 * 
	 * @return the current value of the member.
	 */
	public String get_hint() {
		return hint;
	}

	/**
	 * Get-function for the notes member.
	 * 
	 * @return the current value of the member.
	 */
	public String get_notes() {
		return notes;
	}

	/**
	 * Get-function for the Waypoints member.
	 * 
	 * @return the LinkedList of Waypoints.
	 */
	public LinkedList<Waypoint> get_waypoints() {
		return waypoints;
	}

	/**
	 * Get-function for the clues member.
	 * 
	 * @return the array of Clue objects.
	 */
	public Clue[] get_clues() {
		return clues;
	}

	/**
	 * Returns a URL-form of the cache and its information, which will add this cache to the
	 * ElviZa website.
	 * 
	 * @param type_of_phone
	 *            The type of phone the user has. "android" yields an http URL, any other value a
	 *            elviza:// URL.
	 * @return The URL to call to add this cache to your ElviZa website.
	 */
	public String getURLAddCacheString(String type_of_phone) {
		String result = "";
		try {
			// Get the current Cache as stored in the program memory.
			Cache curCache = Model.getModel().get_curCache();
			result = "";

			// The start of the URL depends on the type of phone.
			if (type_of_phone.equalsIgnoreCase("android")) {
				result += "http://www.elviza.com/add/cache?id=";
			} else {
				result += "elviza://add/cache?id=";
			}
			// Call is id=<GCCODE>&name=<NAME OF CACHE>
			result += curCache.get_gcCode() + "&name=" + URLEncoder.encode(curCache.get_name(), "UTF-8");
			// The type of the cache.
			String type = "";
			// The switch maps the enum to the fixed tokens that the receiving site expects. Any
			// new cache type falls back to "unknown".
			switch (curCache.get_type()) {
			case TRADITIONAL:
				type = "traditional";
				break;
			case MULTI:
				type = "multi";
				break;
			case PUZZLE:
				type = "puzzle";
				break;
			case EARTH:
				type = "earth";
				break;
			default:
				type = "unknown";
				break;
			}
			// Add, for the current cache: &type=<CACHE TYPE>&hint=<HINT>
			result += "&type=" + URLEncoder.encode(type, "UTF-8") + "&hint=" + URLEncoder.encode(hint, "UTF-8");

			// Add, if present: &description=<DESCRIPTION>
			if (description != null && description.length() > 0) {
				result += "&description=" + URLEncoder.encode(description, "UTF-8");
			}

			// Add, if present: &log=<NOTES>
			if (notes != null && notes.length() > 0) {
				result += "&log=" + URLEncoder.encode(notes, "UTF-8");
			}

			// Add: &parking=<latitude>;<longitude>
			result += "&parking=" + curCache.get_parking().latitude + ";" + curCache.get_parking().longitude;

			// For every waypoint n (1-based): &wp<n>=<PARAMETERS>&xwp<n>=<EXTENDED PARAMETERS>
			for (int i = 0; i < waypoints.size(); i++) {
				Waypoint wp = waypoints.get(i);
				// Waypoint keys are numbered from 1, matching the "wp" + n lookup in
				// store_parameters.
				result += "&wp" + (i + 1) + "=" + URLEncoder.encode(wp.getParameterString(), "UTF-8");
				result += "&xwp" + (i + 1) + "=" + URLEncoder.encode(wp.getExtendedParameterString(), "UTF-8");
			}

			// For every Clue which has a formula: &cl<LETTER>=<FORMULA>
			char c = 'A';
			// A null entry in clues would throw here, because every slot from 0 to 25 is
			// dereferenced.
			for (int i = 0; i < 26; i++) {
				Clue clue = clues[i];
				if (clue.get_formula() != null && clue.get_formula().length() > 0) {
					result += "&cl" + c + "=" + URLEncoder.encode(clue.get_formula(), "UTF-8");
				}
				c++;
			}

			// And the location of the cache itself: cache=<FORMULA>
			result += "&cache=" + URLEncoder.encode(cache_location.getParameterString(), "UTF-8");

			// Add: &date=<DATE IN FORMAT yyyy-MM-dd HH:mm>
			// Date is always present and used as start date of the cache.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// This uses the single-argument encode, which uses the platform default charset
			// instead of UTF-8. The space and ':' in the date still get escaped.
			result += "&date=" + URLEncoder.encode(formatter.format(new Date(curCache.get_date())));

			// Add: &size=<SIZE>&difficulty=<DIFFICULTY>&terrain=<TERRAIN>
			result += "&size=" + URLEncoder.encode(String.valueOf(curCache.get_size()), "UTF-8");
			result += "&difficulty=" + URLEncoder.encode(String.valueOf(curCache.get_difficulty()), "UTF-8");
			result += "&terrain=" + URLEncoder.encode(String.valueOf(curCache.get_terrain()), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, the partly built URL is returned instead of an error.
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Takes the HashMap of the parameter list of a ElviZa URL, and places all the values of the
	 * parameters in the cache.
	 * 
	 * @param parameters
	 *            The parameter HashMap with (potentially URLDecoded) values.
	 */
	public void store_parameters(HashMap<String, String> parameters) {
		Model m = Model.getModel();
		int maxWPNumber = 0;
		// HashMap order is not defined, so the keys may arrive in any order. Waypoint values are
		// therefore only collected here and applied after the loop, in numeric order.
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			if (key.equalsIgnoreCase("hint")) {
				m.set_cache_hint(value);
			}
			else if (key.equalsIgnoreCase("description")) {
				m.set_cache_description(value);
			}
			else if (key.equalsIgnoreCase("log")) {
				m.set_cache_notes(value);
			}
			else if (key.equalsIgnoreCase("cache")) {
				// If it wasn't there yet, add it.
				if (cache_location == null) {
					addDefaultCacheLocation();
				}
				// A "cache" value is parsed into the cache location, which is created first if it
				// is missing.
				cache_location.storeParameters(value);
			}
			else if (key.equalsIgnoreCase("terrain")) {
				// A non-numeric terrain, difficulty or size throws NumberFormatException, which
				// aborts the rest of the import.
				m.set_cache_terrain(Double.parseDouble(value));
			}
			else if (key.equalsIgnoreCase("difficulty")) {
				m.set_cache_difficulty(Double.parseDouble(value));
			}
			else if (key.equalsIgnoreCase("size")) {
				m.set_cache_size(Integer.parseInt(value));
			}
			else if (key.length() >= 3) {
				// startsWith("wp") does not match "xwp" keys; those are read in the waypoint loop
				// below. A key like "wpX" makes parseInt throw.
				if (key.startsWith("wp")) {
					int number = Integer.parseInt(key.substring(2));
					if (number > maxWPNumber) {
						maxWPNumber = number;
					}
				} else if (key.startsWith("cl")) {
					char c = key.charAt(2);
					// Only uppercase clue letters are accepted. For example, "clc" gives an index
					// of 34 and is dropped.
					int index = c - 'A';
					if (index >= 0 && index < 26) {
						m.set_curClue(index);
						// Setting the formula goes through the Model's current clue, so
						// set_curClue must come first.
						m.set_clue_formula(value.replaceAll(" ", ""));
					}
				}
			}

		}
		if (maxWPNumber > 99) {
			// The cap keeps a forged large index such as wp100000 from creating that many
			// waypoints. The waypoints themselves are created one at a time.
			maxWPNumber = 99; // Cap the number of waypoints.
		}
		for (int wpNumber = 1; wpNumber <= maxWPNumber; wpNumber++) {
			// add new Waypoints if there currently is too little.
			if (wpNumber > numberOfWaypoints()) {
				m.add_waypoint();
			}
			Waypoint wp = m.get_waypoint(wpNumber-1);
			String key = "wp" + wpNumber;
			String value = parameters.get(key);
			if (value != null) {
				wp.storeParameters(value);
			}
			key = "xwp" + wpNumber;
			String extendedValue = parameters.get(key);
			if (extendedValue != null) {
				wp.storeExtendedParameters(extendedValue);
			}
		}
		// This fallback runs after the waypoints are stored, so waypoint 1's location is already
		// updated.
		if (parameters.get("parking")==null) {
			// No parking location given: use the location of the first WP.
			if (numberOfWaypoints() > 0) {
				Waypoint wp = getWayPointAtIndex(0);
				MyLocation loc = wp.get_location();
				if (loc != null) {
					m.set_cache_parking(loc.latitude, loc.longitude);
				}
			}
		}
		if (parameters.get("cache")==null) {
			// No cache location given: preset the cache coordinates to the parking location.
			m.set_curWaypoint(-1); // Cache coordinates.
			// The cache waypoint (current index -1) is seeded from the parking location, which the
			// block above may just have set.
			m.set_waypoint_formulalatitude(m.get_curCache().get_parking().stringLatitudeWGS84());
			m.set_waypoint_formulalongitude(m.get_curCache().get_parking().stringLongitudeWGS84());
		}			
	}

	/**
	 * Returns the number of waypoints in this cache.
	 * 
	 * @return The number of waypoints in this cache.
	 */
	public int numberOfWaypoints() {
		return waypoints.size();
	}

	/**
	 * Returns true if the Cache contains a Waypoint with the given name.
	 * 
	 * @param name
	 *            The name of the Waypoint in question.
	 * @return True if the Cache contains a Waypoint with the given name.
	 */
	public boolean containsWayPointNamed(String name) {
		return (wayPointNamed(name) != null);
	}

	/**
	 * Searches for the Waypoint with the given name.
	 * 
	 * @param named
	 *            The name of the Waypoint in question.
	 * @return The Waypoint if there is one with the given name, otherwise null.
	 */
	public Waypoint wayPointNamed(String named) {
		Waypoint waypoint;
		// This searches the Model's waypoint list, not this object's own list as
		// wayPointWithIdPrefix does.
		for (Iterator<Waypoint> iterator = Model.getModel().get_waypointlist().iterator(); iterator.hasNext();) {
			waypoint = iterator.next();
			if (waypoint.get_name().equalsIgnoreCase(named)) {
				return waypoint;
			}
		}
		return null;
	}

	/**
	 * Searches for the Waypoint whose ID prefix equals the given one, ignoring case.
	 * 
	 * @param idPrefix
	 *            The prefix in question.
	 * @return The Waypoint if there is one with the given prefix, otherwise null.
	 */
	public Waypoint wayPointWithIdPrefix(String idPrefix) {
		Waypoint waypoint;
		for (Iterator<Waypoint> iterator = waypoints.iterator(); iterator.hasNext();) {
			waypoint = iterator.next();
			if (waypoint.get_IDPrefix().equalsIgnoreCase(idPrefix)) {
				return waypoint;
			}
		}
		return null;
	}

	/**
	 * Returns the Waypoint at the given 0-based index.
	 * 
	 * @param index
	 *            The index of the Waypoint in question.
	 * @return The Waypoint at the given index.
	 */
	public Waypoint getWayPointAtIndex(int index) {
		return waypoints.get(index);
	}

	/**
	 * returns the index of the given Waypoint.
	 * 
	 * @param wp
	 *            The Waypoint in question.
	 */
	public int indexOfWaypoint(Waypoint wp) {
		return waypoints.indexOf(wp);
	}

	/**
	 * Adds a new waypoint object to the Cache and initializes the necessary fields in it.
	 * 
	 * @param wp
	 *            The Waypoint to add to this CacheInfo.
	 */
	public Waypoint addNewWayPoint(Waypoint wp) {
		// Set the name.
		String wpName = determineDefaultName(wp);
		Model.getModel().set_waypoint_name(wpName);

		// Set the default location of the new waypoint to the last known location
		// of the previous waypoints.
		MyLocation prevLoc = null;
		// The new waypoint is taken to be already last in the list, so the search starts at size-2
		// and walks back to the nearest waypoint with a known location.
		for (int previousIndex = numberOfWaypoints() - 2; previousIndex >= 0 && prevLoc == null; previousIndex--) {
			// This moves the Model's current waypoint as a side effect. The line after the loop
			// restores it to the new waypoint.
			Model.getModel().set_curWaypoint(previousIndex);
			prevLoc = Model.getModel().get_curWaypoint().get_location();
		}
		// Reset the current waypoint to the one we just added.
		Model.getModel().set_curWaypoint(wp.get_serialnr() - 1);

		// Default to the parking location of the cache.
		if (prevLoc == null) {
			prevLoc = Model.getModel().get_cache(get_cacheId()).get_parking();
		}
		// Initialize the formula with the previous location.
		if (prevLoc != null) {
			// The substrings (8 and 9 characters) assume the WGS84 strings are at least that long.
			// If they are shorter, StringIndexOutOfBoundsException is thrown.
			Model.getModel().set_waypoint_formulalatitude(prevLoc.stringLatitudeWGS84().substring(0, 8));
			Model.getModel().set_waypoint_formulalongitude(prevLoc.stringLongitudeWGS84().substring(0, 9));
		}

		return wp;
	}

	/**
	 * Searches for a Waypoint near the argument location to adjust the editor fields to.
	 * 
	 * @param location
	 *            The current location.
	 * @return A Waypoint near the current location to adjust the editor fields to, or null if not
	 *         present.
	 */
	public Waypoint findWaypointNearLocation(MyLocation location) {
		// The cache location takes precedence over the other waypoints.
		if (location.distanceTo(cache_location.get_location()) < 25.0) {
			return cache_location;
		}
		for (Iterator<Waypoint> iterator = waypoints.iterator(); iterator.hasNext();) {
			Waypoint waypoint = iterator.next();
			if (location.distanceTo(waypoint.get_location()) < 25.0) {
				return waypoint;
			}
		}
		return null;
	}

	/**
	 * @param wp
	 *            The Waypoint the Cache is about to add.
	 * @return the default name for a new Waypoint the Cache is about to add.
	 */
	private String determineDefaultName(Waypoint wp) {
		// Derive the name from the previous waypoint, e.g. "WP 15" becomes "WP 16".
		String wpName = "WP1";
		// As in addNewWayPoint, size-2 is the waypoint before the one just added. With no earlier
		// waypoint the name stays "WP1".
		int previousIndex = numberOfWaypoints() - 2;
		if (previousIndex >= 0) {
			Model.getModel().set_curWaypoint(previousIndex);
			Waypoint prevWP = Model.getModel().get_curWaypoint();
			String prevName = prevWP.get_name();
			int length = prevName.length();
			int indexStartNumericPart = 0;
			int indexEndNumericPart = 0;
			boolean bCollectingNumber = false;
			if (length > 0) {
				for (int index = 0; index < length; index++) {
					char c = prevName.charAt(index);
					if (c >= '0' && c <= '9') {
						if (bCollectingNumber == false) {
							bCollectingNumber = true;
							indexStartNumericPart = index;
						}
						indexEndNumericPart = index;
					} else {
						if (bCollectingNumber == false) {
							// It wasn't a number either. Skip this character.
							continue;
						} // else:
						// Only the first run of digits is used. For example, "A12B3" gives prefix
						// "A", number 12, postfix "B3", and becomes "A13B3".
						break; // Done collecting a number.
					}
				}
				if (!bCollectingNumber) {
					// We didn't find a number in the entire name.
					wpName = prevName + " 1";
				} else {
					String prefix = "";
					if (indexStartNumericPart > 0) {
						prefix = prevName.substring(0, indexStartNumericPart);
					}
					String postfix = "";
					if (indexEndNumericPart + 1 < length) {
						postfix = prevName.substring(indexEndNumericPart + 1, length);
					}
					String middle = prevName.substring(indexStartNumericPart, indexEndNumericPart + 1);
					wpName = "?";
					try {
						// A digit run too long for an int makes parseInt fail, and the name stays
						// "?".
						int number = Integer.parseInt(middle);
						wpName = prefix + (number + 1) + postfix;
					} catch (NumberFormatException e) {
						// Keep "?" as the name.
					}
				}
			}
		}

		// Reset the current waypoint to the newly created one.
		Model.getModel().set_curWaypoint(wp.get_serialnr() - 1); // Reset.
		return wpName;
	}

	/**
	 * Add the default cache location.
	 */
	public void addDefaultCacheLocation() {
		// Serial number -1 marks the cache-location waypoint. set_curWaypoint(-1) elsewhere
		// selects it.
		cache_location = new Waypoint(-1);
		MyLocation loc = Model.getModel().get_default_cache_location();
		cache_location.set_formulalatitude(loc.stringLatitudeWGS84());
		cache_location.set_formulalongitude(loc.stringLongitudeWGS84());
		cache_location.set_name(Model.getModel().get_string(R.string.cache));
	}

	/**
	 * Returns a set of HTML paragraphs describing this cache, for use in a Web View.
	 * 
	 * @return Create a set of HTML paragraphs describing the current cache, for use in a Web View.
	 */
	public String getHTMLOfCache() {
		Model m = Model.getModel();
		// Unlike getURLAddCacheString, this resolves the cache through cacheId. The clues,
		// however, come from the Model's current clue list.
		Cache corr_cache = m.get_cache(get_cacheId());
		String type = "";
		switch (corr_cache.get_type()) {
		case TRADITIONAL:
			type = m.get_string(R.string.CACHETYPE_traditional);
			break;
		case MULTI:
			type = m.get_string(R.string.CACHETYPE_multi);
			break;
		case PUZZLE:
			type = m.get_string(R.string.CACHETYPE_mystery);
			break;
		case EARTH:
			type = m.get_string(R.string.CACHETYPE_earth);
			break;
		default:
			type = m.get_string(R.string.CACHETYPE_unknown);
			break;
		}
		String result = "";
		result += "<h1>Cache code: " + TextUtils.htmlEncode(corr_cache.get_gcCode()) + "</h1>";
		result += "<h2>Name: " + TextUtils.htmlEncode(corr_cache.get_name()) + "</h2>";
		result += "<p>Cache type: " + TextUtils.htmlEncode(type) + "</p>";
		result += "<p>Park at: " + TextUtils.htmlEncode(corr_cache.get_parking().stringWGS84()) + "</p>";
		result += "<p>Waypoints:<br/>";
		for (int i = 0; i < numberOfWaypoints(); i++) {
			Waypoint wp = getWayPointAtIndex(i);
			if (wp.get_found()) {
				// Only names and formulas are HTML-encoded here. The computed values are inserted
				// as they are.
				result += TextUtils.htmlEncode(wp.get_name()) + " = " + TextUtils.htmlEncode(wp.getHumanReadableString()) + " => "
						+ wp.getStringValue() + "<br/>";
			} else {
				result += "<b>" + TextUtils.htmlEncode(wp.get_name()) + "</b>= "
						+ TextUtils.htmlEncode(wp.getHumanReadableString()) + " => " + wp.getStringValue() + "<br/>";
			}
		}
		result += "</p>";
		result += "<p>Clues:<br/>";
		char c = 'A';
		for (int i = 0; i < 26; i++) {
			Clue clue = m.get_cluelist()[i];
			if (clue != null && clue.get_formula() != null && clue.get_formula().length() > 0) {
				result += "Clue " + c + "= " + TextUtils.htmlEncode(clue.get_formula());
				if (!clue.get_formula().equals(clue.getStringValue())) {
					result += " => " + TextUtils.htmlEncode(clue.getStringValue());
				}
				result += "<br/>";
			}
			c++;
		}
		result += "</p>";
		result += "<p>Cache: " + TextUtils.htmlEncode(get_cache_location().getHumanReadableString()) + " => "
				+ TextUtils.htmlEncode(get_cache_location().getStringValue()) + "</p>";
		if (corr_cache.get_hasStarted()) {
			// The pattern is cut to its first 18 characters, for example "dd MMM. yyyy kk:mm". The
			// kk hour runs from 1 to 24.
			String stringDate = (String) DateFormat.format("dd MMM. yyyy kk:mm"
					.subSequence(0, 18), corr_cache.get_date());
			if (get_cache_location().get_found()) {
				result += "<p>Status: Arrived at cache on: " + stringDate + "</p>";
			} else {
				result += "<p>Status: Busy, visited last WP on: " + stringDate + "</p>";
			}
		} else {
			result += "<p>Status: Not started yet</p>";
		}
		if (get_notes() != null && get_notes().length() > 0) {
			result += "<h1>Log notes</h1>";
			result += "<p>" + TextUtils.htmlEncode(get_notes()) + "</p>";
		} else {
			result += "<h1>No log notes</h1>";
		}
		// The code must be longer than 3 characters. The first two characters pick the site, for
		// example "GC" or "OC".
		if (corr_cache.get_gcCode() != null && corr_cache.get_gcCode().length() > 3) {
			String kind = corr_cache.get_gcCode().substring(0, 2);
			if (kind.equalsIgnoreCase("GC")) {
				result += "<hr>";
				result += "<p>Geocaching.com links:<br/>";
				result += String.format("<a href=\"http://www.geocaching.com/seek/cache_details.aspx?wp=%s\">Cache details</a><br/>",
						TextUtils.htmlEncode(corr_cache.get_gcCode()));
				result += String.format("<a href=\"http://www.geocaching.com/seek/log.aspx?wp=%s\">Log your visit</a><br/>",
						TextUtils.htmlEncode(corr_cache.get_gcCode()));
				result += "</p>";
			} else if (kind.equalsIgnoreCase("OC")) {
				result += "<hr>";
				result += "<p>Opencaching.de link:<br/>";
				result += String.format("<a href=\"http://www.opencaching.de/viewcache.php?wp=%s\">Cache details</a></p>",
						TextUtils.htmlEncode(corr_cache.get_gcCode()));
			}
		}

		return result;
	}
}
