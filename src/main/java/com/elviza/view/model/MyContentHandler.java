package com.elviza.view.model;

import com.elviza.view.R;
import com.elviza.view.model.Constants.CacheType;
import com.elviza.view.model.Constants.WaypointType;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Generic handling for the content handlers. Takes care of the linking of the 
 * multicache, for example
 *
 */
public class MyContentHandler  extends DefaultHandler 
{
	/**
	 * Run once per imported document, after parsing. Multi and puzzle caches keep their location
	 * formula, so it can be resolved from waypoints instead.
	 */
	public void handleCompletion(Cache c, CacheInfo ci)
	{
		// Set the formula of the cache location to the parking coordinate
	
		// If multi: link location to waypoints instead
		if (c.get_type() != CacheType.MULTI && c.get_type()!= CacheType.PUZZLE)
		{
			ci.get_cache_location().set_formulalatitude(
					c.get_parking().stringLatitudeWGS84());
			ci.get_cache_location().set_formulalongitude(
					c.get_parking().stringLongitudeWGS84());
		} 
	
		// If the first Parking Area waypoint is more than 10m away from the
		// cache, it becomes the parking location
		for (Waypoint wp : ci.get_waypoints())
		{
			// Only the first PARKING waypoint is considered. The break below stops the loop after
			// it, whatever the distance.
			if (wp.get_type() != WaypointType.PARKING)
			{
				continue;
			}
			MyLocation loc = wp.get_location();
			if (loc != null)
			{
				// The 10 is in the unit distanceTo returns. A parking waypoint closer than that is
				// ignored.
				if (loc.distanceTo(c.get_parking()) > 10)
				{
					Waypoint tmp;
					// If its a multicache, the original location is kept as
					// a trailhead waypoint at the front of the list
					if (c.get_type() == CacheType.MULTI)
					{
						tmp = new Waypoint(ci.get_waypoints().size());
						ci.get_waypoints().add(tmp);
						tmp.set_formulalatitude(c.get_parking().stringLatitudeWGS84());
						tmp.set_formulalongitude(c.get_parking().stringLongitudeWGS84());
						tmp.set_name(Model.getModel().get_string(R.string.trailhead));
						tmp.set_instructions(Model.getModel().get_string(R.string.start_multi));
						tmp.set_IDPrefix("GC");
						// The trailhead is appended at the end and then moved to the front of the
						// list; the serials follow the new order.
						ci.get_waypoints().addFirst(ci.get_waypoints().removeLast());
						for (int i = 0; i < ci.get_waypoints().size(); i++)
							ci.get_waypoints().get(i).set_serialnr(i + 1);
					} 
					c.set_parking(loc);						
				}
			}
			break;
		}
		
	}

	/**
	 * Run at the end of a document whose cache is stored already. The stored cache becomes the
	 * current one. Unless it is locked, c and ci are that cache and its info, filled while parsing,
	 * and are written to the database. Like a search result, the waypoints only add those whose ID
	 * prefix is not stored yet.
	 */
	public void storeUpdate(Cache c, CacheInfo ci)
	{
		Model m = Model.getModel();
		m.set_curCache(m.getCache(c.get_gcCode()));
		if (m.get_curCache().get_locked())
			return;
		m.set_cache_name(c.get_name());
		m.set_cache_type(c.get_type());
		m.set_cache_size(c.get_size());
		m.set_cache_difficulty(c.get_difficulty());
		m.set_cache_terrain(c.get_terrain());
		m.set_cache_parking(c.get_parking().latitude, c.get_parking().longitude);
		m.set_cache_hint(ci.get_hint());
		m.set_cache_description(ci.get_description());
		m.set_curWaypoint(-1);
		m.set_waypoint_formulalatitude(ci.get_cache_location().get_formulalatitude());
		m.set_waypoint_formulalongitude(ci.get_cache_location().get_formulalongitude());
		for (Waypoint wp : ci.get_waypoints())
		{
			// Only waypoints read from the document have no row id yet.
			if (wp.get__id() == -1 && m.getWaypointWithIdPrefix(wp.get_IDPrefix()) == null
					&& m.add_waypoint() != null)
			{
				m.set_waypoint_idPrefix(wp.get_IDPrefix());
				m.set_waypoint_name(wp.get_name());
				m.set_waypoint_type(wp.get_type());
				m.set_waypoint_instructions(wp.get_instructions());
				m.set_waypoint_formulalatitude(wp.get_formulalatitude());
				m.set_waypoint_formulalongitude(wp.get_formulalongitude());
			}
		}
	}
	
}
