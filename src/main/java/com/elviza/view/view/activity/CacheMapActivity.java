/*
 * Shows each cache in the model's cache list as a map marker, placed at its parking coordinates
 * and drawn with an icon for its type and found state. A selected marker's details card is filled
 * with a CacheDetailView. Choosing a marker makes its cache the model's current cache and opens
 * CacheActivity.
 */
package com.elviza.view.view.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.util.ImageFactory;
import com.elviza.view.view.customview.CacheDetailView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity showing a Google Maps view with all caches in the cache list
 */
public class CacheMapActivity extends MapActivity{


	@Override
	protected List<MyMarker> getMarkers() {
		List<MyMarker> result = new ArrayList<MyMarker>();


		for(Cache cache : Model.getModel().get_cachelist()){
			result.add(new CacheMarker(cache));
		}

		return result;
	}

	@Override
	protected void fillMarkerDetailsCard(ViewGroup markerDetailsCard, MyMarker myMarker) {
		// The cast holds because getMarkers creates only CacheMarker instances.
		CacheMarker cacheMarker = (CacheMarker) myMarker;

		CacheDetailView cacheDetailView = new CacheDetailView(this, null);
		cacheDetailView.fill(cacheMarker.getCache(), null);

		// Index 0 places the detail view ahead of any children the card already has.
		markerDetailsCard.addView(cacheDetailView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void chooseItem(MyMarker myMarker) {
		CacheMarker cacheMarker = (CacheMarker) myMarker;

		Model.getModel().set_curCache(cacheMarker.getCache());
		Intent intent = new Intent(this, CacheActivity.class);
		startActivity(intent);

	}

	private class CacheMarker extends MyMarker{

		private final Cache mCache;
		private final LatLng mPosition;

		/**
		 * The position is read once here, so later changes to the cache's parking point do not
		 * move an existing marker.
		 */
		public CacheMarker(Cache cache){
			mCache = cache;

			Double latitude = cache.get_parking().latitude;
			Double longitude = cache.get_parking().longitude;

			mPosition = new LatLng(latitude, longitude);
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public BitmapDescriptor getIcon() {
			// A new icon is built on each call from the cache's type and found flag.
			return new ImageFactory().createImage(
					mCache.get_type(), mCache.get_found(), CacheMapActivity.this);
		}

		public Cache getCache(){
			return mCache;
		}
	}



}
