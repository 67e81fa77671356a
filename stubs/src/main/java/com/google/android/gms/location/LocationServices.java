// Stand-in for Google Play services location, written for this project with only what its code calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused provider of this stand-in hands on to the platform LocationManager: the GPS and
 * network providers feed every registered listener on the main looper.
 */
public final class LocationServices {

    private static final String TAG = "LocationServices";

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        /** Platform listeners registered for each app listener, so a new request replaces the old. */
        private final Map<LocationListener, android.location.LocationListener> mRegistrations =
                new HashMap<LocationListener, android.location.LocationListener>();

        /**
         * The newest of the last known GPS and network fixes (the more accurate one on a tie), or
         * null when neither provider has one.
         */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = locationManager(client);
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location;
                try {
                    location = lm.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    location = null;
                }
                if (location != null && (best == null || location.getTime() > best.getTime()
                        || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy()))) {
                    best = location;
                }
            }
            return best;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager lm = locationManager(client);
            android.location.LocationListener old = mRegistrations.remove(listener);
            if (old != null) {
                lm.removeUpdates(old);
            }
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            List<String> providers = new ArrayList<String>();
            List<String> all = lm.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (all.contains(provider)) {
                    providers.add(provider);
                }
            }
            if (providers.isEmpty()) {
                providers.addAll(lm.getProviders(true));
            }
            for (String provider : providers) {
                try {
                    // Only the request's interval reaches the platform, with no minimum distance,
                    // and updates always arrive on the main looper. Play services also honours the
                    // priority and calls back on the requesting thread's looper.
                    lm.requestLocationUpdates(provider, request.getInterval(), 0f, platformListener,
                            Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.w(TAG, "No permission for location updates from " + provider, e);
                }
            }
            mRegistrations.put(listener, platformListener);
        }

        private LocationManager locationManager(GoogleApiClient client) {
            if (!client.hasApi(API)) {
                throw new IllegalStateException("GoogleApiClient was not built with LocationServices.API");
            }
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    };

    private LocationServices() {
    }
}
