/*
 * Tests the three map screens: stored caches, search results, and a cache's waypoints. Markers
 * appear only after clustering has run on background threads, so markerAt polls the map while
 * advancing the main looper. chooseMarkerAt taps a marker, reads the details card's title and taps
 * the card, which opens the cache, returns a result index, or returns the chosen waypoint. The
 * waypoint test then feeds that result back to a paused CacheActivity and checks that its
 * waypoints tab shows the chosen waypoint.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elviza.view.model.Model;
import com.elviza.view.model.SearchResult;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.CacheMapActivity;
import com.elviza.view.view.activity.SearchResultMapActivity;
import com.elviza.view.view.activity.WaypointMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.LinkedList;

/** The three map screens: markers placed by the clustering, a tap shows the card, a tap on the card chooses. */
public class MapActivityTest extends AppTest {

    /**
     * Captures the map from the async callback in a one-slot array. If the callback has not run by
     * the time getMapAsync returns, this gives null.
     */
    private static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The marker at the point, once the clustering (on background threads) has placed it. */
    private static Marker markerAt(Activity activity, double lat, double lon) throws InterruptedException {
        // Up to 100 rounds. Each round moves the looper clock on by 100 ms and sleeps 20 ms of
        // real time so the clustering threads can post, which is about 10 s of simulated time.
        for (int i = 0; i < 100; i++) {
            for (Marker marker : map(activity).getMarkers()) {
                if (marker.getPosition().equals(new LatLng(lat, lon))) {
                    return marker;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Lists the markers that do exist, to show what the clustering placed instead.
        throw new AssertionError("no marker at " + lat + "," + lon + ": " + map(activity).getMarkers());
    }

    /** Taps the marker, then the details card it brings up; returns the card's title. */
    private static String chooseMarkerAt(Activity activity, double lat, double lon, int titleId) throws Exception {
        // Taps through the map itself, so the screen's marker click listener runs, then idles so
        // the card is shown.
        map(activity).clickMarker(markerAt(activity, lat, lon));
        idle();
        assertTrue(activity.findViewById(R.id.marker_details_container).isShown());
        // The title is read before the card is tapped, because the tap may finish the screen or
        // start another one.
        String title = ((TextView) activity.findViewById(R.id.marker_details_container)
                .findViewById(titleId)).getText().toString();
        activity.findViewById(R.id.marker_details_container).performClick();
        return title;
    }

    @Test
    public void cacheMapShowsStoredCachesAndCardOpensTheTappedOne() throws Exception {
        assertEquals(0, map(start(CacheMapActivity.class)).getMarkers().size()); // no caches yet: nothing to frame
        // Each parking point becomes a marker position that markerAt matches exactly.
        addByLink("id=GC1&name=Alpha&parking=52.1;6.1");
        addByLink("id=GC2&name=Beta&parking=52.2;6.2");
        CacheMapActivity activity = start(CacheMapActivity.class);
        assertFalse(activity.findViewById(R.id.marker_details_container).isShown());

        assertEquals("Alpha", chooseMarkerAt(activity, 52.1, 6.1, R.id.detail_title));
        assertEquals(CacheActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping the card also makes that cache the current one before CacheActivity opens.
        assertEquals("GC1", Model.getModel().get_curCache().get_gcCode());
        // Both caches keep their own marker, so the two points are not clustered together.
        assertEquals(2, map(activity).getMarkers().size());
    }

    @Test
    public void searchResultMapReturnsTheChosenResultsIndex() throws Exception {
        RuntimeEnvironment.getApplication();
        LinkedList<SearchResult> results = new LinkedList<>();
        for (int i = 0; i < 3; i++) {
            // Result i gets gccode GC10i and position 52.i, 6.i; for example, i = 2 gives 52.2,
            // 6.2.
            results.add(SearchResult.loadFromJSON(new JSONObject().put("gccode", "GC10" + i)
                    .put("title", "Result " + i).put("latitude", "52." + i).put("longitude", "6." + i)));
        }
        Model.getModel().set_curSearchResults(results); // as the results screen does before it opens the map
        SearchResultMapActivity activity = start(SearchResultMapActivity.class);

        assertEquals("Result 2", chooseMarkerAt(activity, 52.2, 6.2, R.id.detail_title));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The index of the chosen result in the list, 2, comes back as serialnr. The default of -1
        // would show that the extra is missing.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("serialnr", -1));
    }

    @Test
    public void waypointMapChoiceIsShownOnTheWaypointsTab() throws Exception {
        // Formula coordinates become decimal degrees: 18.000 minutes is 18 / 60 = 0.3, so the
        // cache lies at 52.3, 6.3 and wp1 at 52.2, 6.2.
        addByLink("id=GC3&name=Charlie&parking=52.1;6.1&cache=" + Uri.encode("N 52°18.000;E 6°18.000")
                + "&wp1=" + Uri.encode("N 52°12.000;E 6°12.000") + "&xwp1=Bridge");
        Model.getModel().add_waypoint(); // no coordinates yet: not on the map
        // A controller is kept, rather than using start, so the cache screen can later be paused,
        // resumed and torn down by hand.
        ActivityController<CacheActivity> cache = Robolectric.buildActivity(CacheActivity.class).setup();
        ((ViewPager) cache.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        cache.get().findViewById(R.id.fab_map).performClick();
        ShadowActivity.IntentForResult request = shadowOf(cache.get()).getNextStartedActivityForResult();
        // The map was started for a result; the saved intent is later passed to receiveResult to
        // answer this request.
        assertEquals(3, request.requestCode);
        // Paused, as when the map screen covers it.
        cache.pause();

        WaypointMapActivity activity = start(WaypointMapActivity.class, request.intent);
        markerAt(activity, 52.1, 6.1); // parking
        markerAt(activity, 52.3, 6.3); // cache location
        assertEquals("Bridge", chooseMarkerAt(activity, 52.2, 6.2, R.id.edit_waypoint_title));
        // Three markers: parking, cache location and Bridge. The waypoint without coordinates adds
        // none.
        assertEquals(3, map(activity).getMarkers().size());
        assertTrue(activity.isFinishing());

        // Forwards the map's result code and data unchanged, as the system would on return.
        shadowOf(cache.get()).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        cache.resume();
        idle();
        View tab = cache.get().findViewById(R.id.waypoints_container);
        assertNotNull(tab.findViewById(R.id.waypoint_formula)); // the waypoint's own screen, not the list
        assertEquals("Bridge", ((TextView) tab.findViewById(R.id.edit_waypoint_title)).getText().toString());
        // Full teardown so that the controller leaves no live activity behind.
        cache.pause().stop().destroy();
    }
}
