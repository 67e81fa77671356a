/*
 * Displays one location row, made of a type icon, a name and coordinate text, either for a
 * waypoint or for the user's current position shown as a parking spot. The layout is inflated once
 * and its three child views are looked up in init. Each fill overload makes the container visible
 * and then overwrites the icon, title and coordinate text, so the same view can be refilled many
 * times.
 */
package com.elviza.view.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.Util;

public class WaypointDetailView extends FrameLayout {
	private ImageView mType;
	private TextView mTitle, mResult;
	private View mContainerView;
	private final Context mAppContext;

	public WaypointDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAppContext = context.getApplicationContext();
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_waypointdetail, this);
		mContainerView = findViewById(R.id.waypointdetail_container);
		mType = (ImageView) findViewById(R.id.waypoints_img);
		mTitle = (TextView) findViewById(R.id.edit_waypoint_title);
		mResult = (TextView) findViewById(R.id.waypoints_location);
	}

	public void fill(Waypoint waypoint) {
		mContainerView.setVisibility(VISIBLE);
		// A serial number of -1 marks the cache's own listed location, so the icon comes from the
		// current cache's type and found state in the model instead of from the waypoint.
		if (waypoint.get_serialnr() == -1) {
			// Original/official location
			Cache cache = Model.getModel().get_curCache();
			Util.updateCacheTypeView(mType, cache.get_type(), cache.get_found(), false);
		} else {
			Util.updateWaypointTypeView(mType, waypoint.get_type(), waypoint.get_found());
		}

		mTitle.setText(waypoint.get_name());
		mResult.setText(waypoint.getStringValue());
	}

	public void fill(MyLocation myLocation) {
		mContainerView.setVisibility(VISIBLE);
		Util.updateWaypointTypeView(mType, Constants.WaypointType.PARKING, false);
		mTitle.setText(mAppContext.getString(R.string.WPNAME_parking));
		mResult.setText(myLocation.stringWGS84());
	}

}
