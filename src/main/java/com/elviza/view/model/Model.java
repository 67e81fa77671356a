/*
 * Holds the app's single in-memory state for caches and keeps it in step with the database through
 * DBAdapter: a loaded cache list, a current cache with its CacheInfo, clues and waypoints, and a
 * current clue and waypoint. Callers choose the current cache with set_curCache and a clue or
 * waypoint with the matching set_cur method. The set_cache_ and set_waypoint_ setters then act on
 * that selection, and most of them write the database first and change the object in memory only
 * when the write succeeds. set_context must run before anything that reads the database,
 * preferences or string resources. The class also stores per-service login values in private
 * shared preferences, and it turns incoming URIs into new or updated caches.
 */
package com.elviza.view.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elviza.view.R;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Preferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Singleton reached through getModel. The constructor is private, so every caller shares the same
 * lists and selection.
 */
public class Model {
    /**
     * Created and opened by set_context. Every persistent change goes through it until close_db
     * closes it.
     */
    private DBAdapter dbAdapter;

    /**
     * Current selection. set_curCache replaces curCacheInfo, cluelist and waypointlist together,
     * so the waypoint list is the one held by curCacheInfo and edits to it show there too.
     */
    private Cache curCache;
    private CacheInfo curCacheInfo;
    private Clue curClue;
    private Waypoint curWaypoint;
    /**
     * Holds the default unit once it is resolved. It stays null until get_default_measuringUnit
     * finds a value in the new preference, and invalidate_default_measuringUnit clears it again.
     */
    Integer mDefaultMeasurementUnit;

    /**
     * Order matters to callers: a newly added cache, or one whose date changes, is moved to the
     * front.
     */
    private LinkedList<Cache> cachelist = new LinkedList<>();
    /**
     * Holds 26 empty slots until set_curCache replaces it with the current cache's clue array.
     */
    private Clue[] cluelist = new Clue[26];
    private LinkedList<Waypoint> waypointlist = new LinkedList<>();

    private MyLocation curLocation;
    private Context app_context;
    private long systemTimeLastUpdate;
    private LinkedList<SearchResult> curSearchResults;
    /**
     * Parameters from a URL command aimed at a cache that already existed. They are kept until
     * processURLCommand is called again with userConfirmsOverwrite set to true.
     */
    private HashMap<String,String> GCOverwriteparameters;
	
	private static Model ref;

	private Model() {}
	
	/**
	 * Creates the instance on the first call, without locking. The instance has no context or
	 * database until set_context is called.
	 */
	public static Model getModel() {
		if (ref == null) {
            ref = new Model();
        }
		return ref;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
        super.clone();
		// Always ends in CloneNotSupportedException, so the singleton cannot be copied through
		// clone.
		throw new CloneNotSupportedException(); }

    public void set_context(Context ctx) {
		this.app_context = ctx;
        // The adapter is opened here because the cache list load below reads from it.
        this.dbAdapter = new DBAdapter(this.app_context);
        this.dbAdapter.open();
		// The default location is built from the last latitude and longitude saved in preferences.
		this.curLocation = this.get_default_cache_location();

		this.systemTimeLastUpdate = 0;
		// Replaces the whole list with a fresh load from the database, so list objects held from
		// before are no longer the ones the model edits.
		this.cachelist = this.dbAdapter.getCacheList();
		// the current cache becomes the reloaded list's own object, so edits reach the list's row
		if (this.curCache != null) this.curCache = this.listed(this.curCache);
	}

	public void close_db() {
        this.dbAdapter.close();
	}
	
	public Context get_context() {
		return this.app_context;
	}
	
	public boolean add_cache() {
		return this.add_cache(new Cache(), null);
	}
	
	public boolean add_cache(Cache newCache) {
		return this.add_cache(newCache, null);
	}

