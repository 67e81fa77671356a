package com.elviza.view.event;

import java.util.ArrayList;

/**
 * Asks to show the given photos full screen, starting at position.
 */
public class ViewPhotoEvent {

	private ArrayList<String> fullPhotoLocations;
	private int position;

	public ViewPhotoEvent(ArrayList<String> fullPhotoLocations, int position) {
		this.fullPhotoLocations = fullPhotoLocations;
		this.position = position;
	}

	public ArrayList<String> getFullPhotoLocations() {
		return fullPhotoLocations;
	}

	public int getPosition() {
		return position;
	}
}
