package com.elviza.view.event;

/**
 * Carries the media URI of a photo that was just taken.
 */
public class PhotoTakenEvent {

	private String photoPath;

	public PhotoTakenEvent(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