	public boolean add_cache(Cache newCache, CacheInfo newCacheInfo) {
		// Every database write of the add runs in one transaction. It is committed only when both
		// the cache row and its info row are inserted; otherwise it is rolled back.
		this.dbAdapter.startTransaction();
		if(newCacheInfo == null) {
			// A search result brings its own description, hint and waypoints. The cache location
			// becomes a waypoint with serial -1, the value get_previous_waypoint treats as the
			// cache location.
			if(newCache instanceof SearchResult) {
				Waypoint cacheloc;
				Clue[] clues =  new Clue[26];
				SearchResult result = (SearchResult) newCache;
				newCache = new Cache(result);
                cacheloc = new Waypoint(-1);
			    cacheloc.set_name(this.get_string(R.string.cache));
                // For multi and puzzle caches the coordinate strings are cut to their first 8
                // latitude and 9 longitude characters. Other types keep the full WGS84 strings.
                // substring throws if a string is shorter than that.
                if(result.type != Constants.CacheType.MULTI && result.type != Constants.CacheType.PUZZLE)
                {
				    cacheloc.set_formulalatitude(result.getLocation().stringLatitudeWGS84());
				    cacheloc.set_formulalongitude(result.getLocation().stringLongitudeWGS84());
                }
                else
                {
                    cacheloc.set_formulalatitude(result.getLocation().stringLatitudeWGS84().substring(0, 8));
                    cacheloc.set_formulalongitude(result.getLocation().stringLongitudeWGS84().substring(0, 9));
                }
				// The -1 is a placeholder id. The real cache id is set on this info only after the
				// cache row has been inserted.
				newCacheInfo = new CacheInfo(-1,
                        cacheloc,
                        result.getDescription(),
                        "",
                        result.getHint(),
                        clues,
                        result.getWaypoints());
			} else
                newCacheInfo = new CacheInfo(-1);
		}

		// A cache counts as lite when its description is empty. set_cache_description applies the
		// same rule on later edits.
		newCache.set_isLite(newCacheInfo.get_description().length() <= 0);
        
        // A negative id means the insert failed, so the code skips straight to the rollback.
        final long id = this.dbAdapter.add_cache(newCache);
        if(id >= 0) {
            newCache.set_id(id);
            newCacheInfo.set_cacheId(id);
            if(this.dbAdapter.add_cacheinfo(newCacheInfo) >= 0) {
    			// The cache is added to the list and made current before commit. set_curCache
    			// therefore reads the new info row inside the still-open transaction.
    			this.cachelist.addFirst(newCache);
    			this.set_curCache(newCache);
    			this.dbAdapter.commit();
    			return true;
            }
		}
        
        // Reached only on failure. The list and the current cache were not touched on this path,
        // so only the database needs undoing.
        this.dbAdapter.rollback();
		return false;
	}
	public boolean add_or_update_cache_with_searchresult(SearchResult newCache) {
		// Looks the cache up by gcCode, ignoring case. An unknown code is added as a new cache
		// with all the search data. A known, unlocked cache is updated field by field. A locked
		// cache is left alone and false is returned.
		Cache existingCache = this.getCache(newCache.get_gcCode());
		boolean updated = false;
		if(existingCache == null) {
			updated = this.add_cache(newCache);
		} else if(!existingCache.get_locked()){
			// Every update setter below acts on the current cache, so the existing cache must
			// become current first.
			this.set_curCache(existingCache);
			if(!this.curCache.get_gcCode().equalsIgnoreCase(newCache.get_gcCode())) {
				Log.e("MODEL", "update cache failure, codes not equal, bailing out");
			} else {
				this.set_cache_gcCode(newCache.get_gcCode());
				this.set_cache_name(newCache.get_name());
		    	this.set_cache_type(newCache.get_type());
		    	this.set_cache_hint(newCache.getHint());
		    	this.set_cache_description(newCache.getDescription());
		    	this.set_cache_size(newCache.get_size());
		    	this.set_cache_difficulty(newCache.get_difficulty());
		    	this.set_cache_terrain(newCache.get_terrain());
		    	
		    	// A result waypoint is added only when no local waypoint has the same IDPrefix,
		    	// and a local waypoint with that prefix keeps its own values. A waypoint with a
		    	// null or empty prefix is added on every update, because getWaypointWithIdPrefix
		    	// returns null for it.
		    	LinkedList<Waypoint> newWayPoints = newCache.getWaypoints();
		    	for(int index = 0; index < newWayPoints.size(); index++) {
		    		Waypoint otherWpt = newWayPoints.get(index);
		    		Waypoint existingWpt = this.getWaypointWithIdPrefix(otherWpt.get_IDPrefix());		    		
		    		if(existingWpt == null) {
		    			// add_waypoint makes the new waypoint current, so the set_waypoint_ calls
		    			// that follow write to it. A failed insert returns null, and that waypoint
		    			// is skipped.
		    			Waypoint wp = this.add_waypoint();
		    			if (wp != null){
		    				this.set_waypoint_idPrefix(otherWpt.get_IDPrefix());
		    				this.set_waypoint_formulalatitude(otherWpt.get_formulalatitude());
		    				this.set_waypoint_formulalongitude(otherWpt.get_formulalongitude());
		    				this.set_waypoint_name(otherWpt.get_name());
		    				this.set_waypoint_type(otherWpt.get_type());
                            String instructions = otherWpt.get_instructions();
                            // Empty instructions are not written, so the new waypoint keeps
                            // whatever instructions it was created with.
                            if(instructions != null && instructions.length() > 0)
                            {
                                this.set_waypoint_instructions(instructions);
                            }
		    			}
		    		}
		    	}
		    	
		    	// Found only ever moves from false to true here, so an update never clears a local
		    	// found mark.
		    	if(newCache.get_found() && !this.curCache.get_found()) {
		    		this.set_cache_found(true);
		    	}
                
                updated = true;
			}
		}
		return updated;
	}

	
	public void delete_cache(Cache c) {
        // delete the images as well
        this.deleteImageCacheNamed("" + c.get_id());
        
		if (this.dbAdapter.delete_cache(c.get_id())) {
			// Removes the list's own object, looked up by id, because c may be a copy that the
			// list does not hold.
			this.cachelist.remove(this.getCache(c.get_id()));
        }
	}

