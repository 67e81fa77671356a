/*
 * Robolectric tests of the waypoints list, where row 0 is the parking, then one row per waypoint,
 * then an add row unless the cache is locked, with the cache row last. The tests open the tab and
 * act on rows through the inherited helpers. They check the names and order the database holds
 * with storedNames.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.WaypointMapActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

public class WaypointsListTest extends WaypointsTab {

    @Test
    public void listShowsParkingWaypointsAddRowAndCacheAndAddOpensEditor() {
        // Three waypoints give six rows: the parking, three waypoints, the add row and the cache.
        // Beta's (1+1) evaluates to 02.500, while Bad has no hemisphere and shows the syntax error
        // text.
        cacheWith("Alpha;N 52°01.000;E 6°00.000", "Beta;N 52°(1+1).500;E 6°00.000", "Bad;52°03.000;E 6°00.000");
        openTab();
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals("Parking", text(row(0), R.id.edit_waypoint_title));
        assertEquals("N 52°00.000 E 006°00.000", text(row(0), R.id.waypoints_location));
        assertEquals("Alpha", text(row(1), R.id.edit_waypoint_title));
        assertEquals("N 52°01.000 E 006°00.000", text(row(1), R.id.waypoints_location));
        assertEquals("N 52°02.500 E 006°00.000", text(row(2), R.id.waypoints_location));
        assertEquals(activity.getString(R.string.errorSYNTAX), text(row(3), R.id.waypoints_location));
        assertEquals("Cache", text(row(5), R.id.edit_waypoint_title));

        // The add row appends a fourth waypoint, named "Bad 1" here after the last one, and opens
        // its screen.
        row(4).performClick();
        idle();
        assertEquals("Bad 1", text(R.id.edit_waypoint_title));
        assertEquals(Arrays.asList("Alpha", "Beta", "Bad", "Bad 1"), storedNames());
    }

    @Test
    public void longPressDeletesAfterConfirming() {
        cacheWith("Alpha;N 52°01.000;E 6°00.000", "Beta;N 52°02.000;E 6°00.000");
        openTab();
        // A long press on Alpha's row asks for confirmation. After the delete, Beta is renumbered
        // to serial number 1 and moves up to row 1.
        row(1).findViewById(R.id.waypoint_details).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Beta"), storedNames());
        assertEquals(1, stored().getFirst().get_serialnr());
        assertEquals("Beta", text(row(1), R.id.edit_waypoint_title));
    }

    @Test
    public void lockedCacheHasNoAddRowAndNoDelete() {
        cacheWith("Alpha;N 52°01.000;E 6°00.000");
        // When the cache is locked the list has three rows (parking, Alpha, cache), and the long
        // press is not handled, so performLongClick returns false.
        Model.getModel().set_cache_locked(true);
        openTab();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Cache", text(row(2), R.id.edit_waypoint_title));
        assertFalse(row(1).findViewById(R.id.waypoint_details).performLongClick());
    }

    @Test
    public void draggingTheHandleReordersAndStores() {
        cacheWith("Alpha;N 52°01.000;E 6°00.000", "Beta;N 52°02.000;E 6°00.000", "Gamma;N 52°03.000;E 6°00.000");
        openTab();
        RecyclerView list = (RecyclerView) view(R.id.waypoints_list);
        // The centre of the handle on Gamma's row (position 3), in list coordinates: the row's
        // offset plus the handle's. The target is two rows higher plus 10 px, above Alpha.
        View last = list.findViewHolderForAdapterPosition(3).itemView;
        View handle = last.findViewById(R.id.draghandle);
        float x = last.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = last.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float to = y - 2 * last.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving 10 px at a time with 20 ms idles lets the drag follow each step. The 300 ms idle
        // after the release lets the drop finish before the order is read.
        for (float step = y; step >= to; step -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, step, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), storedNames());
        assertEquals("Gamma", text(row(1), R.id.edit_waypoint_title));
    }

    @Test
    public void mapButtonStartsWaypointMap() {
        cacheWith();
        openTab();
        // The map button must start WaypointMapActivity for a result.
        click(R.id.fab_map);
        assertEquals(WaypointMapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
