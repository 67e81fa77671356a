// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target), how close (zoom level; the world is 256 dp wide at zoom 0 and
 * doubles per level), plus tilt and bearing, which this stand-in keeps but does not draw.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }
}
