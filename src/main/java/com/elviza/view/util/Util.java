/*
 * Static helpers that turn distances and waypoint or cache types into display text and into
 * drawable, color and string resource ids, plus an HTML hint block and a dp-to-pixel conversion.
 * getLocalizedDistance reads the unit setting from the shared Model singleton and applies a cap.
 * Below the cap it hands off to the double overload of getFormattedDistance, which rounds the
 * value and passes it to the String overload to add the unit suffix. The two update...View methods
 * combine an icon lookup with a tint lookup and apply both to an ImageView.
 */
package com.elviza.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.elviza.view.R;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;

public class Util {

	/** Returns a formatted distance depending on default measuring system chosen by the user. */
	public static String getLocalizedDistance(Context mContext, double distanceInMeters) {
		// The feet value is computed on every call, even when the metric branch ends up using the
		// meter value instead.
		double distanceInFeet = distanceInMeters / Constants.METERS_PER_FOOT;
		// The unit comes from the Model singleton, not from the context argument.
		int measurementUnit = Model.getModel().get_default_measuringUnit();
		String distanceText;
		switch (measurementUnit) {
		case Constants.FOOT: {
			// The cap applies to the feet value: 10000 ft gives ">1.9 mi", while 9999 ft gives
			// "9999 ft".
			if (distanceInFeet > 9999) distanceText = ">1.9 mi";
			else distanceText = getFormattedDistance(distanceInFeet, Constants.FOOT);
			break;
		}
		
		case Constants.METER:
		// Any unit other than FOOT, including an unknown code, falls into the metric branch.
		default: {
			// For example, 12000 m gives ">10 km", and 9999.4 m gives "9999 m" after rounding.
			if (distanceInMeters > 9999) distanceText = ">10 km";
			else distanceText = getFormattedDistance(distanceInMeters, Constants.METER);
		}
		}
		return distanceText;
	}
	
	/** Receives a distance without unit and returns a formatted distance with correct unit according to a given
	 *  measurement unit.
	 */
	public static String getFormattedDistance(double distance, int measurementUnit) {
		// "%.0f" rounds to a whole number and uses the default locale's digits, so 12.6 becomes
		// "13".
		String distanceText = String.format("%.0f", distance);
		return getFormattedDistance(distanceText, measurementUnit);
	}

	/** Receives a distance without unit and returns a formatted distance with correct unit according to a given
	 *  measurement unit.
	 */
	public static String getFormattedDistance(String distance, int measurementUnit) {
		String distanceText = distance;
		switch(measurementUnit) {
		case Constants.METER: distanceText += " m"; break;
		case Constants.FOOT: distanceText += " ft"; break;
		// An unknown unit code gets the meter suffix, matching the metric default in
		// getLocalizedDistance.
		default: distanceText += " m"; break;
		}
		return distanceText;
	}

	public static void updateWaypointTypeView(ImageView imageView, Constants.WaypointType waypointType, boolean isFound) {
		int imageResource = Util.getImageResourceForWaypointType(waypointType);
		int tintColorResource = Util.getImageTintForWaypointType(waypointType, isFound);
		// The tint is a color resource id, so it must be resolved through Resources before it can
		// be used as a color filter.
		imageView.setColorFilter(imageView.getContext().getResources().getColor(tintColorResource));
		imageView.setImageResource(imageResource);
	}

	public static void updateCacheTypeView(ImageView imageView, Constants.CacheType cacheType, boolean isFound, boolean isLogged) {
		int imageResource = Util.getImageResourceForCacheType(cacheType);
		int tintColorResource = Util.getImageTintForCacheType(cacheType);
		// A found or logged cache swaps in the found icon, but keeps the tint of its cache type.
		if (isFound || isLogged) imageResource = R.drawable.gctype_found;
		imageView.setColorFilter(imageView.getContext().getResources().getColor(tintColorResource));
		imageView.setImageResource(imageResource);
	}

	public static int getImageResourceForWaypointType(Constants.WaypointType waypointType) {
		// Only PARKING and POI have their own icons; WAYPOINT and every other type keep the flag.
		int resourceId = R.drawable.ic_action_flag_48;
		switch (waypointType) {
		case PARKING: resourceId = R.drawable.ic_action_local_parking; break;
		case POI: resourceId = R.drawable.ic_action_grade; break;
		}
		return resourceId;
	}
	
