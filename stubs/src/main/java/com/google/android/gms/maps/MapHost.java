// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * What MapFragment and SupportMapFragment share: the map, its view, and the callbacks waiting for
 * the view. The starting camera travels in the fragment arguments.
 */
final class MapHost {

    private static final String ARG_LATITUDE = "com.google.android.gms.maps.latitude";
    private static final String ARG_LONGITUDE = "com.google.android.gms.maps.longitude";
    private static final String ARG_ZOOM = "com.google.android.gms.maps.zoom";
    private static final String ARG_TILT = "com.google.android.gms.maps.tilt";
    private static final String ARG_BEARING = "com.google.android.gms.maps.bearing";
    private static final int LAND_COLOR = 0xFFE8E4D8;

    private final GoogleMap mMap;
    private final List<OnMapReadyCallback> mWaiting = new ArrayList<OnMapReadyCallback>();
    private View mView;

    MapHost(Bundle arguments) {
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), Mercator.MIN_ZOOM, 0, 0);
        if (arguments != null && arguments.containsKey(ARG_LATITUDE)) {
            camera = new CameraPosition(
                    new LatLng(arguments.getDouble(ARG_LATITUDE), arguments.getDouble(ARG_LONGITUDE)),
                    arguments.getFloat(ARG_ZOOM), arguments.getFloat(ARG_TILT), arguments.getFloat(ARG_BEARING));
        }
        mMap = new GoogleMap(camera);
    }

    static Bundle arguments(GoogleMapOptions options) {
        Bundle arguments = new Bundle();
        CameraPosition camera = options != null ? options.getCamera() : null;
        if (camera != null) {
            arguments.putDouble(ARG_LATITUDE, camera.target.latitude);
            arguments.putDouble(ARG_LONGITUDE, camera.target.longitude);
            arguments.putFloat(ARG_ZOOM, camera.zoom);
            arguments.putFloat(ARG_TILT, camera.tilt);
            arguments.putFloat(ARG_BEARING, camera.bearing);
        }
        return arguments;
    }

    View createView(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(LAND_COLOR);
        mView = view;
        mMap.setView(view);
        return view;
    }

    /** Hands the map to the callbacks that asked before the view existed. */
    void viewCreated() {
        List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>(mWaiting);
        mWaiting.clear();
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(mMap);
        }
    }

    void viewDestroyed() {
        mView = null;
        mMap.setView(null);
    }

    /** Right away when the view exists, otherwise as soon as it is created. */
    void getMapAsync(OnMapReadyCallback callback) {
        if (mView != null) {
            callback.onMapReady(mMap);
        } else {
            mWaiting.add(callback);
        }
    }
}