	public void swap_caches(Cache c1, Cache c2) {
        
		// Swaps the two serial numbers only in the database. The Cache objects in memory keep
		// their old serialnr values.
		long serialnr1 = c1.get_serialnr();
        
        this.dbAdapter.set_cache_serialnr(c1.get_id(), c2.get_serialnr());
        this.dbAdapter.set_cache_serialnr(c2.get_id(), serialnr1);
	}
	
	public LinkedList<Cache> search_caches(String queryString) {
		return this.dbAdapter.search_caches(queryString);
	}
	
	public Waypoint add_waypoint() {
		// The new serial is one past the current list size, and it becomes current at index
		// serial-1. For example, with 3 waypoints it gets serial 4 and index 3.
		final Waypoint wp = new Waypoint(this.get_waypointlist().size()+1);
        Waypoint waypoint;
		// Needs a current cache. If the insert returns -1, the list and selection stay as they
		// were and null is returned.
		if(this.dbAdapter.add_waypoint(this.curCache.get_id(), wp) != -1) {
			this.get_waypointlist().add(wp);
			this.set_curWaypoint(wp.get_serialnr()-1);
			waypoint = this.get_curCacheInfo().addNewWayPoint(wp);
		} else {
            waypoint = null;
        }
        return waypoint;
	}
	public void delete_waypoint(int position) {
        // Deletes the row by the waypoint's serial number, then renumbers the later waypoints to
        // close the gap.
        this.dbAdapter.delete_waypoint(
                this.curCache.get_id(), this.get_waypointlist().get(position).get_serialnr());
        
        this.get_waypointlist().remove(position);

		// Each shifted waypoint is made current so that set_waypoint_serialnr can update its row
		// by its old serial. For example, deleting index 1 from serials 1,2,3,4 turns 3 into 2 and
		// 4 into 3. The last waypoint renumbered stays current.
		for(int i = position; i< this.get_waypointlist().size();i++) {
			this.set_curWaypoint(i);
			this.set_waypoint_serialnr(i+1);
		}
		// Removing the only found waypoint can leave nothing found, so the started flag is reset
		// when the cache now counts as new.
		if (this.is_new()) {
			set_cache_hasstarted(false);
        }
	}
    
	public void move_waypoint(int from, int to) {
		if (from == to)
			return;

		int length = this.get_waypointlist().size(); //keep size as it is whilst swapping
        
		// Out-of-range indices, or a list of fewer than two waypoints, leave everything untouched.
		if(length > 1 && from >= 0 && from < length && to >= 0 && to < length) {
			// Moves the waypoint in memory first, then rewrites serials 1 to n in one transaction.
			// For example, moving index 0 to 2 in A,B,C gives B,C,A with serials 1,2,3.
			Waypoint wpFrom = this.waypointlist.remove(from);
			this.waypointlist.add(to, wpFrom);

            // recalculate serial numbers
            this.dbAdapter.startTransaction();
            Waypoint wp;
            boolean success = true;
            // The loop stops at the first failed write, so no later rows are touched after a
            // failure.
            for(int i = 0; i < length && success; ++i)
            {
                wp = this.waypointlist.get(i);
                success = this.dbAdapter.set_waypoint_serialnr(wp.get__id(), i+1);
            }
            if(success)
            {
                this.dbAdapter.commit();
                // The serials in memory change only after the commit succeeds, so they never get
                // ahead of the database.
                for(int i = 0; i < length; ++i)
                {
                    wp = this.waypointlist.get(i);
                    wp.set_serialnr(i+1);
                }
            }
            else
            {
                // On failure the move is undone in memory and the transaction is rolled back,
                // leaving both the list and the rows as they were.
                Waypoint wpWhichWasMoved = this.waypointlist.remove(to);
                this.waypointlist.add(from, wpWhichWasMoved);
                this.dbAdapter.rollback();
            }
		}
	}

	public boolean containsCache(String gcCode) {
		return (this.getCache(gcCode) != null);
	}

	/**
	 * Linear search of the loaded list, ignoring case. The first match wins, and null means the
	 * code is not loaded.
	 */
	public Cache getCache(String gcCode) {
		for(Iterator<Cache> it = this.cachelist.iterator(); it.hasNext(); ) {
    		Cache cache = it.next();
			if(cache.get_gcCode().equalsIgnoreCase(gcCode)) {
                return cache;
            }
		}
		return null;
	}
	
	/**
	 * Linear search by database id, giving the same result as get_cache(long).
	 */
	public Cache getCache(long cacheId) {
		for(Iterator<Cache> it = this.cachelist.iterator(); it.hasNext(); ) {
    		Cache cache = it.next();
			if(cache.get_id() == cacheId) {
                return cache;
            }
		}
		return null;		
	}
	
