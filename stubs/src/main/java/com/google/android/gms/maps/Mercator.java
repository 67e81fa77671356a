// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Web mercator in world units: x and y run from 0 to 1 over the world, y growing southwards. At
 * zoom z the world is 256 dp * 2^z wide.
 */
final class Mercator {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    private Mercator() {
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - clamped) * 2 * Math.PI)) - Math.PI / 2);
    }

    static double worldSizePx(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * What a view of the given size in pixels shows around the camera target. A view wider than
     * the world shows every longitude.
     */
    static LatLngBounds visibleBounds(CameraPosition camera, int widthPx, int heightPx, float density) {
        double world = worldSizePx(camera.zoom, density);
        double halfWidth = widthPx / 2.0 / world;
        double halfHeight = heightPx / 2.0 / world;
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double west;
        double east;
        if (halfWidth >= 0.5) {
            west = -180.0;
            east = 180.0;
        } else {
            west = longitude(cx - halfWidth);
            east = longitude(cx + halfWidth);
        }
        return new LatLngBounds(new LatLng(latitude(cy + halfHeight), west),
                new LatLng(latitude(cy - halfHeight), east));
    }
}
