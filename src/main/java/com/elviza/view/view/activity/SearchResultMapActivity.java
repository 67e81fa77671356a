/*
 * Fills the map with the model's current search results and returns the one the user picks. Each
 * result becomes a marker placed at the cache's parking coordinates and numbered by its index in
 * the result list. A selected marker's card shows a CacheDetailView, and tapping the card finishes
 * the activity with RESULT_OK and that index as the "serialnr" extra.
 */
package com.elviza.view.view.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.ImageFactory;
import com.elviza.view.view.customview.CacheDetailView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchResultMapActivity extends MapActivity {

    @Override
    protected List<MyMarker> getMarkers() {
        List<MyMarker> result = new ArrayList<MyMarker>();
        LinkedList<SearchResult> searchResults = Model.getModel()
                .get_curSearchResults();
        for (int i = 0; i < searchResults.size(); i++) {
            // The loop index is stored as the serial number, so the caller can find the chosen
            // result by its position in get_curSearchResults().
            result.add(new SearchResultMarker(searchResults.get(i), i));
        }
        return result;
    }

    @Override
    protected void fillMarkerDetailsCard(ViewGroup markerDetailsCard,
            MyMarker marker) {
        SearchResultMarker cacheMarker = (SearchResultMarker) marker;

        CacheDetailView cacheDetailView = new CacheDetailView(this, null);
        cacheDetailView.fill(cacheMarker.getCache(), null);

        // Inserted at index 0 and sized to fill the card; the base class has already emptied the
        // card before calling this.
        markerDetailsCard.addView(cacheDetailView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void chooseItem(MyMarker myMarker) {
        SearchResultMarker searchResultMarker = (SearchResultMarker) myMarker;
        int serialnr = searchResultMarker.getSerialnr();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("serialnr", serialnr);
        // The caller gets the chosen index back through the "serialnr" extra, and finish() closes
        // the map right after the result is set.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private class SearchResultMarker extends MyMarker {

        private final Cache mCache;
        private final LatLng mPosition;
        private final int mSerialnr;

        public SearchResultMarker(Cache cache, int serialnr) {
            mCache = cache;
            // The marker is placed at the cache's parking location rather than anywhere else
            // stored on the cache.
            Double latitude = cache.get_parking().latitude;
            Double longitude = cache.get_parking().longitude;
            mPosition = new LatLng(latitude, longitude);
            mSerialnr = serialnr;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getIcon() {
            // Builds a new icon on every call from the cache's type and found flag, so the map
            // shows found and unfound caches differently.
            return new ImageFactory().createImage(
                    mCache.get_type(),
                    mCache.get_found(),
                    SearchResultMapActivity.this);
        }

        public Cache getCache() {
            return mCache;
        }

        public int getSerialnr() {
            return mSerialnr;
        }
    }
}
