/*
 * Holds the summary data of one cache, offers ready-made comparators for sorting lists of caches,
 * and builds the external web link for a cache code. A new instance either takes its defaults from
 * the shared Model singleton or copies every field from a SearchResult. Distance always starts at
 * 0 and is filled in later through set_distance. store_parameters does not change the instance
 * itself: it writes each recognised key into Model's current cache and then hands the whole map to
 * Model's current cache info. The natural ordering is by id, ascending.
 */
package com.elviza.view.model;

import com.elviza.view.model.Constants.CacheType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class Cache implements Comparable<Cache>, Serializable
{
	/**
	 * Sorts by name ignoring letter case, since both names are upper-cased before compareTo.
	 */
	public static Comparator<Cache> CacheNameComparator = new Comparator<Cache>() {
		@Override
		public int compare(Cache cache_1, Cache cache_2) {
			String cacheName1 = cache_1.get_name().toUpperCase();
			String cacheName2 = cache_2.get_name().toUpperCase();
			return cacheName1.compareTo(cacheName2);
		}
	};
	/**
	 * Applies the same case-insensitive ordering to the cache code.
	 */
	public static Comparator<Cache> CacheGCCodeComparator = new Comparator<Cache>() {
		@Override
		public int compare(Cache cache_1, Cache cache_2) {
			String cacheCode1 = cache_1.get_gcCode().toUpperCase();
			String cacheCode2 = cache_2.get_gcCode().toUpperCase();
			return cacheCode1.compareTo(cacheCode2);
		}
	};
	/**
	 * Started caches sort before unstarted ones. Among started caches, found ones come before
	 * those not found, and then the later date comes first. For example, two started and found
	 * caches with dates 200 and 100 give -1, so the first stays ahead. Two unstarted caches
	 * compare equal, so a stable sort keeps their order.
	 */
	public static Comparator<Cache> CacheStatusComparator = new Comparator<Cache>() {
		@Override
		public int compare(Cache cache_1, Cache cache_2) {
			int ret_val = 0;
			
			if ((cache_1.get_hasStarted() == true) || (cache_2.get_hasStarted() == true)) {
				if (cache_1.get_hasStarted() == false)			//--> Cache not started is ALWAYS the lower one
					ret_val = 1;
				else	//--> Cache_1 has started		
					if (cache_2.get_hasStarted() == false)			//--> Cache not started is ALWAYS the lower one
						ret_val = -1;
					else { //--> Both caches have started
						if (cache_1.get_found() != cache_2.get_found()) {
							if (cache_1.get_found() == true)
								ret_val = -1;
							else
								ret_val = 1;
						}
						else {
							if (cache_1.get_date() > cache_2.get_date())
								ret_val = -1;
							else if (cache_1.get_date() < cache_2.get_date())
								ret_val = 1;
							else
								ret_val = 0;
						}
					}
			}
			else
				ret_val = 0;		//--> As both caches have not started, ret_val = 0: don't change order.
			return ret_val;		}
	};
	/**
	 * Nearest first: a smaller distance returns -1, and equal distances return 0.
	 */
	public static Comparator<Cache> CacheDistanceComparator = new Comparator<Cache>() {
		@Override
		public int compare(Cache cache_1, Cache cache_2) {
			double distance1 = cache_1.get_distance();
			double distance2 = cache_2.get_distance();
			
			if (distance1 < distance2)
				return -1;
			else if (distance1 > distance2)
				return 1;
			else
				return 0;
		}
	};
	/**
	 * Orders by descending id: the arguments are swapped before calling compareTo, so ids 7 and 5
	 * give -1 and 7 comes first.
	 */
	public static Comparator<Cache> CacheIDComparator = new Comparator<Cache>() {
		@Override
		public int compare(Cache cache_1, Cache cache_2) {
			return cache_2.compareTo(cache_1);
		}
	};
	//--> Highest serial number first
	public static Comparator<Cache> CacheSerialnrComparator = new Comparator<Cache>() {
		@Override
		public int compare(Cache cache_1, Cache cache_2) {
			long serial1 = cache_1.get_serialnr();
			long serial2 = cache_2.get_serialnr();
			
			if (serial1 > serial2)
				return -1;
			else if (serial1 < serial2)
				return 1;
			else
				return 0;
		}
	};

	//--> MEMBERS
	protected boolean isLite;
	protected long id;
	protected String gcCode;
	protected String name;
	protected CacheType type;
	protected long date;
	protected boolean found;
	protected boolean locked;
	protected boolean hasStarted;
	protected MyLocation parking;
	protected int size;
	protected double difficulty;
	protected double terrain;
	protected double distance;
	protected long serialnr;

	//--> CONSTRUCTORS
	public Cache()
	{
		isLite = true;
		// Defaults for the code, date and parking come from Model.getModel(), so even a default
		// Cache depends on the shared model.
		gcCode = Model.getModel().get_default_cache_gcCode();
		name = "";
		type = CacheType.UNKNOWN;
		date = Model.getModel().now();
		found = false;
		locked = false;
		hasStarted = false;
		parking = Model.getModel().get_default_cache_location();
		size = -1;
		difficulty = -1.0;
		terrain = -1.0;
		isLite = true;
		distance = 0.0;
	}
	
	public Cache(SearchResult cacheResult) {
		// Copies every field of the search result through the protected constructor; distance is
		// not part of the result and starts at 0.
		this(cacheResult.get_id(), cacheResult.get_gcCode(), cacheResult.get_name(), cacheResult.get_type(), cacheResult.get_date(), cacheResult.get_found(), cacheResult.get_locked(), cacheResult.get_hasStarted(), cacheResult.get_parking(), cacheResult.get_size(), cacheResult.get_difficulty(), cacheResult.get_terrain(), cacheResult.get_isLite(), cacheResult.get_serialnr());
		}

	protected Cache(long _id, String _gcCode, String _name, CacheType _type, long _date, boolean _found, boolean _locked, boolean _hasStarted, MyLocation _parking, int _size, double _difficulty, double _terrain, boolean _isLite, long _serialnr)
	{
		id = _id;
		gcCode = _gcCode;
		name = _name; 
		type = _type;
		date = _date;
		found = _found;
		locked = _locked;
		hasStarted = _hasStarted;
		parking = _parking;
		size = _size;
		difficulty = _difficulty;
		terrain = _terrain;
		isLite = _isLite;
		distance = 0;
		serialnr = _serialnr;
	}

	//--> METHODS	
	public void store_parameters(HashMap<String, String> parameters) {
		// A locked cache ignores the whole map, including the hand-off to the cache info at the
		// end.
		if (locked == false) {
			
			// Keys match case-insensitively, and unrecognised keys are skipped here; values go to
			// Model's current cache rather than to this instance.
			for (String key : parameters.keySet()) {
				String value = parameters.get(key);
				
				if (key.equalsIgnoreCase("id"))
					Model.getModel().set_cache_gcCode(value);
				else if (key.equalsIgnoreCase("name"))
					Model.getModel().set_cache_name(value);
				else if (key.equalsIgnoreCase("type")) {
					// Type names match case-insensitively; any other value, including an empty
					// one, becomes UNKNOWN.
					if (value.equalsIgnoreCase("multi"))
						Model.getModel().set_cache_type(CacheType.MULTI);
					else if (value.equalsIgnoreCase("traditional"))
						Model.getModel().set_cache_type(CacheType.TRADITIONAL);
					else if (value.equalsIgnoreCase("puzzle"))
						Model.getModel().set_cache_type(CacheType.PUZZLE);
					else if (value.equalsIgnoreCase("earth"))
						Model.getModel().set_cache_type(CacheType.EARTH);
					else 
						Model.getModel().set_cache_type(CacheType.UNKNOWN);
				} else if (key.equalsIgnoreCase("date")) {
					// Expects year-month-day followed by hour:minute. A value that fails to parse
					// leaves the stored date unchanged and only prints the stack trace.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date dat = null;
					try {
						dat = formatter.parse(value);
						Model.getModel().set_cache_date(dat.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("parking")) {
					// Expects latitude and longitude separated by a semicolon, so "1.5;2.25" gives
					// lat 1.5 and lon 2.25. Parts after the second are ignored, and a value with
					// only one part is skipped.
					String[] values = value.split(";");
					if (values.length >= 2) {
						double dLat = Double.parseDouble(values[0]);
						double dLon = Double.parseDouble(values[1]);

						Model.getModel().set_cache_parking(dLat, dLon);
					}
				}
			}
			// The full map, recognised keys included, is passed on after the loop.
			Model.getModel().get_curCacheInfo().store_parameters(parameters);
		}
	}
	
	public String getExternalUrl() {
		String url = "";
		// Codes that start with OC and are longer than two characters get the first link; every
		// other code, including null or exactly "OC", gets the second.
		if (gcCode != null && gcCode.length() > 2 && gcCode.substring(0, 2).equals("OC")) {
			url = "http://www.opencaching.de/viewcache.php?wp=" + gcCode;
		} else {
			url = "http://www.geocaching.com/seek/cache_details.aspx?wp=" + gcCode;
		}
		return url;
	}

	//--> PROPERTY ACCESS
	protected void set_id(long _id) { id = _id; }
	public long get_id() { return id; }

	protected void set_serialnr(long _serialnr) { serialnr = _serialnr; }
	public long get_serialnr() { return serialnr; }

	protected void set_gcCode(String _gcCode) { gcCode = _gcCode; }
	public String get_gcCode() { return gcCode; }

	protected void set_name(String _name) { name = _name; }
	public String get_name() { return name; }

	protected void set_type(CacheType _type) { type = _type; }
	public CacheType get_type() { return type; }

	protected void set_date(long _date) { date = _date; }
	public long get_date() { return date; }

	protected void set_found(boolean _found) { found = _found; }
	public boolean get_found() { return found; }

	protected void set_locked(boolean _locked) { locked = _locked; }
	public boolean get_locked() { return locked; }

	protected void set_hasStarted(boolean _hasStarted) { hasStarted = _hasStarted; }
	public boolean get_hasStarted() { return hasStarted; }

	protected void set_parking(MyLocation _parking) { parking = _parking; }
	public MyLocation get_parking() { return parking; }

	protected void set_size(int _size) { size = _size; }
	public int get_size() { return size; }

	protected void set_terrain(double _terrain) { terrain = _terrain; }
	public double get_terrain() { return terrain; }

	protected void set_difficulty(double _difficulty) { difficulty = _difficulty; }
	public double get_difficulty() { return difficulty; }

	protected void set_isLite(boolean _isLite) { isLite = _isLite; }
	public boolean get_isLite() { return isLite; }

	protected void set_distance(double d) { distance = d; }
	public double get_distance() { return distance; }
	
	/**
	 * Orders ascending by id: with this id 5 and another's id 7, the result is -1.
	 */
	public int compareTo(Cache another) {
		if (another.get_id() > this.get_id())
			return -1;
		else
			if (another.get_id() < this.get_id())
				return 1;
			else
				return 0;
	}

}
