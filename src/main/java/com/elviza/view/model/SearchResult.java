/*
 * Builds a cache search result from one JSON object and keeps that object's text so that
 * deserialization can rebuild the parts Java serialization skips. loadFromJSON fills both the
 * fields inherited from Cache and this class's own fields, turns trackables and logs into lists of
 * JSON objects, and turns waypoint entries into Waypoint objects whose coordinates are stored as
 * formatted WGS84 strings. On deserialization, readObject restores the serialized fields and then
 * parses the kept JSON again to refill the two transient lists.
 */
package com.elviza.view.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends Cache implements Serializable {
	
	private MyLocation cacheLocation;
	
	/**
	 * Defaults of 10000 and 1440 only last until loadFromJSON runs, since it overwrites both
	 * fields.
	 */
	private int cacheLimit = 10000;
	private int inMinutes = 1440;
	private int favorites = 0;
	private int numBugs = 0;
	private boolean logged = false;
	private String json = "";
	
	private String description = "";
	private String hint = "";
	private String status = "";
	
	/**
	 * JSON objects do not serialize, so the logs and trackables are left out when the result is
	 * written, and read again from the kept JSON string.
	 */
	private transient LinkedList<JSONObject> logs = new LinkedList<JSONObject>();
	private transient LinkedList<JSONObject> bugs = new LinkedList<JSONObject>();
	private LinkedList<Waypoint> waypoints = new LinkedList<Waypoint>();
	private int curRotation = 0;
	
	public int getCacheLimit() {
		return cacheLimit;
	}
	
	public int getInMinutes() {
		return inMinutes;
	}
	
	public void setLocation(MyLocation location) {
		this.cacheLocation = location;
	}
	
	public MyLocation getLocation() {
		return this.cacheLocation;
	}
	
	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}
	
	public int getFavorites() {
		return favorites;
	}
	
	public void setNumBugs(int numBugs) {
		this.numBugs = numBugs;
	}
	
	public int getNumBugs() {
		return numBugs;
	}
	
	public void setLogged(boolean logged) {
		this.logged = logged;
	}
	
	public boolean getLogged() {
		return logged;
	}
	
	public String getJSON() {
		return json;
	}
	
	public String getDescription() {
		return description;
	}

	public void setCurRotation(int curRotation) {
		this.curRotation = curRotation;
	}
	
	public int getCurRotation() {
		return curRotation;
	}
	
	public String getHint() {
		return hint;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	public LinkedList<Waypoint> getWaypoints() {
		return waypoints;
	}
	
	public LinkedList<JSONObject> getLogs() {
		return logs;
	}
	
	public LinkedList<JSONObject> getBugs() {
		return bugs;
	}
	
	public static SearchResult loadFromJSON(JSONObject jsonCache) {
		SearchResult result = new SearchResult();
		try {
			result.json = jsonCache.toString();
			
	        // optString gives an empty string for a missing key, so the name and code fields are
	        // never null here.
	        result.gcCode = jsonCache.optString("gccode");
	        result.name = jsonCache.optString("title");
	        
	        // A missing or non-numeric latitude gives Double.parseDouble an unparsable string,
	        // which throws; the catch below then makes the whole method return null.
	        result.parking = new MyLocation(Double.parseDouble(jsonCache.optString("latitude")), Double.parseDouble(jsonCache.optString("longitude")));
	        
	        result.type = Constants.getCacheTypeFromString(jsonCache.optString("type"));
	        result.hint = jsonCache.optString("hint");
	        result.description = jsonCache.optString("description");
	        result.isLite = jsonCache.optBoolean("islite");
	        result.size = jsonCache.optInt("size");
	        result.difficulty = jsonCache.optDouble("difficulty");
	        result.terrain = jsonCache.optDouble("terrain");
	        result.favorites = jsonCache.optInt("favorites");
	        result.numBugs = jsonCache.optInt("bugs");
	        
	        //Now we get all the trackable bugs for the cache.
	        JSONArray trackables = jsonCache.optJSONArray("trackables");
	        if(trackables != null) {
	        	// optJSONObject gives null for an entry that is not an object, and that null is
	        	// still added to the list.
	        	for(int i = 0; i < trackables.length(); i++) {
	        		JSONObject bug = trackables.optJSONObject(i);
	        		result.bugs.add(bug);
	        	}
	        }
	        
	        //Now we get all the last logs for the cache.
	        JSONArray lastLogs = jsonCache.optJSONArray("logs");
	        if(lastLogs != null) {
	        	for(int i = 0; i < lastLogs.length(); i++) {
	        		JSONObject log = lastLogs.optJSONObject(i);
	        		result.logs.add(log);
	        	}
	        }

	        // Built from the same two keys as parking but as a separate MyLocation, so changing
	        // one does not change the other.
	        result.cacheLocation = new MyLocation(Double.parseDouble(jsonCache.optString("latitude")), Double.parseDouble(jsonCache.optString("longitude")));
	        
	        //Now we get all the waypoints for the cache.
	        JSONArray wps = jsonCache.optJSONArray("waypoints");
	        if(wps != null) {
	        	for(int i = 0; i < wps.length(); i++) {
	        		JSONObject waypoint = wps.optJSONObject(i);
	        		// Waypoints are numbered from one in the order they appear in the array.
	        		Waypoint w = new Waypoint(i+1);
	        		
	        		String prefix = waypoint.optString("code");
	        		// Keeps at most the first two characters, e.g. a code "PK123" gives the prefix
	        		// "PK".
	        		if(prefix.length() > 2) {
	        			prefix = prefix.substring(0,2);
	        		}
	        		w.set_IDPrefix(prefix);
	        		String name = waypoint.optString("name");
	        		// An empty name is skipped, so the Waypoint keeps whatever name its
	        		// constructor gave it.
	        		if(name.length() > 0) {
	        			w.set_name(name);
	        		}
	        		w.set_instructions(waypoint.optString("description"));
	        		// Only this exact type string maps to PARKING; any other value goes through
	        		// optInt, which gives its default when the value is not a number.
	        		if(waypoint.optString("type").equals("Waypoint|Parking Area")) {
	        			w.set_type(Constants.WaypointType.PARKING);
	        		} else {
	        			w.set_type(Constants.getWaypointTypeFromInt(waypoint.optInt("type")));
	        		}
	        		double dLat = waypoint.optDouble("latitude");
	        		double dLon = waypoint.optDouble("longitude");
	                MyLocation ml = new MyLocation(dLat, dLon);
	                // For example, latitude 52.5 formats as "N 52°30.000" and longitude -1.25 as
	                // "W 001°15.000".
	                w.set_formulalatitude(ml.stringLatitudeWGS84());
	                w.set_formulalongitude(ml.stringLongitudeWGS84());
	        		result.waypoints.add(w);
	        	}
	        }
	        
	        // optInt returns 0 for a missing key, so a JSON object without these keys leaves both
	        // limits at 0, not at the field defaults.
	        result.cacheLimit = jsonCache.optInt("cachelimit");
	        result.inMinutes = jsonCache.optInt("inminutes");
	        result.status = jsonCache.optString("status");
	        result.logged = jsonCache.optBoolean("found");
	        
	        
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure while filling the result discards the partly built object, so callers
			// must check for null.
			result = null;
		}
		return result;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores every non-transient field, including json and waypoints; the transient lists
		// are not refilled by this call.
		in.defaultReadObject();
		try {
			// Only the logs and trackables of the reparsed copy are kept; its other fields are
			// thrown away, because they were already restored from the stream.
			SearchResult read = loadFromJSON(new JSONObject(json));
			logs = read.logs;
			bugs = read.bugs;
		} catch (JSONException e) {
			// Wrapping the parse error makes deserialization of this object fail, not leave the
			// lists unfilled.
			throw new IOException(e);
		}
	}

}
