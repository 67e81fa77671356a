/*
 * Tests importing geocache files by handing StoredCachesActivity an ACTION_VIEW intent that
 * carries a file URI and a MIME type. Each import goes through the open helper, which also checks
 * that exactly one cache is stored and that CacheActivity is started next. Later checks read that
 * cache back through Model and its CacheInfo: the fields, the hint, the description and the
 * waypoints with their formula coordinates. Opening the same file again shows the stored cache
 * being updated, or left alone when locked, and a missing file shows an error dialog instead.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.elviza.view.model.Cache;
import com.elviza.view.model.CacheInfo;
import com.elviza.view.model.Constants.CacheType;
import com.elviza.view.model.Constants.WaypointType;
import com.elviza.view.model.Model;
import com.elviza.view.model.Waypoint;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.StoredCachesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Opening a .gpx or .loc file with the app, as a file manager does. */
public class FileImportTest extends AppTest {

    private StoredCachesActivity open(String file, String type) throws Exception {
        Uri uri = Uri.fromFile(new File(getClass().getResource("/" + file).toURI()));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        StoredCachesActivity activity = start(StoredCachesActivity.class, view);
        // The row count is read from the adapter, so no layout pass is needed before asserting.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.stored_caches_list)).getAdapter().getItemCount());
        assertEquals(CacheActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return activity;
    }

    private static Cache stored() {
        return Model.getModel().get_cachelist().getFirst();
    }

    @Test
    public void gpxFileAddsTheCacheWithItsWaypointsAndOpensIt() throws Exception {
        StoredCachesActivity activity = open("cache.gpx", "application/gpx+xml");
        // the manifest offers the app for such a file
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://downloads/all/cache.gpx"), "application/gpx+xml");
        assertFalse(activity.getPackageManager().queryIntentActivities(view, 0).isEmpty());

        Cache c = stored();
        assertEquals("GC1ABCD", c.get_gcCode());
        assertEquals("Old Mill", c.get_name());
        assertEquals(CacheType.MULTI, c.get_type());
        // Difficulty and terrain are compared with a delta of 0, so the parsed values must be
        // exact.
        assertEquals(2, c.get_size());
        assertEquals(1.5, c.get_difficulty(), 0);
        assertEquals(2.5, c.get_terrain(), 0);
        // the parking area waypoint becomes the parking spot, the listed one the trailhead
        assertEquals(47.51, c.get_parking().latitude, 1e-5);
        assertEquals(8.21, c.get_parking().longitude, 1e-5);
        CacheInfo ci = Model.getModel().get_cacheinfo(c.get_id());
        assertEquals("Under the stone", ci.get_hint());
        assertEquals("Short<hr /><p>Long</p>", ci.get_description());
        // The list order is fixed: trailhead, parking, stage. Their serial numbers 1, 2 and 3
        // follow that order.
        assertEquals(3, ci.get_waypoints().size());
        Waypoint trailhead = ci.get_waypoints().get(0), parking = ci.get_waypoints().get(1),
                stage = ci.get_waypoints().get(2);
        // Decimal degrees become degrees and decimal minutes, for example 47.5 gives 0.5 × 60 =
        // 30, so "N 47°30.000", and 8.2 gives "E 008°12.000" with the longitude padded to three
        // digits.
        assertEquals("Trailhead|GC|N 47°30.000|E 008°12.000|1", trailhead.get_name() + "|"
                + trailhead.get_IDPrefix() + "|" + trailhead.get_formulalatitude() + "|"
                + trailhead.get_formulalongitude() + "|" + trailhead.get_serialnr());
        assertEquals(WaypointType.PARKING, parking.get_type());
        assertEquals("Parking Area|PK|Park here|2", parking.get_name() + "|" + parking.get_IDPrefix()
                + "|" + parking.get_instructions() + "|" + parking.get_serialnr());
        // Same conversion: 47.52 gives 0.52 × 60 = 31.2, so "N 47°31.200".
        assertEquals("Stage 1|S1|Count the windows|N 47°31.200|E 008°13.200|3", stage.get_name() + "|"
                + stage.get_IDPrefix() + "|" + stage.get_instructions() + "|" + stage.get_formulalatitude()
                + "|" + stage.get_formulalongitude() + "|" + stage.get_serialnr());
    }

    @Test
    public void gpxWaypointKnownByItsCodeAndACommentOnTheCache() throws Exception {
        // A differently laid out file must end in the same stage waypoint as cache.gpx, identified
        // by its code.
        open("codes.gpx", "application/gpx+xml");
        assertEquals("GC3CODE", stored().get_gcCode());
        CacheInfo ci = Model.getModel().get_cacheinfo(stored().get_id());
        assertEquals(1, ci.get_waypoints().size());
        Waypoint stage = ci.get_waypoints().get(0);
        assertEquals("Stage 1|S1|N 47°31.200", stage.get_name() + "|" + stage.get_IDPrefix() + "|"
                + stage.get_formulalatitude());
    }

    @Test
    public void locFileAddsTheCacheAndOpensIt() throws Exception {
        // A .loc file arrives as plain application/xml, so the import cannot rely on the MIME type
        // alone to tell the format.
        open("cache.loc", "application/xml");
        Cache c = stored();
        assertEquals("GC2LOCA", c.get_gcCode());
        assertEquals("Bridge by Someone", c.get_name());
        assertEquals(2, c.get_size());
        assertEquals(2.0, c.get_difficulty(), 0);
        assertEquals(1.5, c.get_terrain(), 0);
        // The single .loc point serves as the parking spot and, below, as the cache location.
        assertEquals(47.25, c.get_parking().latitude, 1e-5);
        // A negative longitude is west: -8.5 becomes "W 008°30.000", and 47.25 gives 0.25 × 60 =
        // 15, so "N 47°15.000".
        assertEquals(-8.5, c.get_parking().longitude, 1e-5);
        Waypoint location = Model.getModel().get_cacheinfo(c.get_id()).get_cache_location();
        assertEquals("N 47°15.000 W 008°30.000",
                location.get_formulalatitude() + " " + location.get_formulalongitude());
    }

    @Test
    public void openingAgainUpdatesTheStoredCacheUnlessItIsLocked() throws Exception {
        open("cache.gpx", "application/gpx+xml");
        // Renames the current cache, which the import just made current, so that the next import
        // can be seen overwriting it.
        Model.getModel().set_cache_name("Renamed");
        open("cache.gpx", "application/gpx+xml");
        assertEquals("Old Mill", stored().get_name());
        // the waypoints are matched by their ID prefix, not added twice
        assertEquals(3, Model.getModel().get_cacheinfo(stored().get_id()).get_waypoints().size());

        // Once the cache is locked, the same import leaves the local name in place, and open still
        // finds only one row.
        Model.getModel().set_cache_locked(true);
        Model.getModel().set_cache_name("Renamed");
        open("cache.gpx", "application/gpx+xml");
        assertEquals("Renamed", stored().get_name());
    }

    @Test
    public void unreadableFileShowsAnErrorAndAddsNothing() {
        // The path does not exist, so reading fails. The result must be an error dialog, an empty
        // cache list and no started CacheActivity.
        StoredCachesActivity activity = start(StoredCachesActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File("/nonexistent/cache.gpx")), "application/gpx+xml"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Model.getModel().get_cachelist().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
