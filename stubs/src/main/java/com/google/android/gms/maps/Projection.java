// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of what the map showed when GoogleMap.getProjection was called; later camera moves do
 * not change it, so it may be read from any thread.
 */
public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
