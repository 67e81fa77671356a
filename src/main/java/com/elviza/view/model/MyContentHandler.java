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
						tmp = ci.addNewWayPoint(tmp);
						tmp.set_formulalatitude(c.get_parking().stringLatitudeWGS84());
						tmp.set_formulalongitude(c.get_parking().stringLongitudeWGS84());
						tmp.set_name(Model.getModel().get_string(R.string.trailhead));
						tmp.set_instructions(Model.getModel().get_string(R.string.start_multi));
						tmp.set_IDPrefix("GC");
						// The trailhead is appended at the end and then moved to the front of the
						// list.
						ci.get_waypoints().addFirst(ci.get_waypoints().removeLast());
					} 
					c.set_parking(loc);						
				}
			}
			break;
		}
		
	}
	
}
