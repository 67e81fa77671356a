// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres on the point and keeps zoom, tilt and bearing.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * Centres on the bounds at the largest zoom that shows all of them inside the map view, less
     * the given padding on every side and the map's own padding. Throws IllegalStateException while
     * the map view has no size, or when the padding leaves no room.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int width = map.viewWidth();
                int height = map.viewHeight();
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                int[] mapPadding = map.padding();
                int availableWidth = width - 2 * padding - mapPadding[0] - mapPadding[2];
                int availableHeight = height - 2 * padding - mapPadding[1] - mapPadding[3];
                if (availableWidth <= 0 || availableHeight <= 0) {
                    throw new IllegalStateException("View size is too small after padding is applied.");
                }
                double west = Mercator.x(bounds.southwest.longitude);
                double east = Mercator.x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0;
                }
                double north = Mercator.y(bounds.northeast.latitude);
                double south = Mercator.y(bounds.southwest.latitude);
                // World size in pixels at zoom 0 that would make each span fill the room exactly.
                double unit = 256.0 * map.density();
                double zoomX = Math.log(availableWidth / ((east - west) * unit)) / Math.log(2);
                double zoomY = Math.log(availableHeight / ((south - north) * unit)) / Math.log(2);
                float zoom = Mercator.clampZoom(Math.min(zoomX, zoomY));
                LatLng center = new LatLng(Mercator.latitude((north + south) / 2),
                        Mercator.longitude((west + east) / 2));
                CameraPosition current = map.getCameraPosition();
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }
}
