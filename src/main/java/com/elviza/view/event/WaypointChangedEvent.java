package com.elviza.view.event;

/**
 * Posted when a waypoint of the current cache has changed, e.g. was reached.
 */
public class WaypointChangedEvent {
}
