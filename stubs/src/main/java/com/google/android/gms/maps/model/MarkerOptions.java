// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like; GoogleMap.addMarker makes the marker from it.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    // Kept with the options; the stand-in map draws no markers.
    private BitmapDescriptor mIcon;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
