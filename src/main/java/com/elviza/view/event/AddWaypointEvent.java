package com.elviza.view.event;

/**
 * Posted when the user asks to add a waypoint to the current cache.
 */
public class AddWaypointEvent {
}