	// The list's own object for the cache where the list holds it (a search or the database gives copies).
	private Cache listed(Cache cache) {
		Cache listed = this.getCache(cache.get_id());
		return listed != null ? listed : cache;
	}

	public LinkedList<Cache> get_cachelist() {
		return this.cachelist;
	}

	public Clue[] get_cluelist() {
		return this.cluelist;
	}

	public LinkedList<Waypoint> get_waypointlist() {
		return this.waypointlist;
	}
	/**
	 * Null or empty prefixes never match. Any other prefix is compared exactly, case-sensitively,
	 * in list order.
	 */
	public Waypoint getWaypointWithIdPrefix(String idPrefix) {
		
		if(idPrefix == null || idPrefix.length() == 0) {
			return null;
		}
		
		for(Iterator<Waypoint> it = this.get_waypointlist().iterator(); it.hasNext(); ) {
    		Waypoint waypoint = it.next();
			if(idPrefix.equals(waypoint.get_IDPrefix())) {
                return waypoint;
            }
		}
		return null;
	}

	/**
	 * Reads the context stored by set_context, so it fails if that has not run yet.
	 */
	public String get_string(int resId) {
		return this.app_context.getString(resId);
	}

	public CacheInfo get_cacheinfo(long cacheId) {
		return this.dbAdapter.getCacheInfo(cacheId);
	}
	
	public Cache get_curCache() {
		return this.curCache;
	}
	
	public CacheInfo get_curCacheInfo() {
		return this.curCacheInfo;
	}
	public Clue get_curClue() {
		return this.curClue;
	}

	public Waypoint get_curWaypoint() {
		return this.curWaypoint;
	}

	public void set_curSearchResults(LinkedList<SearchResult> searchResults) {
		this.curSearchResults = searchResults;
	}
	
	public LinkedList<SearchResult> get_curSearchResults() {
		return this.curSearchResults;
	}
	
    //	---------------------------
	//	|  Model-Set Methods      |
	//	---------------------------

	// set_cur-Methods

    public void set_curCache(long curCacheId) {
        // Loads the cache from the database. set_curCache then swaps in the list's own object when
        // the list holds one with that id.
        this.set_curCache(this.dbAdapter.getCache(curCacheId));
    }
	public void set_curCache(Cache cache) {
		this.curCache = this.listed(cache);
		// Reloads the info from the database on every call. The clue and waypoint lists are then
		// replaced by fresh objects, and references taken before no longer reach the model's
		// state.
		this.curCacheInfo = this.dbAdapter.getCacheInfo(this.curCache.get_id());
		this.cluelist = this.curCacheInfo.get_clues();
		this.waypointlist = this.curCacheInfo.get_waypoints();
        // Stores the argument's id, which is the same as the id of the listed object chosen above.
        Preferences.setPreference(this.get_context(), "current_cache_id", cache.get_id());
	}
	public void set_curClue(int position) {
		// Clamps the position into the clue array. With 26 clues, -3 selects index 0 and 30
		// selects index 25.
		if (position < 0) {
            position = 0;
        }
		if (position >= this.cluelist.length) {
            position = this.cluelist.length - 1;
        }
		this.curClue = this.cluelist[position];
	}
    public void set_curWaypoint(Waypoint mWaypoint) {
        // A waypoint not in the list gives index -1, which selects the cache location.
        this.set_curWaypoint(this.waypointlist.indexOf(mWaypoint));
    }

	public void set_curWaypoint(int position) {
		// Negative positions select the cache location waypoint held by CacheInfo. Positions past
		// the end select the last waypoint, or null when the list is empty.
		if (position < 0) {
			this.curWaypoint = this.curCacheInfo.get_cache_location();
			if(this.curCacheInfo.get_cache_location() == null)
			{
				System.out.println("ISNULLLLL!");
			}

		} else if (position < this.waypointlist.size()){
			this.curWaypoint = this.waypointlist.get(position);
		} else {
			if (this.waypointlist.size() > 0)
				this.curWaypoint = this.waypointlist.get(this.waypointlist.size()-1);
			else
				this.curWaypoint = null;
		}
	}

	// set_cache_-Methods

