package com.elviza.view.event;

/**
 * Tells whether the waypoints tab is visible to the user.
 */
public class VisibilityEvent {

	public final boolean isVisible;

	public VisibilityEvent(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
