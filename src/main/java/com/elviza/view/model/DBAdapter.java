package com.elviza.view.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.LinkedList;

public class DBAdapter {
	
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "elviza";

	/**
	 * TABLE DEFINITIONS
	 */
	private static final String DATABASE_TABLE_CACHE = "cache";
	private static final String DATABASE_TABLE_CACHEINFO = "cacheinfo";
	private static final String DATABASE_TABLE_WAYPOINT = "waypoint";
	private static final String DATABASE_TABLE_CLUE = "clue";
	
	private static final int DATABASE_VERSION = 3;

	private SQLiteDatabase db;
	private DatabaseOpenHelper DBHelper;
	
	/**
	 * Construction does not open the database; open must be called before any query or update.
	 */
	protected DBAdapter(Context ctx)
	{
		DBHelper = new DatabaseOpenHelper(ctx);
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR CONNECTING / DISCONNECTING FROM DATABASE 
	 * ********************************************************
	 */
	
	protected DBAdapter open() throws SQLException
	{
		// Each open takes the writable handle that every method below uses.
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	protected void close()
	{
		DBHelper.close();
	}
	
	/**
	 * startTransaction, commit and rollback let a caller group several of the unwrapped calls
	 * below; every start must end in exactly one commit or rollback.
	 */
	protected void startTransaction()
	{
		db.beginTransaction();
	}
	
	protected void commit()
	{
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Ends without marking success, so the pending changes are discarded.
	 */
	protected void rollback()
	{
		db.endTransaction();
	}
	
	/**
	 * *******************************************************
	 * METHODS FOR ADDING ELEMENTS
	 * *******************************************************
	 */
	
	/**
	 * Creates a new row in the Cache table
	 * Adds the cache elements 
	 * @param c
	 * @return rowId or -1 if fails
	 */
	protected long add_cache(Cache c)
	{		
		// Each add runs in its own transaction; when a caller already holds one, this nests within
		// it.
		db.beginTransaction();
		try
		{
			// The new cache gets MAX(serialnr)+1 so it sorts first under "serialnr DESC"; e.g.
			// existing 1..7 gives 8. On an empty table MAX is NULL, read as 0, so the first cache
			// gets 1. Reading the max and inserting share one transaction.
			c.set_serialnr(getHighestCacheSerialNr());
		
			ContentValues args = new ContentValues();
			args.put("date", c.get_date());
			args.put("found", c.get_found());
			args.put("gccode", c.get_gcCode());
			args.put("started", c.get_hasStarted());
			args.put("locked", c.get_locked());
			args.put("name", c.get_name());
			args.put("latitude", c.get_parking().latitude);
			args.put("longitude", c.get_parking().longitude);
			args.put("type", Constants.getIntFromCacheType(c.get_type()));
			args.put("size", c.get_size());
			args.put("difficulty", c.get_difficulty());
			args.put("terrain", c.get_terrain());
			args.put("islite", c.get_isLite());
			args.put("serialnr", c.get_serialnr());
		
			long id = db.insert(DATABASE_TABLE_CACHE, null, args);
			db.setTransactionSuccessful();
			return id;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Creates a new row in the CacheInfo table
	 * Also creates the 26 default rows in the clue table
	 * And the rows for the cache location and the projection waypoints
	 * @param The CacheId (which is the rowId of the cache this info is connected to, and 
	 * the new cacheinfo _id (rowId))
	 * @return rowId of the new cacheinfo or -1 if failed
	 */
	protected long add_cacheinfo(CacheInfo ci)
	{
		long cid = ci.get_cacheId();

		db.beginTransaction();
		try
		{
			ContentValues args = new ContentValues();
			args.put("cacheid", cid);
			long tempid = db.insert(DATABASE_TABLE_CACHEINFO, null, args);
			
			// A failed insert leaves the transaction unmarked, so the endTransaction in finally
			// rolls everything back; no description, clues or waypoints are written.
			if(tempid < 0)
			{
				return -1;
			}
			
			// These updates need the cacheinfo row inserted just above, since they match on
			// cacheid.
			this.set_cache_description(cid, ci.get_description());
			this.set_cache_hint(cid, ci.get_hint());
			this.set_cache_notes(cid, ci.get_notes());
			
			//Insert the 26 default clue objects
			for(int i = 0; i<26; i++)
			{
				args.clear();
				// Clue names run from "A" (i=0) to "Z" (i=25); set_clue_formula finds a clue by
				// this name together with cacheid.
				args.put("cluename", ""+(char)(i+'A'));
				args.put("cacheid", cid);
				args.put("cluestring", "");
				
				if(db.insert(DATABASE_TABLE_CLUE, null, args) < 0)
				{
					return -1;
				}
			}
			
			// Insert the cache location waypoint
			if(this.add_waypoint(cid, ci.get_cache_location()) < 0)
				return -1;
			
			for(Waypoint w : ci.get_waypoints())
			{
				if(this.add_waypoint(cid, w) < 0)
					return -1;
			}
			
			// Marked successful only after all clue and waypoint inserts, so the whole cacheinfo
			// is committed together or not at all.
			db.setTransactionSuccessful();
			
			return tempid;
		}
		finally
		{
			db.endTransaction();
		}		
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR DELETING ELEMENTS 
	 * *******************************************************
	 */
	
	/**
	 * Deletes the row with the _id/rowId equal to 'rowId'
	 * @param rowId
	 * @return true if the cache row was deleted
	 */
	protected boolean delete_cache(long rowId)
	{
		db.beginTransaction();
		try
		{
			// Child rows go before the cache row, in one transaction, so a partial delete never
			// leaves clues or waypoints pointing at a missing cache.
			db.delete(DATABASE_TABLE_CLUE, "cacheid = " + rowId, null);
			db.delete(DATABASE_TABLE_WAYPOINT, "cacheid=" + rowId, null);
			db.delete(DATABASE_TABLE_CACHEINFO, "cacheid=" + rowId, null);
			// Only the cache row's count decides the result; missing child rows do not make it
			// false.
			boolean result = db.delete(DATABASE_TABLE_CACHE, "_id=" + rowId, null) > 0;
			db.setTransactionSuccessful();
			return result;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR RETRIEVING ELEMENTS
	 * *******************************************************
	 */
	
	protected LinkedList<Cache> getCacheList()
	{
		
		LinkedList<Cache> caches = new LinkedList<Cache>();
		
		// Newest caches come first, ordered by serialnr, not by _id.
		Cursor c = db.query(DATABASE_TABLE_CACHE, new String[] { "_id", "gccode", "name", "type",
						"date", "found", "locked",
						"started", "latitude", "longitude",
						"size", "difficulty", "terrain", "islite", "serialnr" },
						null, null, null, null, "serialnr DESC");
		
		// An empty table or no match gives an empty list, never null.
		if (c.moveToFirst()) {
			
			do {
				caches.add(new Cache(c.getLong(0), c.getString(1), c.getString(2),
						Constants.getCacheTypeFromInt(c.getInt(3)), c.getLong(4), c.getInt(5) != 0,
						c.getInt(6) != 0, c.getInt(7) != 0, new MyLocation(c.getFloat(8),
								c.getFloat(9)), c.getInt(10), c.getDouble(11), c.getDouble(12), c.getInt(13) != 0, c.getLong(14)));
				
			} while (c.moveToNext());
		}
		
		c.close();
		return caches;
	}
	
	protected LinkedList<Cache> search_caches(String searchQuery)
	{
		// The search term is wrapped as "%term%" and bound as an argument, so it matches anywhere
		// in the name or the gccode.
		String patternQuery = "%"+searchQuery+"%";
		
		LinkedList<Cache> caches = new LinkedList<Cache>();
		
		Cursor c = db.query(DATABASE_TABLE_CACHE, new String[] { "_id", "gccode", "name", "type",
						"date", "found", "locked",
						"started", "latitude", "longitude",
						"size", "difficulty", "terrain", "islite", "serialnr" },
						"name LIKE ? OR gccode LIKE ?", new String[]{patternQuery, patternQuery}, null, null, "serialnr DESC");
		
		if (c.moveToFirst()) {
			
			do {
				caches.add(new Cache(c.getLong(0), c.getString(1), c.getString(2),
						Constants.getCacheTypeFromInt(c.getInt(3)), c.getLong(4), c.getInt(5) != 0,
						c.getInt(6) != 0, c.getInt(7) != 0, new MyLocation(c.getFloat(8),
								c.getFloat(9)), c.getInt(10), c.getDouble(11), c.getDouble(12), c.getInt(13) != 0, c.getLong(14)));
				
			} while (c.moveToNext());
		}
		
		c.close();
		return caches;
	}
	
	/**
	 * Retrieves a single cache from the database
	 * @param rowId The rowId (_id) for the element to retrieve
	 * @return The extracted cache from the database
	 * @throws SQLException
	 */
	protected Cache getCache(long rowId) throws SQLException
	{ 		
		Cursor c = db.query(true, DATABASE_TABLE_CACHE, new String[] { "_id", "gccode", "name", "type",
						"date", "found", "locked",
						"started", "latitude", "longitude",
						"size", "difficulty", "terrain", "islite", "serialnr"}, "_id=" + rowId, null,
						null, null, null, null);

		// If c has no row, the requested element 
		// does not exist
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		
		// Columns are read by position, so this must follow the column list in the query above.
		Cache cache = new Cache(c.getLong(0), c.getString(1), c.getString(2),
				Constants.getCacheTypeFromInt(c.getInt(3)), c.getLong(4), c.getInt(5) != 0,
				c.getInt(6) != 0, c.getInt(7) != 0, new MyLocation(c.getFloat(8),
						c.getFloat(9)), c.getInt(10), c.getDouble(11), c.getDouble(12), c.getInt(13)!=0, c.getLong(14));
		
		c.close();
		return cache;
	}
	
	/**
	 * Get the next serialnr after the highest one in the cache table so the next cache can be added last
	 * Used when adding a new cache
	 * @return the highest serialnr in the cache table plus one
	 */
	private long getHighestCacheSerialNr()
	{
	    String query = "SELECT MAX(serialnr) FROM " + DATABASE_TABLE_CACHE;
	    SQLiteStatement stmt = db.compileStatement(query);
	    long next = stmt.simpleQueryForLong() + 1;
	    stmt.close();
	    return next;
	}
	
	/**
	 * Returns the CacheInfo for the given cacheId
	 * @param cacheId The cache id this info should retrieve data for
	 * @return The resulted cacheinfo
	 * @throws SQLException
	 */
	protected CacheInfo getCacheInfo(long cacheId) throws SQLException
	{ 		
		Cursor c = db.query(true, DATABASE_TABLE_CACHEINFO, new String[] { "cacheid", "description", 
						"notes", "hint"}, "cacheid=" + cacheId, null,
						null, null, null, null);

		// If c has no row, the requested element 
		// does not exist
		CacheInfo cacheInfo = null;
		if (c.moveToFirst()) {
			//Get cache location
			Waypoint loc = getCacheLocation(cacheId);
			
			//Get clues
			Cursor cl = db.query(true, DATABASE_TABLE_CLUE, new String[] {"cluename", "cluestring"},
								"cacheid=" + cacheId, null, null, null, null, null);
			
			// The array always has 26 slots, matching the 26 default clues made in add_cacheinfo;
			// a cache with more clue rows would overrun it, fewer leave trailing nulls.
			Clue[] cluelist = new Clue[26];
			if (cl.moveToFirst()) {
				
				int i = 0;
				do
				{
					cluelist[i] = new Clue(cl.getString(0), cl.getString(1));
					// Every clue gets a reference to the same shared array, which is filled in as
					// the loop goes on.
					cluelist[i].set_cluesArray(cluelist);
					i++;
				} while (cl.moveToNext());
				
			}
			// Columns are read by position, so the order here must match the column list in the
			// query above.
			cacheInfo = new CacheInfo(c.getLong(0), loc, c.getString(1), c.getString(2), c.getString(3), cluelist, getWaypointList(cacheId));
			cl.close();
		}
		c.close();

		return cacheInfo;
	}
	
	/**
	 * Returns the cache location, i.e. the waypoint of this cache with serialnr == -1
	 * @param cacheId The cacheId
	 * @return The location waypoint, or null if none found
	 */
	protected Waypoint getCacheLocation(long cacheId)
	{
		Cursor loc = db.query(DATABASE_TABLE_WAYPOINT, new String[] {"serialnr", "name", "type",
				"found", "measunit", "instructions",
				"isproj", "isoffsproj", "formula_latitude", "formula_longitude",
				"formula_bearing", "formula_distance", "formula_lat_offset", "formula_lon_offset",
				"from_waypoint", "id_prefix", "_id"}, 
				"cacheid=" + cacheId + " AND serialnr = -1" , null, null, null, null);
		
		// Only the first row with serialnr -1 is used; with none found, the method returns null.
		if(loc.moveToFirst())
		{
			Waypoint way = new Waypoint(loc.getInt(0), loc.getString(1), Constants.getWaypointTypeFromInt(loc.getInt(2)), loc.getInt(3)!=0, 
					loc.getInt(4), loc.getString(5), loc.getInt(6)!=0, loc.getInt(7)!=0, loc.getString(8), 
					loc.getString(9), loc.getString(10), loc.getString(11), loc.getString(12), 
					loc.getString(13), loc.getString(14), loc.getString(15), loc.getLong(16));
			loc.close();
			return way;
		} else 
		{
			loc.close();
			return null; 
		}
	}
	
	/**
	 * Get the list of waypoints belonging to cacheId (with serialnumber != -1, i.e. not including the cache location)
	 * @param cacheId the cache id for which waypoints are to be extracted
	 * @return a list of waypoints
	 */
	protected LinkedList<Waypoint> getWaypointList(long cacheId)
	{
		LinkedList<Waypoint> waypointlist = new LinkedList<Waypoint>(); 
		Cursor c = db.query(DATABASE_TABLE_WAYPOINT, new String[] {"serialnr", "name", "type",
								"found", "measunit", "instructions",
								"isproj", "isoffsproj", "formula_latitude", "formula_longitude",
								"formula_bearing", "formula_distance", "formula_lat_offset", "formula_lon_offset",
								"from_waypoint", "id_prefix", "_id"}, 
								"cacheid=" + cacheId + " AND serialnr <> -1", null, null, null, "serialnr");
		
		if(c.moveToFirst())
		{
			do{
				waypointlist.add(new Waypoint(c.getInt(0), c.getString(1), Constants.getWaypointTypeFromInt(c.getInt(2)), c.getInt(3)!=0, 
										c.getInt(4), c.getString(5), c.getInt(6)!=0, c.getInt(7)!=0, c.getString(8), 
										c.getString(9), c.getString(10), c.getString(11), c.getString(12), 
										c.getString(13), c.getString(14), c.getString(15), c.getLong(16)));
			}while(c.moveToNext());
		}
		
		c.close();
		return waypointlist;
	}
	
	/**
	 * ******************************************
	 * METHODS FOR DIRECT ADDING OF ELEMENTS 
	 * Use those with care!
	 * ******************************************
	 */
	
	/**
	 * Put a waypoint in to the waypoint table and store the new rowId in the waypoint
	 * @param cacheid The cache id the waypoint belongs to
	 * @param wp The waypoint to insert
	 * @return rowId or -1 if failed 
	 */
	protected long add_waypoint(long cacheid, Waypoint wp)
	{
		ContentValues args = new ContentValues();
		args.put("cacheid", cacheid);
		args.put("serialnr", wp.get_serialnr());
		args.put("name", wp.get_name());
		args.put("formula_latitude", wp.get_formulalatitude());
		args.put("formula_longitude", wp.get_formulalongitude());
		args.put("formula_bearing", wp.get_formulabearing());
		args.put("formula_distance", wp.get_formuladistance());
		args.put("formula_lat_offset", wp.get_formulalatoffset());
		args.put("formula_lon_offset", wp.get_formulalonoffset());
		args.put("isproj", wp.get_isProjection());
		args.put("isoffsproj", wp.get_isOffsetProj());
		args.put("measunit", wp.get_measuringUnit());
		args.put("found", wp.get_found());
		args.put("instructions", wp.get_instructions());
		args.put("from_waypoint", wp.get_fromWaypoint());
		args.put("type", Constants.getIntFromWaypointType(wp.get_type()));
		args.put("id_prefix", wp.get_IDPrefix());
		
		long id = db.insert(DATABASE_TABLE_WAYPOINT, null, args);
		// The new rowId, or -1 on failure, is written back into the waypoint so later updates can
		// address it by _id.
		wp.set__id(id);
		
		return id;
		
	}
	
	/**
	 * ******************************************
	 * METHODS FOR DIRECT DELETION OF ELEMENTS 
	 * Use those with care!
	 * ******************************************
	 */
	
	/**
	 * Deletes the given waypoint (connected to this cache) from the database
	 * @param keyid the cacheid to which this waypoint should belong
	 * @param serialnr identifies the waypoint to delete
	 * @return true if succesful, false if the delete failed
	 */
	protected boolean delete_waypoint(long keyid, int serialnr)
	{
		// A waypoint is named by cacheid and serialnr, not by _id, so two waypoints with the same
		// serialnr in one cache are both deleted.
		return db.delete(DATABASE_TABLE_WAYPOINT, "cacheid=" + keyid + " AND serialnr=" + serialnr, null) > 0;
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR UPDATING CACHE ELEMENTS
	 * ********************************************************
	 */
	
	/**
	 * Updates the selected row with the new gcCode
	 * @param keyid the row to be updated
	 * @param newGcCode the new gcCode that should replace the old one
	 * @return true if the the row was modified, false otherwise
	 */
	protected boolean set_cache_gcCode(long keyid, String newGcCode)
	{
		ContentValues args = new ContentValues();
		args.put("gccode", newGcCode);
		
	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	      
		// True only when exactly one row changed; a missing keyid gives false.
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new name
	 * @param keyid the row to be updated
	 * @param newName the new name which should be set in the selected row
	 * @return true if the row in the database was modified, false otherwise
	 */
	protected boolean set_cache_name(long keyid, String newName)
	{
		ContentValues args = new ContentValues();
		args.put("name", newName);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;

		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new parking coordinates
	 * @param keyid the row to be updated
	 * @param parking the new coordinates
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_parking(long keyid, MyLocation parking)
	{
		ContentValues args = new ContentValues();
		args.put("latitude", parking.latitude);
		args.put("longitude", parking.longitude);
		
	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
      
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new type
	 * @param keyid the row to be updated
	 * @param type the new type of the cache
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_type(long keyid, Constants.CacheType type)
	{
		ContentValues args = new ContentValues();
		args.put("type", Constants.getIntFromCacheType(type));
		
	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
      
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new found status
	 * @param keyid the row to be updated
	 * @param found the new found status
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_found(long keyid, boolean found)
	{
		ContentValues args = new ContentValues();
		args.put("found", found);

	    String whereClause = "_id = " + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new locked status
	 * @param keyid the row to be updated
	 * @param locked the new locked status
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_locked(long keyid, boolean locked)
	{
		ContentValues args = new ContentValues();
		args.put("locked", locked);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new hasStarted status
	 * @param keyid the row to be updated
	 * @param hasstarted the new hasStarted status
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_hasstarted(long keyid, boolean hasstarted)
	{
		ContentValues args = new ContentValues();
		args.put("started", hasstarted);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;

		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new date
	 * @param keyid the row to be updated
	 * @param date the new date
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_date(long keyid, long date)
	{
		ContentValues args = new ContentValues();
		args.put("date", date);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new size
	 * @param keyid the row to be updated
	 * @param size the new size
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_size(long keyid, int size)
	{
		ContentValues args = new ContentValues();
		args.put("size", size);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new difficulty
	 * @param keyid the row to be updated
	 * @param difficulty the new difficulty
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_difficulty(long keyid, double difficulty)
	{
		ContentValues args = new ContentValues();
		args.put("difficulty", difficulty);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new terrain
	 * @param keyid the row to be updated
	 * @param terrain the new terrain
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_terrain(long keyid, double terrain)
	{
		ContentValues args = new ContentValues();
		args.put("terrain", terrain);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with the new is lite status
	 * @param keyid the row to be updated
	 * @param islite the new is lite status
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_islite(long keyid, boolean islite)
	{
		ContentValues args = new ContentValues();
		args.put("islite", islite);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the selected row with a new serialnr
	 * @param keyid the row to be updated
	 * @param serialnr the new serialnr
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_serialnr(long keyid, long serialnr)
	{
		ContentValues args = new ContentValues();
		args.put("serialnr", serialnr);

	    String whereClause = "_id=" + keyid;
	    String[] whereArgs = null;
	    
		return db.update(DATABASE_TABLE_CACHE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR UPDATING TEXT ELEMENTS (cacheinfo)
	 * ********************************************************
	 */
	
	/**
	 * Updates the cache description to the new description
	 * @param cacheId The cacheId (_id in cache table or cacheid in cacheinfo table) for the cache to be updated
	 * @param description The new description text
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_description(long cacheId, String description)
	{
		ContentValues args = new ContentValues();
		args.put("description", description);
		
	    String whereClause = "cacheid=" + cacheId;
	    String[] whereArgs = null;

		// Matches on cacheid, not the cacheinfo _id; the result is false until add_cacheinfo has
		// inserted the row.
		return db.update(DATABASE_TABLE_CACHEINFO, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the cache hint to the new hint
	 * @param cacheId The cacheId (_id in cache table or cacheid in cacheinfo table) for the cache to be updated
	 * @param hint The new hint text
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_hint(long cacheId, String hint)
	{
		ContentValues args = new ContentValues();
		args.put("hint", hint);
		
	    String whereClause = "cacheid=" + cacheId;
	    String[] whereArgs = null;

		return db.update(DATABASE_TABLE_CACHEINFO, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * Updates the cache notes to the new notes
	 * @param cacheId The cacheId (_id in cache table or cacheid in cacheinfo table) for the cache to be updated
	 * @param notes The new notes text
	 * @return true if the update was made, false otherwise
	 */
	protected boolean set_cache_notes(long cacheId, String notes)
	{
		ContentValues args = new ContentValues();
		args.put("notes", notes);
		
	    String whereClause = "cacheid=" + cacheId;
	    String[] whereArgs = null;

		return db.update(DATABASE_TABLE_CACHEINFO, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR UPDATING CLUE ELEMENTS
	 * ********************************************************
	 */
	
	protected boolean set_clue_formula(long cacheid, String cluename, String cluestring)
	{
		ContentValues args = new ContentValues();
		args.put("cluestring", cluestring);
		
	    // The clue name is bound as an argument while cacheid is concatenated into the clause.
	    String whereClause = "cacheid = " + cacheid + " AND cluename = ?";
	    String[] whereArgs = new String[] { String.valueOf(cluename) };

	    return db.update(DATABASE_TABLE_CLUE, args, whereClause, whereArgs) == 1;
	}
	
	/**
	 * ********************************************************
	 * METHODS FOR UPDATING WAYPOINT ELEMENTS
	 * ********************************************************
	 */
		
	protected boolean set_waypoint_serialnr(long wayid, int newserial)
	{
		ContentValues args = new ContentValues();
		args.put("serialnr", newserial);
		
	    // This overload addresses the waypoint by its row _id; the one below uses cacheid with the
	    // old serialnr.
	    String whereClause = "_id=" + wayid;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;

	}
	
	protected boolean set_waypoint_serialnr(long cacheid, int oldserialnr, int newserialnr)
	{
		ContentValues args = new ContentValues();
		args.put("serialnr", newserialnr);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + oldserialnr;
	    String[] whereArgs = null;

	    // True only when exactly one waypoint had the old serialnr.
	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;

	}
	
	protected boolean set_waypoint_name(long cacheid, int serialnr, String newname)
	{
		ContentValues args = new ContentValues();
		args.put("name", newname);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_type(long cacheid, int serialnr, Constants.WaypointType type)
	{
		ContentValues args = new ContentValues();
		args.put("type", Constants.getIntFromWaypointType(type));
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_found(long cacheid, int serialnr, boolean found)
	{
		ContentValues args = new ContentValues();
		args.put("found", found);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_instructions(long cacheid, int serialnr, String instructions)
	{
		ContentValues args = new ContentValues();
		args.put("instructions", instructions);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_measUnit(long cacheid, int serialnr, int measUnit)
	{
		ContentValues args = new ContentValues();
		args.put("measunit", measUnit);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_isProjection(long cacheid, int serialnr, boolean isProjection)
	{
		ContentValues args = new ContentValues();
		args.put("isproj", isProjection);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_isOffsetProj(long cacheid, int serialnr, boolean isOffsetProjection)
	{
		ContentValues args = new ContentValues();
		args.put("isoffsproj", isOffsetProjection);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_formulalatitude(long cacheid, int serialnr, String formulalatitude)
	{
		ContentValues args = new ContentValues();
		args.put("formula_latitude", formulalatitude);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_formulalongitude(long cacheid, int serialnr, String formulalongitude)
	{
		ContentValues args = new ContentValues();
		args.put("formula_longitude", formulalongitude);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_formulabearing(long cacheid, int serialnr, String formulabearing)
	{
		ContentValues args = new ContentValues();
		args.put("formula_bearing", formulabearing);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_formuladistance(long cacheid, int serialnr, String formuladistance)
	{
		ContentValues args = new ContentValues();
		args.put("formula_distance", formuladistance);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_formulalatoffset(long cacheid, int serialnr, String formulalatoffset)
	{
		ContentValues args = new ContentValues();
		args.put("formula_lat_offset", formulalatoffset);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_formulalonoffset(long cacheid, int serialnr, String formulalonoffset)
	{
		ContentValues args = new ContentValues();
		args.put("formula_lon_offset", formulalonoffset);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	protected boolean set_waypoint_fromWaypoint(long cacheid, int serialnr, String fromWaypoint)
	{
		ContentValues args = new ContentValues();
		args.put("from_waypoint", fromWaypoint);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}

	protected boolean set_waypoint_IDPrefix(long cacheid, int serialnr, String IDPrefix)
	{
		ContentValues args = new ContentValues();
		args.put("id_prefix", IDPrefix);
		
	    String whereClause = "cacheid=" + cacheid + " AND serialnr=" + serialnr;
	    String[] whereArgs = null;

	    return db.update(DATABASE_TABLE_WAYPOINT, args, whereClause, whereArgs) == 1;
	}
	
	
	//HELPER CLASS
	
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		private static final String DATABASE_CREATE_CACHE =
			"CREATE TABLE IF NOT EXISTS cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "gccode TEXT, name TEXT, type INTEGER, date TEXT, "
			+ "found INTEGER, locked INTEGER, started INTEGER, "
			+ "latitude REAL, longitude REAL, "
			+ "size INTEGER, difficulty REAL, terrain REAL, " + 
			"islite INTEGER, serialnr INTEGER);";
		
		private static final String DATABASE_CREATE_CACHEINFO = 
			"CREATE TABLE IF NOT EXISTS cacheinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "cacheid REFERENCES cache(_id), description TEXT, notes"
			+ " TEXT, hint TEXT);"; 
		
		/**
		 * cacheid here points at cacheinfo.cacheid, which is the cache _id; the clue table uses
		 * the same link.
		 */
		private static final String DATABASE_CREATE_WAYPOINT =
			"CREATE TABLE IF NOT EXISTS waypoint (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "cacheid REFERENCES cacheinfo(cacheid), serialnr INTEGER, name"
			+ " TEXT, type INTEGER, found INTEGER, instructions TEXT, "
			+ "measunit INTEGER, isproj INTEGER, isoffsproj INTEGER, "
			+ "formula_latitude TEXT, formula_longitude TEXT, formula_bearing TEXT, "
			+ "formula_distance TEXT, formula_lat_offset TEXT, formula_lon_offset TEXT, "
			+ "from_waypoint TEXT, id_prefix TEXT);";
			
		
		private static final String DATABASE_CREATE_CLUE =
			"CREATE TABLE IF NOT EXISTS clue (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "cacheid REFERENCES cacheinfo(cacheid), cluename TEXT, cluestring"
			+ " TEXT);";

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try{
				db.execSQL(DATABASE_CREATE_CACHE);
				db.execSQL(DATABASE_CREATE_CACHEINFO);
				db.execSQL(DATABASE_CREATE_WAYPOINT);
				db.execSQL(DATABASE_CREATE_CLUE);			
			}catch (SQLException e){
				Log.w(TAG, "Error when creating database: " + e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion );
			// Only the exact pairs 1->3 and 2->3 add columns; any other pair adds none before the
			// serialnr UPDATE below runs.
			if(oldVersion == 1 && newVersion == 3)
			{
				// Columns missing from version 1 start at -1, or 0 for islite and serialnr, on
				// existing rows.
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE_CACHE +" ADD COLUMN size INTEGER DEFAULT '-1'");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE_CACHE +" ADD COLUMN difficulty REAL DEFAULT '-1'");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE_CACHE +" ADD COLUMN terrain REAL DEFAULT '-1'");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE_CACHE +" ADD COLUMN islite INTEGER DEFAULT '0'");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE_CACHE +" ADD COLUMN serialnr INTEGER DEFAULT '0'");
			}
			else if(oldVersion == 2 && newVersion == 3)
			{
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE_CACHE +" ADD COLUMN serialnr INTEGER DEFAULT '0'");
			}
			
			// Update the serialnr:es
			db.execSQL("UPDATE "+ DATABASE_TABLE_CACHE + " SET serialnr = _id");
			
			// The tables are all created with IF NOT EXISTS, so this call only adds tables absent
			// in the old schema and leaves existing rows alone.
			onCreate(db);
		}
	}
}
