/*
 * Shows a Google Map of clustered markers supplied by a subclass, with a details card for the
 * selected marker. onCreate binds the views and asks for the map asynchronously. onMapReady then
 * builds the cluster manager from getMarkers(), installs the icon renderer, makes this activity
 * the map's click and camera listener, and frames all markers once the map view has been laid out.
 * Tapping a single marker fills and slides in the card. Tapping the map or a cluster, or panning
 * the marker out of view, slides the card out, and tapping the card passes the marker to
 * chooseItem.
 */
package com.elviza.view.view.activity;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elviza.view.R;
import com.elviza.view.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class MapActivity extends Activity implements
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        View.OnClickListener, GoogleMap.OnCameraChangeListener {

    /**
     * The card that holds the selected marker's details; it is shown by a slide-in animation and
     * hidden (GONE) when the slide-out ends.
     */
    @InjectView(R.id.marker_details_container) ViewGroup mMarkerDetailsCard;

    @InjectView(R.id.layerchooser) View mLayerChooser;

    private GoogleMap mMap;

    private ClusterManager<MyMarker> mClusterManager;

    private MyClusterRenderer mClusterRenderer;

    /**
     * Starts empty so the layout callback in moveCameraToMarkers sees no markers if it runs before
     * initClusterManager replaces this list with getMarkers().
     */
    private List<MyMarker> myMarkers = new ArrayList<MyMarker>();

    /**
     * The selected marker, or null when no card is shown; selectMarker and deselectMarkers use the
     * null check to decide whether to animate the card and change the map padding.
     */
    private MyMarker mActiveMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ButterKnife.inject(this);

        // Everything that needs the map waits for onMapReady, because mMap stays null until then.
        getMapFragment().getMapAsync(this);

        mMarkerDetailsCard.setOnClickListener(this);
    }

    protected abstract List<MyMarker> getMarkers();

    protected abstract void fillMarkerDetailsCard(
            ViewGroup markerDetailsCard, MyMarker marker);

    protected abstract void chooseItem(MyMarker myMarker);

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Must run before the renderer is built, because the MyClusterRenderer constructor reads
        // both mMap and mClusterManager.
        mClusterManager = initClusterManager(mMap);

        mClusterRenderer = new MyClusterRenderer();

        mClusterManager.setRenderer(mClusterRenderer);

        // Runs after initClusterManager, so its listener calls replace the cluster manager's map
        // listeners with this activity; onCameraChange then forwards camera changes to the cluster
        // manager itself.
        initMapProperties();

        moveCameraToMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker that stands for a cluster is treated like a tap on empty map and clears the
        // selection; any other marker is mapped back to its item and selected. Returning false
        // lets the map carry out its default marker-click behaviour as well.
        if (mClusterRenderer.getCluster(marker) != null) {
            onMapClick(marker.getPosition());
        } else {
            selectMarker(mClusterRenderer.getClusterItem(marker));
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        deselectMarkers();
    }

    /**
     * A cluster item that also supplies its own map icon, which MyClusterRenderer applies to each
     * single (unclustered) marker.
     */
    protected abstract class MyMarker implements ClusterItem {
        public abstract BitmapDescriptor getIcon();
    }

    @Override
    public void onClick(View v) {
        // Tapping the card commits the current selection by handing it to the subclass.
        if (v == mMarkerDetailsCard) {
            chooseItem(mActiveMarker);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // If the selected marker has left the visible region, the card is dismissed so it never
        // describes an off-screen marker.
        if (mActiveMarker != null) {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            if (!bounds.contains(mActiveMarker.getPosition())) {
                deselectMarkers();
            }
        }

        // The cluster manager has to see every camera change to re-cluster the items for the new
        // zoom level.
        mClusterManager.onCameraChange(cameraPosition);
    }

    private void initMapProperties() {
        mMap.setMyLocationEnabled(true);
        // The built-in location button is hidden; zoomToLocation provides the same jump to the
        // user's position.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraChangeListener(this);
    }

    private ClusterManager<MyMarker> initClusterManager(GoogleMap map) {
        ClusterManager<MyMarker> clusterManager = new ClusterManager<MyMarker>(
                this, map);

        // Keeps the subclass's list in myMarkers so that getMarkerBounds later frames exactly the
        // items that were added to the cluster manager.
        myMarkers = getMarkers();

        for (MyMarker marker : myMarkers) {
            clusterManager.addItem(marker);
        }
        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);

        return clusterManager;
    }

    private class MyClusterRenderer extends
            DefaultClusterRenderer<MyMarker> {

        public MyClusterRenderer() {
            // Uses the outer mMap and mClusterManager, so an instance can only be built after
            // onMapReady has assigned both.
            super(getApplicationContext(), mMap, mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyMarker item,
                MarkerOptions markerOptions) {
            markerOptions.icon(item.getIcon());
        }
    }

    /**
     * The map has no size before layout, and newLatLngBounds with padding needs one, so the camera
     * move waits for the first global layout of the map fragment's view. The listener removes
     * itself first so the move runs only once; removeOnGlobalLayoutListener exists only from API
     * 16 (JELLY_BEAN), so older versions use the deprecated name.
     */
    private void moveCameraToMarkers() {
        final View mapView = getFragmentManager().findFragmentById(R.id.map)
                .getView();
        if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                            // With no markers there is nothing to frame, and an empty
                            // LatLngBounds.Builder cannot build.
                            if (myMarkers.isEmpty()) {
                                return;
                            }
                            LatLngBounds markerBounds =
                                    adjustBoundsForMaxZoomLevel(getMarkerBounds());
                            // Tries 200 px of padding around the markers; if that move throws, it
                            // retries with no padding.
                            try {
                                mMap.moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(markerBounds, 200));
                            } catch (Exception e) {
                                mMap.moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(markerBounds, 0));
                            }

                        }
                    });
        }
    }

    /**
     * Widens a bounding box that is narrower than minSpan degrees so the camera does not zoom in
     * too far on one or a few close markers. Example: a latitude span of 0.001 moves each edge out
     * by 0.005 - 0.0005 = 0.0045, giving a span of 0.01. Longitude is only checked when latitude
     * is already wide enough, so when both are narrow, only latitude is widened.
     */
    private LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double deltaLat = Math.abs(sw.latitude - ne.latitude);
        double deltaLon = Math.abs(sw.longitude - ne.longitude);

        // Minimum span in degrees, keeps the camera from zooming in too far
        final double minSpan = 0.005;

        if (deltaLat < minSpan) {
            sw = new LatLng(sw.latitude - (minSpan - deltaLat / 2), sw.longitude);
            ne = new LatLng(ne.latitude + (minSpan - deltaLat / 2), ne.longitude);
            bounds = new LatLngBounds(sw, ne);
        } else if (deltaLon < minSpan) {
            sw = new LatLng(sw.latitude, sw.longitude - (minSpan - deltaLon / 2));
            ne = new LatLng(ne.latitude, ne.longitude + (minSpan - deltaLon / 2));
            bounds = new LatLngBounds(sw, ne);
        }
        return bounds;
    }

    /**
     * Builds the smallest box that holds every marker position; the caller returns early on an
     * empty list, because an empty builder cannot build.
     */
    private LatLngBounds getMarkerBounds() {
        LatLngBounds.Builder boundingBoxBuilder = new LatLngBounds.Builder();
        for (MyMarker marker : myMarkers) {
            boundingBoxBuilder.include(marker.getPosition());
        }
        return boundingBoxBuilder.build();
    }

    /**
     * The card is cleared and refilled on every selection, but it only slides in when nothing was
     * selected before; switching from one marker to another just swaps the card's content.
     */
    private void selectMarker(MyMarker marker) {
        mMarkerDetailsCard.removeAllViews();
        fillMarkerDetailsCard(mMarkerDetailsCard, marker);
        if (mActiveMarker == null) {
            showMarkerDetailsCard();
        }
        mActiveMarker = marker;
    }

    private void deselectMarkers() {
        if (mActiveMarker != null) {
            mMarkerDetailsCard.startAnimation(getSlideOutAnimation());
            // Drops the bottom padding that showMarkerDetailsCard added, so the map uses the full
            // height again.
            mMap.setPadding(0, 0, 0, 0);
            mActiveMarker = null;
        }
    }

    private void showMarkerDetailsCard() {
        // Reserves 84 dp at the bottom of the map so the map's own controls and camera moves keep
        // clear of the card.
        mMap.setPadding(
                0,
                0,
                0,
                Math.round(Util.convertDpToPixel(84,
                        this)));

        mMarkerDetailsCard.startAnimation(getSlideInAnimation());
    }

    private MapFragment getMapFragment() {
        return (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    }

    private Animation getSlideInAnimation() {
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Makes the card visible as soon as the slide-in starts, so the whole animation
                // can be seen.
                mMarkerDetailsCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        return slide;
    }

    private Animation getSlideOutAnimation() {
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_out);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the card only after the slide-out finishes, so the animation plays in
                // full.
                mMarkerDetailsCard.setVisibility(View.GONE);
            }
        });

        return slide;
    }

    /**
     * Sets the map type that matches the clicked radio button if it is now checked, and always
     * closes the chooser. The view is cast to RadioButton, so it must be one; an id that matches
     * no case only closes the chooser.
     */
    public void onLayerClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();


        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.maptype_normal:
                if (checked)
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.maptype_satellite:
                if (checked)
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.maptype_hybrid:
                if (checked)
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
        hideLayerChooser();
    }

    /**
     * Passing false to getBestProvider lets it pick a provider that is not enabled. When there is
     * no last known location, the camera stays where it is.
     */
    public void zoomToLocation(View view) {
        // Get the location manager
        LocationManager locationManager = (LocationManager)
                getSystemService(LOCATION_SERVICE);
        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();
        //  Get the location of the user
        Location location = locationManager.getLastKnownLocation
                (locationManager.getBestProvider(criteria, false));
        if (location != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng
                    (new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    public void showLayerChooser(View view) {
        mLayerChooser.setVisibility(View.VISIBLE);
    }

    public void hideLayerChooser() {
        mLayerChooser.setVisibility(View.GONE);
    }
}
