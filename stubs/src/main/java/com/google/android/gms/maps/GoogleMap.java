// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A map held by MapFragment or SupportMapFragment. It keeps its markers and camera and works out
 * what its view shows; it draws no tiles. Taps are made with clickMarker.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Set<Marker> mMarkers = Collections.synchronizedSet(new LinkedHashSet<Marker>());
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private volatile CameraPosition mCamera;
    private View mView;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(CameraPosition camera) {
        mCamera = camera;
    }

    /** The view the map shows in; null while the fragment has none. */
    void setView(View view) {
        mView = view;
    }

    int viewWidth() {
        return mView != null ? mView.getWidth() : 0;
    }

    int viewHeight() {
        return mView != null ? mView.getHeight() : 0;
    }

    float density() {
        return mView != null ? mView.getResources().getDisplayMetrics().density : 1f;
    }

    /** Left, top, right, bottom. */
    int[] padding() {
        return mPadding.clone();
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, mMarkers);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * What the map view shows now (a single point while the view has no size).
     */
    public Projection getProjection() {
        return new Projection(new VisibleRegion(
                Mercator.visibleBounds(mCamera, viewWidth(), viewHeight(), density())));
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.apply(this);
        mCamera = new CameraPosition(camera.target, Mercator.clampZoom(camera.zoom), camera.tilt, camera.bearing);
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * Without frames to animate through, the camera gets to its end position at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Room kept free at the map's edges; CameraUpdateFactory.newLatLngBounds fits inside it.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    // ---- For tests: what a user would see and tap on a real map ----

    /**
     * The markers now on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        synchronized (mMarkers) {
            return new ArrayList<Marker>(mMarkers);
        }
    }

    /**
     * A tap on the marker: the OnMarkerClickListener gets it; unless it returns true, the camera
     * then centres on the marker.
     */
    public void clickMarker(Marker marker) {
        if (!mMarkers.contains(marker)) {
            throw new IllegalArgumentException(marker + " is not on this map");
        }
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }
}
