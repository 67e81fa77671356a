package com.elviza.view.event;

import com.elviza.view.model.Waypoint;

/**
 * Asks to edit a waypoint; null stands for the parking spot.
 */
public class WaypointEditEvent {

	public final Waypoint waypoint;

	public WaypointEditEvent(Waypoint waypoint) {
		this.waypoint = waypoint;
	}
}
