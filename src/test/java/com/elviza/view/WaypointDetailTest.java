/*
 * Robolectric tests of the waypoint detail screen, which all follow one path. cacheWith builds a
 * cache parked at N 52° E 6°, openTab starts CacheActivity on the waypoints tab and keeps it in
 * the inherited activity field, and openRow opens a row's detail screen. Each test then clicks
 * buttons, confirms dialogs, or sends sensor events or simulated fixes. The assertions check both
 * the shown text and a fresh read from the database through stored() and storedCache(). cacheWith
 * has to run before openTab, because the activity shows the model's current cache.
 */
package com.elviza.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.view.customview.CompassView;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WaypointDetailTest extends WaypointsTab {

    /**
     * Alpha lies one minute of latitude north of the parking, so it is row 1 of the list, below
     * the parking at row 0.
     */
    private static final String ALPHA = "Alpha;N 52°01.000;E 6°00.000";

    /**
     * Presses OK on the most recent dialog and then idles, so the dialog's changes are stored and
     * shown before the next assertion.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The current cache as the database has it. */
    private static Cache storedCache() {
        Model m = Model.getModel();
        // Setting the current cache again by its own id reloads it, so the result reflects what
        // was written to the database.
        m.set_curCache(m.get_curCache().get_id());
        return m.get_curCache();
    }

    @Test
    public void detailShowsWaypointInstructionsDistanceAndTurnsCompass() {
        cacheWith(ALPHA);
        // A shadow orientation sensor is registered before the tab opens; the compass assertions
        // further down depend on events sent to this sensor.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        openTab();
        openRow(1);
        assertEquals("Alpha", text(R.id.edit_waypoint_title));
        // The stored "E 6°00.000" is shown with three degree digits, as "E 006°00.000".
        assertEquals("N 52°01.000 E 006°00.000", text(R.id.waypoints_location));
        assertEquals(activity.getString(R.string.no_instructions), text(R.id.waypoint_instructions_label));

        click(R.id.waypoint_edit_instructions);
        // The edit button opens a dialog whose text field is filled here; confirming it must both
        // show the text and store it on the first waypoint.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_instructions_edit)).setText("Under the bridge");
        confirm();
        assertEquals("Under the bridge", text(R.id.waypoint_instructions_text));
        assertEquals("Under the bridge", stored().getFirst().get_instructions());

        // The fix is at the parking with 5 m accuracy. Alpha is one minute of latitude away, about
        // 111,195 m / 60 ≈ 1853 m.
        simulateFix(52.0, 6.0, 5);
        assertEquals("1853 m", text(R.id.waypoint_distance));
        assertEquals("± 5 m", text(R.id.waypoint_accuracy));
        CompassView compass = (CompassView) view(R.id.waypoint_compass);
        // The compass stays hidden until the first orientation reading arrives.
        assertEquals(View.INVISIBLE, compass.getVisibility());
        // the device points east: north is 90° to the left, and so is the waypoint straight north
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {90, 0, 0}).build());
        assertEquals(View.VISIBLE, compass.getVisibility());
        // onDraw gets a Canvas that only records rotate calls. A heading of 90° and a bearing of
        // 0° give 0 − 90 = −90, which is drawn as 270° for both the face and the arrow.
        final List<Float> angles = new ArrayList<>();
        compass.onDraw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                angles.add(degrees);
            }
        });
        assertEquals(Arrays.asList(270f, 270f), angles); // compass face, then arrow
    }

    @Test
    public void rotationKeepsTheDetailAndEditScreensAndTheWayBack() {
        // Recreating the activity stands in for a rotation, first on the detail screen and then on
        // the editor. Two back presses must then lead from the editor to the detail screen and on
        // to the list.
        cacheWith(ALPHA);
        openTab();
        openRow(1);
        activity = recreate(activity);
        assertEquals("Alpha", text(R.id.edit_waypoint_title));
        click(R.id.waypoint_edit_details);
        activity = recreate(activity);
        // The formula-type spinner shows this is the waypoint editor, because the parking editor
        // hides that spinner.
        assertEquals(View.VISIBLE, view(R.id.editwaypoint_spinner_formulatype).getVisibility()); // not the parking's editor
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.wp_done_next).getVisibility()); // the detail screen
        activity.onBackPressed();
        idle();
        assertEquals("Alpha", text(row(1), R.id.edit_waypoint_title));
    }

    @Test
    public void parkHereStoresTheFixAndNavigateOpensGoogleMaps() {
        // With no waypoints, row 0 is the parking; the fix at 52.5, 6.5 is what park-here stores.
        cacheWith();
        openTab();
        simulateFix(52.5, 6.5, 5);
        openRow(0);
        click(R.id.parking_parkhere);
        confirm();
        // 0.5° is 30 minutes, so 52.5 and 6.5 show as 52°30.000 and 006°30.000.
        assertEquals("N 52°30.000 E 006°30.000", text(R.id.waypoints_location));
        click(R.id.parking_navigate);
        // Navigating hands the parking to the maps package as a geo query with six decimals, and
        // the parking longitude must also be in the database.
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("geo:0,0?q=52.500000,6.500000", maps.getDataString());
        assertEquals(6.5, storedCache().get_parking().longitude, 1e-6);
    }

    @Test
    public void doneAndNextMarksFoundThenCacheFinishedCanBeUndone() {
        cacheWith(ALPHA);
        openTab();
        openRow(1);
        // Done-and-next marks Alpha found and moves on to the next row. Here that is the cache
        // row, because Alpha is the last waypoint, and that screen hides the done-next button.
        click(R.id.wp_done_next);
        assertTrue(stored().getFirst().get_found());
        assertEquals("Cache", text(R.id.edit_waypoint_title));
        assertEquals(View.GONE, view(R.id.wp_done_next).getVisibility());
        // Finishing the cache marks it found in the database; the snackbar's action button undoes
        // that.
        click(R.id.wp_cache_finished);
        assertEquals(View.INVISIBLE, view(R.id.wp_cache_finished).getVisibility());
        assertTrue(storedCache().get_found());
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        idle();
        assertFalse(storedCache().get_found());
    }

    @Test
    public void copyPutsTheCoordinatesOnTheClipboard() {
        cacheWith(ALPHA);
        openTab();
        openRow(1);
        // The copy menu item puts the same formatted text as the location line on the clipboard.
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("N 52°01.000 E 006°00.000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void arrivingWithin25mVibratesAndMarksFoundButRoughFixesDoNot() {
        cacheWith(ALPHA);
        openTab();
        openRow(1);
        // 52.01667 ≈ 52 + 1/60, which is Alpha's own latitude. The first fix, with 60 m accuracy,
        // must not count. The second, with 5 m, must vibrate with no delay, then 300 ms on, 300
        // off, 300 on, and mark Alpha found.
        simulateFix(52.01667, 6.0, 60);
        assertFalse(stored().getFirst().get_found());
        simulateFix(52.01667, 6.0, 5);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {0, 300, 300, 300}, shadowOf(vibrator).getPattern());
        assertTrue(stored().getFirst().get_found());
    }

    @Test
    public void showInMapsWithMeHandsThePointToThatApp() {
        cacheWith(ALPHA);
        // An activity that accepts VIEW intents with the default category and the geo scheme is
        // registered in the shadow package manager, so the navigate button can find it.
        ComponentName mwm = new ComponentName("com.mapswithme.maps.pro", "com.mapswithme.maps.MwmActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(mwm);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(mwm, geo);
        openTab();
        openRow(1);
        click(R.id.waypoint_navigate);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        // The geo URI carries the point at full double precision, 52 + 1/60 = 52.016666666666666,
        // with the waypoint name in parentheses.
        assertEquals("com.mapswithme.maps.pro", shown.getPackage());
        assertEquals("geo:52.016666666666666,6.0?q=52.016666666666666,6.0(Alpha)", shown.getDataString());
    }
}
