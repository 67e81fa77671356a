/*
 * Shared constants for the model: string keys for cache, cache-info, waypoint and settings
 * columns, and integer codes for dialogs, activity requests, measurement units, compass views and
 * sort orders. It also holds the cache and waypoint type enums. Static helpers turn those enums
 * into stored integers and back, and map lowercase type words and size numbers to values. Each int
 * helper pair round-trips every enum constant, and values outside the known codes fall back to
 * UNKNOWN or OTHER.
 */
package com.elviza.view.model;

public class Constants {
	/*******************************************
	 * Waypoint
	 *******************************************/

	public static final String KEY_WP_NAME = "name";
	public static final String KEY_WP_TYPE = "type";
	public static final String KEY_WP_FOUND = "found";

	/**
	 * Prefixes that take a cache code appended after the wp= parameter to form a details page
	 * address on each service.
	 */
	public static final String OPENCACHING_SHOW = "http://www.opencaching.de/viewcache.php?wp=";
	public static final String GEOCACHING_SHOW = "http://www.geocaching.com/seek/cache_details.aspx?wp=";
	public static final String DEFAULT_SERVICE = "geocaching.com";

	/*******************************************
	 * Cache
	 *******************************************/
	// Cache types
	public static enum CacheType {
		/**
		 * UNKNOWN is what the conversion helpers below return for unrecognised input, and a cache
		 * type still UNKNOWN is the one the import handlers treat as not yet assigned.
		 */
		TRADITIONAL, MULTI, EARTH, PUZZLE, UNKNOWN
	}

	/*******************************************
	 * Waypoint
	 *******************************************/
	public static enum WaypointType {
		WAYPOINT, PARKING, POI, OTHER
	}

	/*******************************************
	 * Dialogs
	 *******************************************/
	// Dialogs
	public static final int DIALOG_MANUALINTERNET = 0;
	public static final int DIALOG_CACHETYPE = 1;
	public static final int DIALOG_SORT = 2;
	public static final int DIALOG_ALREADYEXISTS = 3;
	public static final int DIALOG_OVERWRITE = 4;
	public static final int DIALOG_ADDCACHE_ERROR = 5;
	public static final int DIALOG_WELCOMESCREEN = 6;
	public static final int DIALOG_COULD_NOT_RESOLVE_ADDRESS = 7;
	public static final int DIALOG_NO_RESPONSE = 8; // "Did not get any response from the server"

	/*******************************************
	 * Activity Requests
	 *******************************************/
	public static final int REQUEST_CODE_WP = 0; // Waypoints Edit Screen
	public static final int REQUEST_CODE_CLUE = 1; // Cluedit Edit Screen
	public static final int REQUEST_CODE_LIVE = 2; // LiveCaching
	public static final int REQUEST_CODE_SEARCHCACHES = 3; // Cache search
															// result screen
	public static final int REQUEST_CODE_SEARCHCACHE = 4; // Single Cache Search
															// result
	public static final int REQUEST_CODE_USERINFO = 5; // User login
	public static final int REQUEST_FILTERCHANGE = 6;

	/**
	 * Computed in int arithmetic as 1*1000*60*60*24 = 86,400,000, well below the int limit, then
	 * widened to long.
	 */
	public static final long SERVICEPOLLTIME_MS = 1 * 1000 * 60 * 60 * 24; // One day

	/*******************************************
	 * Table Cache
	 *******************************************/

	public static final String KEY_ROWID = "_id";

	/**
	 * Same string as KEY_WP_FOUND, just as KEY_NAME and KEY_TYPE equal KEY_WP_NAME and
	 * KEY_WP_TYPE, so either constant addresses the same column name.
	 */
	public static final String KEY_FOUND = "found";

	/*******************************************
	 * Table Cache
	 *******************************************/
	public static final String KEY_CACHEID = "cacheid";
	public static final String KEY_GCCODE = "gccode";
	public static final String KEY_NAME = "name";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_STARTED = "started";
	public static final String KEY_DIFFICULTY = "difficulty";
	public static final String KEY_TERRAIN = "terrain";
	public static final String KEY_HINT = "hint";
	public static final String KEY_SIZE = "size";
	public static final String KEY_LOCKED = "locked";
	public static final String KEY_ISLITE = "islite";
	public static final String KEY_ISPROJECTION = "isproj";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_NOTES = "notes";
	public static final String KEY_INSTRUCTIONS = "instructions";
	public static final String KEY_ISOFFSPROJ = "isoffsproj";

