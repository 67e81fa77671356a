package com.elviza.view.event;

/**
 * Tells which waypoint was chosen by serial number; null stands for the parking spot.
 */
public class WaypointSelectedEvent {

	public final Integer serialnr;

	public WaypointSelectedEvent(Integer serialnr) {
		this.serialnr = serialnr;
	}
}