	public static int getImageTintForWaypointType(Constants.WaypointType waypointType, boolean isFound) {
		int resourceId;
		switch (waypointType) {
		// Only the WAYPOINT tint depends on isFound; the other types ignore that flag.
		case WAYPOINT: resourceId = (isFound) ? R.color.wp_found : R.color.wp_notfound; break;
		case PARKING: resourceId = R.color.parking; break;
		case POI: resourceId = R.color.poi; break;
		default: resourceId = R.color.wp_other; break;
		}
		return resourceId;
		}
	
	public static int getStringResourceFromWaypointType(Constants.WaypointType waypointType) {
		int stringResourceId;
		switch (waypointType) {
		case WAYPOINT: stringResourceId = R.string.WPTYPE_waypoint; break;
		case PARKING: stringResourceId = R.string.WPTYPE_parking; break;
		case POI: stringResourceId = R.string.WPTYPE_poi; break;
		default: stringResourceId = R.string.WPTYPE_other;
		}	
		return stringResourceId;
	}

	public static int getImageResourceForCacheType(Constants.CacheType cacheType) {
		// TRADITIONAL has no case here, so it shares the "other" icon, although it gets its own
		// tint.
		int resourceId = R.drawable.gctype_other;
		switch (cacheType) {
		case MULTI: resourceId = R.drawable.gctype_multi; break;
		case EARTH: resourceId = R.drawable.gctype_earth; break;
		case PUZZLE: resourceId = R.drawable.gctype_question; break;
		}
		return resourceId;
	}

	
	public static int getImageTintForCacheType(Constants.CacheType cacheType) {
		int resourceId;
		switch (cacheType) {
		case TRADITIONAL: resourceId = R.color.wp_traditional; break;
		case MULTI: resourceId = R.color.wp_multi; break;
		case EARTH: resourceId = R.color.wp_earth; break;
		case PUZZLE: resourceId = R.color.wp_mystery; break;
		default: resourceId = R.color.wp_other; break;
		}
		return resourceId;
		}
	
	public static int getImageResourceForCacheTypeMap(Constants.CacheType cacheType) {
		// Unlike the list icon, the map marker falls back to the traditional marker for unlisted
		// types.
		int resourceId = R.drawable.marker_traditional;
		switch (cacheType) {
		case MULTI: resourceId = R.drawable.marker_multi; break;
		case EARTH: resourceId = R.drawable.marker_earth; break;
		case PUZZLE: resourceId = R.drawable.marker_mystery; break;
		}
		return resourceId;
	}
	

	
	public static int getStringResourceFromCacheType(Constants.CacheType cacheType) {
		int stringResourceId;
		switch (cacheType) {
		case TRADITIONAL: stringResourceId = R.string.CACHETYPE_traditional; break;
		case MULTI: stringResourceId = R.string.CACHETYPE_multi; break;
		case EARTH: stringResourceId = R.string.CACHETYPE_earth; break;
		case PUZZLE: stringResourceId = R.string.CACHETYPE_mystery; break;
		default: stringResourceId = R.string.CACHETYPE_unknown;	
		}
		return stringResourceId;
	}

	/** Builds an HTML block with a button that reveals the hint, or an empty string if there is no hint. */
	public static String getOptionalHintHtml(String hint, Context context) {
		String ret = "";
		// A null or empty hint yields "", so callers can append the result unconditionally.
		if (hint != null && hint.length() > 0) 
		{
			ret = "<p><hr /><input type=button name=type value='";
			ret += context.getString(R.string.descr_hintbuttontext);
			// The button's onclick calls a setVisibility script function on the element with id
			// hinttext, so this block needs that function in the page it is inserted into.
			ret += "' onclick=\"setVisibility('hinttext', 'inline');\";><br /><div id=\"hinttext\">";
			// The hint is HTML-encoded, so characters such as < and & show as text rather than
			// being parsed as markup.
			ret += TextUtils.htmlEncode(hint);
			ret += "</div><br /><hr /></p>";	
		}
		return ret;
	}
	
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // The float cast avoids integer division: at 240 dpi the ratio is 240/160 = 1.5, not 1. So
	    // 10 dp at 480 dpi gives 30 px.
	    return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
}
