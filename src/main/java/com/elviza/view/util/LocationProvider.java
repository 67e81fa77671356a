/*
 * Wraps the Google Play Services fused location API in a process-wide singleton, which initialize
 * must create before getInstance returns it. Each fix from onLocationChanged is stored and posted
 * as a LocationEvent on the Otto bus, and produceLocation hands the latest fix to new subscribers.
 * Screens call registerHighAccuracy and unregisterHighAccuracy in pairs, and a counter switches
 * between a 5 s high-accuracy request and a 30 s balanced one. Every fix also runs a geofence that
 * vibrates and marks the destination found within 25 m, re-arming only beyond 75 m.
 */
package com.elviza.view.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elviza.view.R;
import com.elviza.view.event.LocationEvent;
import com.elviza.view.event.WaypointChangedEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Produce;

import java.lang.ref.WeakReference;

/**
 * A wrapper around the Google Play Services Fused Location Provider API
 */
public class LocationProvider implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The fastest interval is a fifth of the interval here (1000 ms) and a third for the low
     * request (10000 ms). It bounds how often updates may be delivered.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS_HIGH = 5000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS_HIGH = UPDATE_INTERVAL_IN_MILLISECONDS_HIGH / 5;
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS_LOW = 30000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS_LOW = UPDATE_INTERVAL_IN_MILLISECONDS_LOW / 3;
    private LocationRequest mLocationRequestHigh;
    private LocationRequest mLocationRequestLow;
    private Location mLastLocation;
    /**
     * Static so the argument-less constructor can read the context that initialize stores just
     * before calling it.
     */
    private static Context mContext;
    private static LocationProvider mLocationProvider;
    /**
     * Number of current registerHighAccuracy callers; any value above zero selects the
     * high-accuracy request.
     */
    private int nrOfHighAccuracy = 0;
    private GoogleApiClient mGoogleApiClient;
    private boolean hasAskedForGoogleServicesUpdate = false;
    /**
     * Activity from the latest registerHighAccuracy call, held weakly so an ended activity can
     * still be collected. It is used only as the parent of the Play Services error dialog.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Geofence arm flag. It is set by setIsReadyToAlert or by moving beyond 75 m, and cleared
     * after an alert so one approach vibrates only once.
     */
    private boolean isReadyToAlert;
    private Waypoint mDestWaypoint;


    /**
     * The client is built only when Play Services is available; otherwise no location updates are
     * ever requested. Bus registration is unconditional, so produceLocation serves subscribers
     * either way. Connecting is asynchronous, so updates start from onConnected.
     */
    private LocationProvider() {
        if (isGooglePlayServicesEnabled()) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            createLocationRequests();
            mGoogleApiClient.connect();
        }
        BusProvider.getInstance().register(this);
    }

    /**
     * Must run before getInstance, which returns null until then.
     */
    public static void initialize(Context context) {
        mContext = context;
        mLocationProvider = new LocationProvider();
    }

    public static LocationProvider getInstance() {
        return mLocationProvider;
    }

    /**
     * The first caller switches to high accuracy, and later callers only raise the count. Before
     * the client connects the request does nothing, and onConnected applies the current mode
     * later.
     */
    public void registerHighAccuracy(Activity activity){
        mActivity = new WeakReference<Activity>(activity);
        if (nrOfHighAccuracy == 0)
            requestLocationUpdates(true);
        nrOfHighAccuracy++;
    }

    /**
     * Must pair with registerHighAccuracy. When the count drops back to zero, the low-power
     * request replaces the high one.
     */
    public void unregisterHighAccuracy(){
        nrOfHighAccuracy--;
        if (nrOfHighAccuracy == 0)
            requestLocationUpdates(false);
    }

    /**
     * Every stored fix is broadcast, so subscribers see each update in order.
     */
    private void setLastLocation(Location lastLocation){
        mLastLocation= lastLocation;
        BusProvider.getInstance().post(new LocationEvent(mLastLocation));
    }

    public void showNoGps(Context context) {
        // Shown unless the user turned this preference off; the preference defaults to on. The
        // positive button opens the system location settings.
        Boolean showGpsError = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_gps_error_message", true);
        if (showGpsError) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(context.getResources().getString(R.string.gpserror));
            dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent myIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            dialog.create().show();
        }
    }

    // region Google PlayServices Callbacks
    @Override
    public void onConnected(Bundle dataBundle) {
        // The cached last fix may be null; when present it is published at once, so subscribers
        // need not wait for the first update.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (loc != null) {
            setLastLocation(loc);
        }

        /*
         * Request location updates using a callback function
         */
        requestLocationUpdates(nrOfHighAccuracy > 0);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away; once connected, onConnected requests updates again.
        mGoogleApiClient.connect();
    }

    /**
     * Built once before connect, so both request objects exist by the time onConnected or a
     * register call selects one.
     */
    protected void createLocationRequests() {
        mLocationRequestHigh = new LocationRequest();
        mLocationRequestHigh.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS_HIGH);
        mLocationRequestHigh.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS_HIGH);
        mLocationRequestHigh.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationRequestLow = new LocationRequest();
        mLocationRequestLow.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS_LOW);
        mLocationRequestLow.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS_LOW);
        mLocationRequestLow.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void requestLocationUpdates(boolean withHighAccuracy) {
        // Does nothing unless Play Services is available and the client is connected. The same
        // listener is passed each time, so a new request replaces the previous one rather than
        // adding a second stream.
        if (isGooglePlayServicesEnabled() && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, withHighAccuracy ? mLocationRequestHigh : mLocationRequestLow, this);
        }
    }

    /*
     * Called by the fused location provider with each new location.
     */
    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored first because handleGeofence reads mLastLocation.
        setLastLocation(location);
        handleGeofence();
    }

    /**
     * Otto calls this when a subscriber registers, handing it the last fix at once. The event
     * holds null before any fix arrives.
     */
    @Produce
    public LocationEvent produceLocation(){
        return new LocationEvent(mLastLocation);
    }

    private void handleGeofence(){
        // Fixes with an accuracy of 50 m or worse are ignored. The 25 m and 75 m thresholds form a
        // hysteresis: at 20 m an armed provider vibrates and disarms, it stays silent at 40 m, and
        // it re-arms only past 75 m if the current waypoint is not yet found.
        if (mLastLocation != null && mLastLocation.getAccuracy() < 50)
        {
            double currentDistance = getCurrentDistance(mDestWaypoint);
            if (currentDistance < 25 && isReadyToAlert) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Starts at once, vibrates 300 ms, pauses 300 ms and vibrates 300 ms again; -1
                // means the pattern does not repeat.
                vibrator.vibrate(new long[]{0, 300, 300, 300}, -1);
                // Compares by reference, so the found flag is set only when the current waypoint
                // is a different object from the cache's own location.
                if (Model.getModel().get_curWaypoint() != Model.getModel().get_curCacheInfo().get_cache_location()) {
                    Model.getModel().set_waypoint_found(true);
                }
                // Posted whether or not the found flag was set, so listeners refresh in both
                // cases.
                BusProvider.getInstance().post(new WaypointChangedEvent());
                isReadyToAlert = false;
            } else if (currentDistance > 75 && !isReadyToAlert) {
                //arm again -> need to pass 75m first.
                Waypoint curWaypoint = Model.getModel().get_curWaypoint();
                if (curWaypoint != null && !curWaypoint.get_found())
                    isReadyToAlert = true;
            }
        }
    }

    /**
     * The waypoint whose distance the geofence measures. With null, the distance stays at the 9999
     * default and no alert fires.
     */
    public void setDestWaypoint(Waypoint mWaypoint) {
        this.mDestWaypoint = mWaypoint;
    }

    public void setIsReadyToAlert(boolean isReadyToAlert) {
        this.isReadyToAlert = isReadyToAlert;
    }

    private double getCurrentDistance(Waypoint destWaypoint) {
        // Default used when there is no fix or no destination location. It never triggers an
        // alert, but because it exceeds 75 it can re-arm the geofence.
        double distance = 9999;
        if (mLastLocation != null && destWaypoint != null) {
            MyLocation loc = new MyLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            if(mDestWaypoint != null && mDestWaypoint.get_location() != null) {
                distance = loc.distanceTo(destWaypoint.get_location());
            }
        }
        return distance;

    }

    public Location getLastLocation(){
        return mLastLocation;
    }

    public boolean gpsEnabled() {
        // Returns true if either the GPS or the network provider is on. An exception from either
        // check counts as that provider being off.
        LocationManager lm = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;

    }

    /**
     * Checks whether Google Play services is available
     *
     * @return true only the services is available
     */
    private boolean isGooglePlayServicesEnabled() {
        boolean available;
        int googlePlayAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // For the error codes listed, the Play Services dialog is shown if a registered activity
        // is still alive. It stops appearing only after the user cancels it once. All of these
        // codes then fall through to default and report unavailable.
        switch (googlePlayAvailable) {
            case ConnectionResult.SUCCESS:
                available = true;
                break;
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_INVALID:
                if (!hasAskedForGoogleServicesUpdate && mActivity != null && mActivity.get() != null) {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayAvailable, mActivity.get(), 0);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            hasAskedForGoogleServicesUpdate = true;
                        }
                    });
                    dialog.show();
                }
            default:
                available = false;
                break;
        }
        return available;
    }
// endregion
}
