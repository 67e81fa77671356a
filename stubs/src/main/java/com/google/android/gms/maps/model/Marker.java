// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A marker on one map. GoogleMap.addMarker makes it and puts it in the map's collection of
 * markers; remove() takes it out again. Two markers are equal only when they are the same marker.
 */
public final class Marker {

    private static final AtomicInteger sNextId = new AtomicInteger();

    private final String mId;
    private final Collection<Marker> mMapMarkers;
    private final String mTitle;
    private volatile LatLng mPosition;

    /**
     * Called by GoogleMap.addMarker, with the map's own collection of markers.
     */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position given for the marker");
        }
        mId = "m" + sNextId.getAndIncrement();
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mapMarkers.add(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("null position");
        }
        mPosition = position;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && mId.equals(((Marker) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return "Marker{" + mId + " at " + mPosition + (mTitle != null ? ", " + mTitle : "") + "}";
    }
}
