// Stand-in for the MapsWithMe (MAPS.ME) API, written for this project with only what its code calls.
package com.mapswithme.maps.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Hands a point to the MAPS.ME app with a geo: intent.
 */
public final class MapsWithMeApi {

    private static final String TAG = "MapsWithMeApi";
    private static final String MAPS_WITH_ME_PACKAGE = "com.mapswithme.maps.pro";

    private MapsWithMeApi() {
    }

    /**
     * Opens the point, labelled with name, in MAPS.ME; does nothing when the app is not installed.
     */
    public static void showPointOnMap(Activity activity, double lat, double lon, String name) {
        String point = lat + "," + lon;
        String label = name != null ? "(" + Uri.encode(name) + ")" : "";
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + label);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(MAPS_WITH_ME_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Log.w(TAG, MAPS_WITH_ME_PACKAGE + " is not installed; " + uri + " not shown");
        }
    }
}