	public Comparator<Cache> get_cache_sort_comparator(int sort, LinkedList<Cache> mCaches) {
		Comparator<Cache> comparator;
		switch(sort) {
		case Constants.SORT_GCCODE:
			comparator = Cache.CacheGCCodeComparator;
			break;
		case Constants.SORT_NAME:
			comparator = Cache.CacheNameComparator;
			break;
		case Constants.SORT_STATUS:
			comparator = Cache.CacheStatusComparator;
			break;
		case Constants.SORT_DISTANCE:
			// A distance sort first stores in each cache its distance from the parking location to
			// the last known device location. It uses 0,0 when no location is known. The
			// comparator then only compares those stored values.
			Location lastLocation = LocationProvider.getInstance().getLastLocation();
			MyLocation ml;
			if(lastLocation != null)
			{
				ml = new MyLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			else
			{
				ml = new MyLocation(0, 0);
			}
			
			for(Cache c : mCaches)
			{
				c.set_distance(c.get_parking().distanceTo(ml));
			}
			comparator = Cache.CacheDistanceComparator;
			break;

		case Constants.SORT_NOSORT:
			comparator = Cache.CacheSerialnrComparator;
			break;
		// Unknown sort values fall back to serial number order, the same as SORT_NOSORT.
		default:
			comparator = Cache.CacheSerialnrComparator;
		}
		return comparator;
	}
	
	/**
	 * Same lookup as getCache(long): first match by id in the loaded list, or null.
	 */
	public Cache get_cache(long cacheId) {
    	for (Iterator<Cache> it = this.get_cachelist().iterator(); it.hasNext(); ) {
    		Cache cache = it.next();
    		if (cache.get_id() == cacheId) {
                return cache;
            }
    	}
    	return null;
    }
	
	// setting cache data into database
    
    public void set_cache_gcCode(String gcCode) {
    	// Like the setters below, this writes the current cache's row first and updates the object
    	// in memory only if the adapter reports success. A failed write therefore leaves both
    	// unchanged.
    	if(this.dbAdapter.set_cache_gcCode(this.curCache.get_id(), gcCode)) {
			this.curCache.set_gcCode(gcCode);
		}
	}
    
    public void set_cache_name(String name) {
		if(this.dbAdapter.set_cache_name(this.curCache.get_id(), name)) {
			this.curCache.set_name(name);
		}
	}
	
	public void set_cache_parking(double latitude, double longitude) {
		// The degrees are wrapped in one MyLocation, which is stored in the database and then kept
		// as the parking location.
		MyLocation location = new MyLocation(latitude, longitude);
		if(this.dbAdapter.set_cache_parking(this.curCache.get_id(), location)) {
			this.curCache.set_parking(location);
		}
	}
	
	public void set_cache_type(Constants.CacheType type) {
		if(this.dbAdapter.set_cache_type(this.curCache.get_id(), type)) {
			this.curCache.set_type(type);
		}
	}
	
	/**
	 * Marking found also stamps the date with now and sets started. Clearing found resets started
	 * only when no waypoint is found either.
	 */
	public void set_cache_found(boolean found) {
		if(this.dbAdapter.set_cache_found(this.curCache.get_id(), found)) {
		
			this.curCache.set_found(found);
			if(found) {
				// set_cache_date also moves this cache to the front of the list.
				this.set_cache_date(this.now());
				if (!this.curCache.get_hasStarted()) {
					this.set_cache_hasstarted(true);
				}
	    	} else {
	    		if (is_new()) {
					this.set_cache_hasstarted(false);
	    		}
	    	}
		}
	}
	
	public void set_cache_locked(boolean locked) {
		if(this.dbAdapter.set_cache_locked(this.curCache.get_id(), locked)) {
			this.curCache.set_locked(locked);
		}
	}
	
	public void set_cache_hasstarted(boolean hasStarted) {
		if(this.dbAdapter.set_cache_hasstarted(this.curCache.get_id(), hasStarted)) {
			this.curCache.set_hasStarted(hasStarted);
		}
	}
    
	public void set_cache_date(long date) {
		if(this.dbAdapter.set_cache_date(this.curCache.get_id(), date)) {
			this.curCache.set_date(date);
            // Resort List and move the current item to the top:
            this.cachelist.remove(this.curCache);
            this.cachelist.addFirst(this.curCache);
		}
	}
    
	public void set_cache_description(String description) {
		if(this.dbAdapter.set_cache_description(this.curCache.get_id(), description)) {
			this.curCacheInfo.set_description(description);
            // An empty description marks the cache lite, which is the same rule add_cache uses.
            this.set_cache_islite(description.length() > 0 ? false : true);
		}
	}
    
	public void set_cache_hint(String hint) {
		if(this.dbAdapter.set_cache_hint(this.curCache.get_id(), hint)) {
			this.curCacheInfo.set_hint(hint);
		}
	}
    
	public void set_cache_notes(String notes) {
		if(this.dbAdapter.set_cache_notes(this.curCache.get_id(), notes)) {
			this.curCacheInfo.set_notes(notes);
		}
	}
    
	public void set_cache_size(int size) {
		if(this.dbAdapter.set_cache_size(this.curCache.get_id(), size)) {
			this.curCache.set_size(size);
		}
	}
	
	public void set_cache_difficulty(double difficulty) {
		if(this.dbAdapter.set_cache_difficulty(this.curCache.get_id(), difficulty)) {
			this.curCache.set_difficulty(difficulty);
		}
	}
	
	public void set_cache_terrain(double terrain) {
		if(this.dbAdapter.set_cache_terrain(this.curCache.get_id(), terrain)) {
			this.curCache.set_terrain(terrain);
		}
	}
	
	public void set_cache_islite(boolean isLite) {
		if(this.dbAdapter.set_cache_islite(this.curCache.get_id(), isLite)) {
			this.curCache.set_isLite(isLite); 
		}
	}
	
	// operating with clues

	public void set_clue_formula(String formula) {
		// Clue rows are found by the current cache id and the current clue's name, so set_curClue
		// must have run first.
		if(this.dbAdapter.set_clue_formula(this.curCache.get_id(), this.curClue.get_name(), formula)) {
			this.curClue.set_formula(formula);
		}
	}

	// waypoint setter
	
	public void set_waypoint_serialnr(int serialnr) {
		// Waypoint rows are found by cache id and the current serial number. The serial in memory
		// changes only after the row is updated, and later setters then use the new number.
		if(this.dbAdapter.set_waypoint_serialnr(this.curCache.get_id(), this.curWaypoint.get_serialnr(), serialnr)) {
			this.curWaypoint.set_serialnr(serialnr);
		}
	}
	public void set_waypoint_name(String name) {
		if(this.dbAdapter.set_waypoint_name(this.curCache.get_id(), this.curWaypoint.get_serialnr(), name)) {
			this.curWaypoint.set_name(name);
		}
	}
	
	public void set_waypoint_type(Constants.WaypointType waypointType) {
		if(this.dbAdapter.set_waypoint_type(this.curCache.get_id(), this.curWaypoint.get_serialnr(), waypointType)) {
			this.curWaypoint.set_type(waypointType);
		}
	}
	
	/**
	 * Applies the same found, date and started rules as set_cache_found, for a waypoint.
	 */
	public void set_waypoint_found(boolean found) {
		if(this.dbAdapter.set_waypoint_found(this.curCache.get_id(), this.curWaypoint.get_serialnr(), found)) {
			this.curWaypoint.set_found(found);
			if(found) {
				this.set_cache_date(this.now());
				if (!this.curCache.get_hasStarted()) {
					this.set_cache_hasstarted(true);
				}
	    	} else {
	    		if (is_new()) {
					this.set_cache_hasstarted(false);
				}
	    	}
		}
	}
	
	public void set_waypoint_instructions(String instructions) {
		if(this.dbAdapter.set_waypoint_instructions(this.curCache.get_id(), this.curWaypoint.get_serialnr(), instructions)) {
			this.curWaypoint.set_instructions(instructions);
		}
	}
	
	public void set_waypoint_measUnit(int measUnit) {
		if(this.dbAdapter.set_waypoint_measUnit(this.curCache.get_id(), this.curWaypoint.get_serialnr(), measUnit)) {
			this.curWaypoint.set_measuringUnit(measUnit);
		}
	}
	
	public void set_waypoint_isProjection(boolean isProj) {
		if(this.dbAdapter.set_waypoint_isProjection(this.curCache.get_id(), this.curWaypoint.get_serialnr(), isProj)) {
			this.curWaypoint.set_isProjection(isProj);
		}
	}
	
	public void set_waypoint_isOffsetProj(boolean isOffsProj) {
		if(this.dbAdapter.set_waypoint_isOffsetProj(this.curCache.get_id(), this.curWaypoint.get_serialnr(), isOffsProj)) {
			this.curWaypoint.set_isOffsetProj(isOffsProj);
		}
	}
	
	public void set_waypoint_formulalatitude(String str) {
		if(this.dbAdapter.set_waypoint_formulalatitude(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_formulalatitude(str);
		}
	}
	
	public void set_waypoint_formulalongitude(String str) {
		if(this.dbAdapter.set_waypoint_formulalongitude(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_formulalongitude(str);
		}
	}
	
	public void set_waypoint_formulabearing(String str) {
		if(this.dbAdapter.set_waypoint_formulabearing(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_formulabearing(str);
		}
	}
	
	public void set_waypoint_formuladistance(String str) {
		if(this.dbAdapter.set_waypoint_formuladistance(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_formuladistance(str);
		}
	}

	public void set_waypoint_formulalatoffset(String str) {
		if(this.dbAdapter.set_waypoint_formulalatoffset(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_formulalatoffset(str);
		}
	}
	
	public void set_waypoint_formulalonoffset(String str) {
		if(this.dbAdapter.set_waypoint_formulalonoffset(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_formulalonoffset(str);
		}
	}

	public void set_waypoint_errorCode(FormulaError errorCode) {
		// The error code and error string are kept only in memory; nothing is written to the
		// database.
		this.curWaypoint.set_errorCode(errorCode);
	}
	
	public void set_waypoint_errorString(String errorString) {
		this.curWaypoint.set_errorString(errorString);
	}
	
	public void set_waypoint_fromWaypoint(String str) {
		if(this.dbAdapter.set_waypoint_fromWaypoint(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_fromWaypoint(str);		
		}
	}

	public void set_waypoint_idPrefix(String str) {
		if(this.dbAdapter.set_waypoint_IDPrefix(this.curCache.get_id(), this.curWaypoint.get_serialnr(), str)) {
			this.curWaypoint.set_IDPrefix(str);		
		}
	}
	
	//---------------------------
	//|      Model-Helper       |
	//---------------------------
	
    protected Waypoint get_waypoint(int location) {
		return this.waypointlist.get(location);
	}
    public Waypoint get_previous_waypoint(Waypoint wp) {
		// Serial -1 is the cache location, and its predecessor is the last waypoint. A serial n of
		// 2 or more maps to list index n-2, so serial 3 gives index 1. Serial 1 has no predecessor
		// and gives null.
		int sernr = wp.get_serialnr();
		Waypoint waypoint;

		if (sernr == -1) {
            if (this.waypointlist.isEmpty()) {
                waypoint = null;
            }
            else {
                waypoint = this.waypointlist.getLast();
            }
		} else if (sernr >= 2) {
			waypoint = this.waypointlist.get(sernr-2);
		} else {
            waypoint = null;
        }
        return waypoint;
	}
	public Waypoint get_next_waypoint(Waypoint wp) {
		Waypoint nextwp = null;
		// A waypoint not in the list gives -1, so the first waypoint is returned. After the last
		// waypoint comes the cache location.
		int position = this.waypointlist.indexOf(wp);
		if (position+1 < this.waypointlist.size()) {
			nextwp = this.waypointlist.get(position+1);
		}
		else {
			nextwp = this.curCacheInfo.get_cache_location();
		}
		return nextwp;
	}
	public String get_previous_waypoint_name(Waypoint wp)
	{
		String res = null;
		Waypoint prevwp = this.get_previous_waypoint(wp);
		// Having no predecessor means the parking location, which is named by a string resource.
		if (prevwp == null) {
			res = this.get_string(R.string.WPNAME_parking);
		} else {
			res = prevwp.get_name();
		}
		return res;
	}
	protected MyLocation get_previous_waypoint_location(int pos)
	{
		// pos is a list index. 0 gives the parking location, -1 gives the last waypoint, and any
		// other pos gives the waypoint at pos-1, so 2 returns index 1.
		return pos == 0 ? this.curCache.get_parking() : pos == -1? this.waypointlist.getLast().get_location() : this.waypointlist.get(pos-1).get_location();
	}
	protected String get_previous_waypoint_name(int pos)
	{
		return pos == 0 ? this.get_string(R.string.WPNAME_parking) : pos == -1 ? this.waypointlist.getLast().get_name() : this.waypointlist.get(pos-1).get_name();
	}

	public int get_default_measuringUnit()
	{
		// The new preference holds a unit name. A value equal to the meter string means meters,
		// and any other non-empty value means feet.
		if(this.mDefaultMeasurementUnit == null)
		{
			String s = PreferenceManager.getDefaultSharedPreferences(
					this.get_context()).getString("measurement_unit_new", "");
			
			if("".equals(s))
			{
				// When the new preference is empty, the old integer preference is returned and
				// nothing is cached, so both are read again on the next call.
				return Preferences.getPreferenceInt(this.app_context, "measurement_unit");
			}
			String meterStr = this.get_context().getString(R.string.meter);
			this.mDefaultMeasurementUnit =  meterStr.equals(s) ? Constants.METER : Constants.FOOT;
		}
		
		return this.mDefaultMeasurementUnit;
	}

	public void invalidate_default_measuringUnit()
	{
		this.mDefaultMeasurementUnit = null;
	}

	public MyLocation get_default_cache_location() {
		float lat = Preferences.getPreferenceFloat(this.app_context, "last_latitude");
        float lon = Preferences.getPreferenceFloat(this.app_context, "last_longitude");
		return new MyLocation(lat,lon);
	}
	public String get_default_cache_gcCode() {
		return Preferences.getPreference(this.app_context, "cache_code");
	}
	public double get_default_waypoint_latitude() {
		return Preferences.getPreferenceFloat(this.app_context, "last_latitude");
		
	}
	public double get_default_waypoint_longitude() {
		return Preferences.getPreferenceFloat(this.app_context, "last_longitude");
	}
	public String get_default_mailaddress() {
		return Preferences.getPreference(this.app_context, "mail_address");
	}
	public void set_default_mailaddress(String address) {
		Preferences.setPreference(this.app_context, "mail_address", address);
	}

	public void store_user_info_for_service(String service, String username, String token,
                                            String membertype)
    {
		// Values go into the private "tokens" preferences under the keys service_token,
		// service_user and service_membertype. A null argument leaves the stored value unchanged.
		SharedPreferences pref = this.app_context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
		SharedPreferences.Editor edits = pref.edit();
		if(token != null)
			edits.putString(service+"_token", token);
        if(username != null)
		    edits.putString(service+"_user", username);
        if(membertype != null)
            edits.putString(service+"_membertype", membertype);
		// apply writes to disk in the background, but readers of the same SharedPreferences see
		// the values at once.
		edits.apply();
	}

	public String get_username_for_service(String service) {
		SharedPreferences pref = this.app_context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
		return pref.getString(service+"_user", "");
	}
	public String get_accestoken_for_service(String service) {
		SharedPreferences pref = this.app_context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
		// A missing token reads as "0", while a missing user or member type reads as an empty
		// string.
		return pref.getString(service+"_token", "0");
	}
    public String get_membertype_for_service(String service) {
        SharedPreferences pref = this.app_context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
        return pref.getString(service+"_membertype", "");
    }

	public long now() {
		return System.currentTimeMillis();
	}
	/*
	 * Tests if there is no waypoint found and cache not as found. 
	 * Example: new Cache
	 */
	private boolean is_new() {
		// Any found waypoint ends the check early with false.
		for(Waypoint wp : this.waypointlist)
		{
			if (wp.get_found()) {
				return false;
			}
		}
		return !(curCache.get_found());
	}
	
	///////////////////////////////////
	//
	// Open with URL Scheme
	//
	///////////////////////////////////
	public boolean URLLaunch;
	
	public boolean handleOpenURL(Uri url) throws UnsupportedEncodingException {
		//check url
		this.URLLaunch = false;
		if (url != null) {
			String mainCommand = url.getHost();
			if (mainCommand != null) {
				String subCommand = url.getPath();
				// The raw query is split on '&', and each key and value is URL-decoded only after
				// splitting. An encoded '&' inside a value survives, so "id=X1&n=a%26b" gives n =
				// "a&b". Items without '=' are dropped, and a repeated key keeps its last value.
				String query = url.getEncodedQuery();
				HashMap<String, String> parameters = new HashMap<String, String>();
				if (query != null) {
					String[] queryItems = query.split("&");
					for (String item : queryItems) {
						int equalsSign = item.indexOf('=');
						if (equalsSign != -1) {
							String key = URLDecoder.decode(item.substring(0, equalsSign),
									"UTF-8");
							String value = URLDecoder.decode(item.substring(
									equalsSign + 1, item.length()), "UTF-8");
							parameters.put(key, value);
						}
					}
				}
				
				// call processing
				this.URLLaunch = this.processURLCommand(mainCommand, subCommand, parameters, false);
			}
		}
		return this.URLLaunch;

	}
	
	public boolean processURLCommand(String mainCommand, String subCommand, HashMap<String, String> parameters, boolean userConfirmsOverwrite) {
		boolean launched = false;
		// Only the host add, or the web host named here, with the path /cache or /add/cache, is
		// handled. Anything else returns false and changes nothing.
		if (mainCommand.equalsIgnoreCase("add") || mainCommand.equalsIgnoreCase("www.elviza.com")) {
			if ((subCommand.equalsIgnoreCase("/cache") || subCommand.equalsIgnoreCase("/add/cache"))) {
				if (userConfirmsOverwrite)
				{
					// On confirmation, the parameters saved by the earlier call replace the ones
					// passed in.
					parameters = this.GCOverwriteparameters;
				}
				String code = parameters.get("id");
				if (code != null && code.length() > 0) {
					Cache geocache = this.getCache(code);
					Boolean isExistingCache = (geocache != null);
					// An unknown id creates an empty cache, which add_cache makes current. If that
					// add fails, nothing else happens.
					if (geocache == null) {
						if(this.add_cache()) {
							geocache = this.get_curCache();
						}
					}
					if (geocache != null) {
						this.set_curCache(geocache);
						if (!geocache.get_locked()) {
							// A new cache gets the parameters at once. An existing one gets them
							// only after confirmation; until then they are saved and false is
							// returned. Locked caches are never changed.
							if (!isExistingCache || userConfirmsOverwrite) {
								// store given parameters
								geocache.store_parameters(parameters);
								launched = true;
							}
							else {
								// remember parameters until the user confirms overwriting
								this.GCOverwriteparameters = parameters;
							}
						}
					}
				}
			}
		}
		return launched;
	}
	public HashMap<String, String> get_overwriteparams() {
		return this.GCOverwriteparameters;
	}

    private boolean deleteImageCacheNamed(String name)
    {
        // Images live in a directory named by the cache id under the app's folder on external
        // storage.
        String externalPath = Environment.getExternalStorageDirectory().toString() +
                "/Android/data/com.elviza.view/files/" + name;
        boolean success = false;
        File dir = new File(externalPath);
        try
        {
            // delete directory
            if(dir.exists() && dir.isDirectory())
            {
                // delete children
                for(File file : dir.listFiles())
                {
                    // Direct children are deleted one by one because File.delete removes only
                    // empty directories.
                    file.delete();
                }

                // delete directory itself
                dir.delete();
            }
            // Reports true even when nothing existed or a delete returned false. Only a
            // SecurityException gives false.
            success = true;
        }
        catch(SecurityException e)
        {
            // default success = false
        }
        return success;
    }
}
