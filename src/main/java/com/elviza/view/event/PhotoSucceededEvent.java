package com.elviza.view.event;

/**
 * Tells whether the last photo was taken.
 */
public class PhotoSucceededEvent {

	private boolean photoSucceeded;

	public PhotoSucceededEvent(boolean photoSucceeded) {
		this.photoSucceeded = photoSucceeded;
	}

	public boolean isPhotoSucceeded() {
		return photoSucceeded;
	}
}
