package com.elviza.view.view.util;

import com.elviza.view.model.MyLocation;

/**
 * A photo of the current cache: where it was taken and its content URI (as a string).
 */
public class PhotoMetadata {
    private final MyLocation myLocation;
    private final String fullPhotoLocation;

    public PhotoMetadata(MyLocation myLocation, String fullPhotoLocation) {
        this.myLocation = myLocation;
        this.fullPhotoLocation = fullPhotoLocation;
    }

    public MyLocation getMyLocation() {
        return myLocation;
    }

    public String getFullPhotoLocation() {
        return fullPhotoLocation;
    }
}
