/*
 * Shows the current cache's parking spot, its waypoints and the cache location on the map that
 * MapActivity draws, and returns the marker the user picks to the calling activity. getMarkers
 * builds one WaypointMarker per point, read from the model's current cache and its info. Each
 * marker supplies its position and icon, and fillMarkerDetailsCard shows its details. Choosing a
 * marker sets a result naming either the parking spot or a waypoint serial number, then finishes
 * the activity.
 */
package com.elviza.view.view.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.ImageFactory;
import com.elviza.view.view.customview.WaypointDetailView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WaypointMapActivity extends MapActivity{

	@Override
	protected void chooseItem(MyMarker marker) {
        WaypointMarker waypointMarker = (WaypointMarker) marker;

		Waypoint wp = waypointMarker.getWaypoint();

        Intent returnIntent = new Intent();
		// A null waypoint marks the parking marker, so the caller gets the isParking flag instead
		// of a serial number.
		if(wp == null) {
            returnIntent.putExtra("isParking", true);
		} else {
            returnIntent.putExtra("wp_serialnr", wp.get_serialnr());
		}
		setResult(RESULT_OK, returnIntent);
		finish();
	}

    @Override
    protected List<MyMarker> getMarkers() {

        // Markers are added in order: parking first, then waypoints that have a location, then the
        // cache location if it has one. Waypoints without a location get no marker.
        final List<MyMarker> result = new ArrayList<MyMarker>();
        //Parking
        result.add(new WaypointMarker(Model.getModel().get_curCache().get_parking()));

        // Waypoints
        for (Waypoint waypoint : Model.getModel().get_curCacheInfo().get_waypoints()) {
            if(waypoint.get_location() != null) {
                result.add(new WaypointMarker(waypoint, false));
            }
        }

        //Geocache
        Waypoint cacheLocation = Model.getModel().get_curCacheInfo().get_cache_location();
        if (cacheLocation.get_location() != null) {
            result.add(new WaypointMarker(cacheLocation, true));
        }


        return result;
    }

	/**
	 * Holds either a waypoint or the parking spot, with the other field null; a null getWaypoint
	 * is how callers recognise the parking marker. mIsCacheLocation marks the waypoint that
	 * carries the cache's own position.
	 */
	private class WaypointMarker extends MyMarker {

        private final Waypoint mWaypoint;
        private final MyLocation mParking;

        private final LatLng mPosition;
        private final boolean mIsCacheLocation;

        public WaypointMarker(Waypoint waypoint, boolean isCacheLocation) {

            mWaypoint = waypoint;
            mParking = null;

            // The position is fixed at construction, and getPosition returns this LatLng.
            final Double latitude = waypoint.get_location().latitude;
            final Double longitude = waypoint.get_location().longitude;
            mPosition = new LatLng(latitude, longitude);

            mIsCacheLocation = isCacheLocation;
        }

        public WaypointMarker(MyLocation parking) {
            mWaypoint = null;
            mParking = parking;

            mPosition = new LatLng(mParking.latitude, mParking.longitude);
            mIsCacheLocation = false;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public Waypoint getWaypoint() {
            return mWaypoint;
        }

        public MyLocation getParking() {
            return mParking;
        }

        @Override
        public BitmapDescriptor getIcon() {
            // The cache location uses the cache's type and found state, parking uses the parking
            // waypoint icon with found set to false, and any other waypoint uses its own type and
            // found state.
            final ImageFactory imageFactory = new ImageFactory();

            BitmapDescriptor icon;
            Cache cache = Model.getModel().get_curCache();
            if (mIsCacheLocation) {
                icon = imageFactory.createImage(cache.get_type(), cache.get_found(), WaypointMapActivity.this);
            } else if(mParking != null) {

                icon = imageFactory.createWaypointImage(Constants.WaypointType.PARKING, false, WaypointMapActivity.this);

            } else {
                icon = imageFactory.createWaypointImage(mWaypoint.get_type(), mWaypoint.get_found(), WaypointMapActivity.this);
            }
            return icon;
        }
    }

    @Override
    protected void fillMarkerDetailsCard(ViewGroup markerDetailsCard, MyMarker marker) {

        final WaypointMarker waypointMarker = (WaypointMarker) marker;
        final WaypointDetailView waypointDetailView = new WaypointDetailView(this, null);

        final Waypoint waypoint = waypointMarker.getWaypoint();
        if(waypoint != null) {
            waypointDetailView.fill(waypoint);
        } else {
            waypointDetailView.fill(waypointMarker.getParking());
        }

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Converts 16 density-independent pixels to pixels. With a density of 2.0 the margin is 32
        // px on each side, and the cast drops any fraction.
        final int padding = (int)(16 * getResources().getDisplayMetrics().density);
        params.setMargins(padding, padding, padding, padding);

        // Index 0 places the detail view first among the card's children.
        markerDetailsCard.addView(waypointDetailView, 0, params);
    }
}
