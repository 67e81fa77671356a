/*
 * Wraps one Android Location as an event payload that is set at construction and afterwards only
 * read.
 */
package com.elviza.view.event;

import android.location.Location;

public class LocationEvent {
	
	private Location lastLocation;

	public LocationEvent(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	public Location getLastLocation() {
		return lastLocation;
	}


}
