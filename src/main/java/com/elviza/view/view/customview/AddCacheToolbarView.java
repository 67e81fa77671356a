/*
 * Draws a toolbar of four tabs (description, logs, bugs, map) for the cache-details screen and
 * swaps that screen's main fragment when a tab is tapped. The constructor inflates the layout and
 * gives every tab the same click listener. That listener first dims all tabs and highlights the
 * tapped one. It then builds a fragment from the activity's current search result and hands it to
 * the activity. init must run before the first tap, because the fragment step reads the search
 * result through the activity that init stores.
 */
package com.elviza.view.view.customview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.elviza.view.R;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.ImageFactory;
import com.elviza.view.view.activity.AddCache3DetailsActivity;
import com.elviza.view.view.fragment.BugsFragment;
import com.elviza.view.view.fragment.CacheDescriptionFragment;
import com.elviza.view.view.fragment.LogsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AddCacheToolbarView extends Toolbar {

    /**
     * Set only by init; showFragment dereferences it on every tab tap.
     */
    private AddCache3DetailsActivity mActivity;
    private View mDescriptionTab;
    private View mLogsTab;
    private View mBugsTab;
    private View mMapTab;

    public AddCacheToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_addcache_toolbar, this);

        // Init tabs
        OnClickListener activateTabListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateTab(v);
                showFragment(v);
            }
        };

        mDescriptionTab = findViewById(R.id.tab_description);
        mLogsTab = findViewById(R.id.tab_logs);
        mBugsTab = findViewById(R.id.tab_bugs);
        mMapTab = findViewById(R.id.tab_map);

        mDescriptionTab.setOnClickListener(activateTabListener);
        mLogsTab.setOnClickListener(activateTabListener);
        mBugsTab.setOnClickListener(activateTabListener);
        mMapTab.setOnClickListener(activateTabListener);
    }

    public void init(AddCache3DetailsActivity activity) {
        mActivity = activity;
    }

    /**
     * Dims every tab to 60% opacity, then restores the tapped one to full, so exactly one tab
     * looks active after each tap.
     */
    private void activateTab(View view) {
        mDescriptionTab.setAlpha(.6f);
        mLogsTab.setAlpha(.6f);
        mBugsTab.setAlpha(.6f);
        mMapTab.setAlpha(.6f);
        view.setAlpha(1f);
    }

    /**
     * Builds a new fragment on every tap instead of reusing one, filled from the search result as
     * it is at the moment of the tap.
     */
    private void showFragment(View view) {
        final SearchResult searchResult = mActivity.getSearchResult();
        Fragment newFragment = null;
        if (view == mDescriptionTab) {
            CacheDescriptionFragment cacheDescriptionFragment = new CacheDescriptionFragment();
            cacheDescriptionFragment.setCacheAndDescription(searchResult, searchResult.getDescription(),
                    searchResult.getHint());
            newFragment = cacheDescriptionFragment;
        } else if (view == mLogsTab) {
            LogsFragment logsFragment = new LogsFragment();
            logsFragment.setLogs(searchResult.getLogs());
            newFragment = logsFragment;
        } else if (view == mBugsTab) {
            BugsFragment bugsFragment = new BugsFragment();
            bugsFragment.setBugs(searchResult.getBugs());
            newFragment = bugsFragment;
        } else if (view == mMapTab) {
            // The map opens centred on the cache's location at zoom 13, with no tilt and no
            // bearing, as passed to CameraPosition.
            MyLocation myLocation = searchResult.getLocation();
            final LatLng center = new LatLng(myLocation.latitude, myLocation.longitude);

            GoogleMapOptions options = new GoogleMapOptions()
                    .camera(new CameraPosition(center, 13, 0, 0));

            final SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);

            // The marker can only be added once the map is ready, so it is placed in the async
            // callback; center and searchResult are final so the callback can capture them. The
            // icon comes from the cache type and found state, and the marker title is the cache's
            // code.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(new MarkerOptions().position(center).icon(
                            new ImageFactory().createImage(searchResult.get_type(), searchResult.get_found(), getContext())).title(searchResult.get_gcCode()));
                }
            });

            newFragment = mapFragment;
        }
        // Hands the chosen fragment to the activity, which replaces its whole content with it.
        mActivity.replaceFullFragment(newFragment);
    }
}