	/*******************************************
	 * Table CacheInfo
	 *******************************************/
	public static final String KEY_CLUENAME = "cluename";
	public static final String KEY_CLUESTRING = "cluestring";
	public static final String KEY_FORMULALATITUDE = "formula_latitude";
	public static final String KEY_FORMULALONGITUDE = "formula_longitude";
	public static final String KEY_FORMULALATOFFSET = "formula_lat_offset";
	public static final String KEY_FORMULALONOFFSET = "formula_lon_offset";
	public static final String KEY_FROMWAYPOINT = "from_waypoint";
	public static final String KEY_FORMULABEARING = "formula_bearing";
	public static final String KEY_FORMULADISTANCE = "formula_distance";

	/*******************************************
	 * Table Waypoints
	 *******************************************/
	public static final String KEY_SERIALNR = "serialnr";
	public static final String KEY_DATE = "date";
	public static final String KEY_IDPREFIX = "id_prefix";
	/**
	 * Shares the value "latitude" with KEY_LATITUDE, and the next line shares "longitude" with
	 * KEY_LONGITUDE, so a lookup by either name hits the same key.
	 */
	public static final String KEY_PARKINGLATIT = "latitude";
	public static final String KEY_PARKINGLONGIT = "longitude";
	public static final String KEY_FULLIMGLOCATION = "full_img_location";

	/*******************************************
	 * Table Settings
	 *******************************************/
	public static final String KEY_MEASUNIT = "measunit";
	// Defines the unit of measurement
	// 0: Meter
	// 1: Feet
	public static final int METER = 0;
	public static final int FOOT = 1;
	/**
	 * Multiply feet by this to get meters: 100 ft gives 30.48 m.
	 */
	public static final double METERS_PER_FOOT = 0.3048;

	// Compass default view
	public static final int LATIT_LONGIT = 0;
	public static final int DIST_BEARING = 1;
	public static final int XOFFS_YOFFS = 2;


	// Sort type
	public static final int SORT_GCCODE = 0; 	
	public static final int SORT_NAME = 1;		
	public static final int SORT_STATUS = 2;	// Sort by state (found/ not found / own)
	public static final int SORT_DISTANCE = 3; 	// Sort by distance to current position
	public static final int SORT_NOSORT = 4; 	// No sorting, order of list is unsorted


	/**
	 * Codes 0 to 4 follow declaration order and invert getCacheTypeFromInt, so UNKNOWN maps to 4
	 * and back to UNKNOWN; a null type throws NullPointerException from the switch.
	 */
	public static int getIntFromCacheType(CacheType type) {
		switch (type) {
		case TRADITIONAL:
			return 0;
		case MULTI:
			return 1;
		case EARTH:
			return 2;
		case PUZZLE:
			return 3;
		default:
			return 4;
		}
	}

	/**
	 * Any code other than 0 to 3, such as -1 or 7, yields UNKNOWN rather than an error.
	 */
	public static CacheType getCacheTypeFromInt(int type) {
		switch (type) {
		case 0:
			return CacheType.TRADITIONAL;
		case 1:
			return CacheType.MULTI;
		case 2:
			return CacheType.EARTH;
		case 3:
			return CacheType.PUZZLE;
		default:
			return CacheType.UNKNOWN;
		}
	}

	public static int getIntFromWaypointType(WaypointType type) {
		switch (type) {
		case WAYPOINT:
			return 0;
		case PARKING:
			return 1;
		case POI:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * Inverse of getIntFromWaypointType; codes outside 0 to 2 become OTHER.
	 */
	public static WaypointType getWaypointTypeFromInt(int type) {
		switch (type) {
		case 0:
			return WaypointType.WAYPOINT;
		case 1:
			return WaypointType.PARKING;
		case 2:
			return WaypointType.POI;
		default:
			return WaypointType.OTHER;
		}
	}

	/**
	 * Matching is exact and case-sensitive: "mystery" yields PUZZLE, while "Traditional" or
	 * "puzzle" yield UNKNOWN; a null argument throws NullPointerException.
	 */
	public static CacheType getCacheTypeFromString(String type) {
		switch (type) {
		case "traditional":
			return CacheType.TRADITIONAL;
		case "multi":
			return CacheType.MULTI;
		case "earth":
			return CacheType.EARTH;
		case "mystery":
			return CacheType.PUZZLE;
		default:
			return CacheType.UNKNOWN;
		}
	}

	/**
	 * The input is clamped to 0..5 first, so -3 reads as "unknown" and 9 as "other"; 1 to 5 are
	 * the container sizes the import handlers assign.
	 */
	public static String getSizeString(int size) {
		if (size < 0)
			size = 0;
		if (size > 5)
			size = 5;
		switch (size) {
		case 0:
			return "unknown";
		case 1:
			return "micro";
		case 2:
			return "small";
		case 3:
			return "regular";
		case 4:
			return "large";
		case 5:
			return "other";
		}
		return "out of range";
	}
}
