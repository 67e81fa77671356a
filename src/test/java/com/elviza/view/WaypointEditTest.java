/*
 * Robolectric tests of the waypoint editor, reached from a list row through the detail screen's
 * edit button. The tests type on the in-app formula keyboard with type(activity, ...) key codes,
 * switch the formula-type and unit spinners, tap clue letters, and use paste and the current
 * location. They then compare the fields with what stored() reads back. Some checks read the
 * database while the editor is still open, so those fields are stored as they change. The parking
 * row opens an editor for the parking spot that lacks the formula-type spinner.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.model.Waypoint;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class WaypointEditTest extends WaypointsTab {

    private static final String ALPHA = "Alpha;N 52°01.000;E 6°00.000";

    /** Opens the editor of the list row at this position through its detail screen. */
    private void edit(int position) {
        openTab();
        openRow(position);
        click(R.id.waypoint_edit_details);
    }

    /** Focuses the field (the formula keyboard comes up) with the cursor at its end. */
    private EditText focus(int id) {
        EditText field = (EditText) view(id);
        field.requestFocus();
        field.setSelection(field.length());
        idle();
        return field;
    }

    /**
     * Selecting a position and idling lets the editor switch mode. The formula-type positions used
     * here are 0 for lat/lon, 1 for distance and bearing, and 2 for offset.
     */
    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void nameTypeFoundAndLatitudeByKeyboardAreStoredAndEvaluated() {
        cacheWith(ALPHA);
        edit(1);
        click(R.id.edit_waypoint_type);
        // The type button opens a popup list; item 2 is the type later asserted as POI.
        ListView types = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        types.performItemClick(null, 2, 2);
        click(R.id.editwaypoint_found);
        focus(R.id.waypoint_lat_input);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_container).getVisibility());
        // Traced from "N 52°01.000" with the cursor at the end: delete gives "N 52°01.00", '5'
        // gives "N 52°01.005", and -4, the hemisphere key, turns N into S.
        type(activity, Keyboard.KEYCODE_DELETE, '5', -4);
        assertEquals("S 52°01.005", text(R.id.waypoint_lat_input));
        focus(R.id.edit_waypoint_title).setText("Bridge");
        back(); // the title loses the focus as the editor closes, which stores the name

        // Reading back after the editor has closed shows the new name, type, found flag and
        // latitude formula in the database.
        Waypoint stored = stored().getFirst();
        assertEquals("Bridge", stored.get_name());
        assertEquals(Constants.WaypointType.POI, stored.get_type());
        assertTrue(stored.get_found());
        assertEquals("S 52°01.005", stored.get_formulalatitude());
        assertEquals("Bridge", text(R.id.edit_waypoint_title));
        assertEquals("S 52°01.005 E 006°00.000", text(R.id.waypoints_location));
    }

    @Test
    public void keyboardHidesAndKeepsDegreeAndHemisphereKeysToCoordinates() {
        cacheWith(ALPHA);
        edit(1);
        EditText lon = focus(R.id.waypoint_lon_input);
        lon.setText("");
        // From an empty longitude, -4 adds a hemisphere letter, '6' the digit and -6 the degree
        // sign; the second -4 flips E to W, giving "W 6°".
        type(activity, -4, '6', -6, -4);
        assertEquals("W 6°", lon.getText().toString());
        // In distance/bearing mode the degree and hemisphere keys change nothing in the bearing
        // field, which keeps just "9".
        select(R.id.editwaypoint_spinner_formulatype, 1);
        focus(R.id.waypoint_bear_input);
        type(activity, '9', -6, -4, -3);
        assertEquals("9", text(R.id.waypoint_bear_input));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the keyboard slides away
        assertEquals(View.GONE, activity.findViewById(R.id.keyboard_container).getVisibility());
    }

    @Test
    public void hemisphereKeyPutsEastBeforeAClueLetterNOrSInALongitude() {
        cacheWith(ALPHA);
        edit(1);
        EditText lon = focus(R.id.waypoint_lon_input);
        // An N or S at the start of a longitude is taken as a clue letter, so the hemisphere key
        // puts "E " in front of it instead of flipping it.
        lon.setText("N");
        type(activity, -4);
        assertEquals("E N", lon.getText().toString());
        lon.setText("S0");
        type(activity, -4);
        assertEquals("E S0", lon.getText().toString());
    }

    @Test
    public void tappingACoordinateFieldLeavesTheSystemKeyboardClosed() {
        cacheWith(ALPHA);
        edit(1);
        View lat = view(R.id.waypoint_lat_input);
        // The decor view gets a 480×800 size so the touch at (5, 5) lands inside the field. The
        // tap must focus the field and show the app keyboard while the system soft input stays
        // hidden.
        layOut(activity.getWindow().getDecorView(), 480, 800);
        long t = SystemClock.uptimeMillis();
        lat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        lat.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(lat.hasFocus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_container).getVisibility());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void distanceAndBearingFromThePreviousWaypointInFeetWithClueLetters() {
        cacheWith(ALPHA, "Beta;N 52°02.000;E 6°00.000");
        // Clue 0 with formula "9" makes the letter A worth 9, so the distance "A0" evaluates to
        // 90.
        Model.getModel().set_curClue(0);
        Model.getModel().set_clue_formula("9");
        edit(2);
        select(R.id.editwaypoint_spinner_formulatype, 1);
        assertEquals(View.VISIBLE, view(R.id.editwaypoint_distbear).getVisibility());
        assertEquals(View.GONE, view(R.id.editwaypoint_latlon).getVisibility());
        focus(R.id.waypoint_dist_input);
        // Laying out the clue list gives its first letter, A, a view holder that can be clicked.
        // The click puts A into the focused distance field, and '0' follows it.
        RecyclerView letters = (RecyclerView) activity.findViewById(R.id.clues_list);
        layOut(letters, 2000, 100);
        letters.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(activity, '0');
        focus(R.id.waypoint_bear_input);
        type(activity, '9', '0');
        // Position 1 of the unit spinner is feet, stored as measuring unit 1.
        select(R.id.waypoint_meter_feet, 1);

        Waypoint stored = stored().get(1);
        assertTrue(stored.get_isProjection());
        assertFalse(stored.get_isOffsetProj());
        assertEquals("A0", stored.get_formuladistance());
        assertEquals("90", stored.get_formulabearing());
        assertEquals(1, stored.get_measuringUnit());
        // 90 ft is 27.43 m. At 52°, one minute of longitude is about 1852 × cos 52° ≈ 1140 m, so
        // the step is 0.024 minute. It starts from Alpha, the previous waypoint, not from the
        // parking.
        back();
        assertEquals("N 52°01.000 E 006°00.024", text(R.id.waypoints_location)); // 90 ft east of Alpha
    }

    @Test
    public void offsetModeIsStoredAndLatLonModeClearsIt() {
        cacheWith(ALPHA, "Beta;N 52°02.000;E 6°00.000");
        edit(2);
        select(R.id.editwaypoint_spinner_formulatype, 2);
        // Offsets are thousandths of a minute applied to Alpha. 1000 takes 01.000 up to 02.000,
        // and -500 takes 006°00.000 down to 005°59.500. The offset flag is already stored before
        // the editor is left.
        assertEquals(View.VISIBLE, view(R.id.editwaypoint_offset).getVisibility());
        ((EditText) view(R.id.waypoint_offsetlat_input)).setText("1000");
        ((EditText) view(R.id.waypoint_offsetlon_input)).setText("-500");
        assertTrue(stored().get(1).get_isOffsetProj());
        back();
        assertEquals("N 52°02.000 E 005°59.500", text(R.id.waypoints_location));
        click(R.id.waypoint_edit_details);
        // Switching back to lat/lon mode must clear both projection flags.
        select(R.id.editwaypoint_spinner_formulatype, 0);
        assertFalse(stored().get(1).get_isProjection());
        assertFalse(stored().get(1).get_isOffsetProj());
    }

    @Test
    public void pasteTakesTheCoordinatesFromTheClipboard() {
        cacheWith(ALPHA);
        edit(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text has words and spaces around the coordinates. After confirmation, the
        // paste fills the fields in the editor's own format, with three degree digits in the
        // longitude.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Final: N 52° 03.123 E 006° 04.567, good luck"));
        shadowOf(activity).clickMenuItem(R.id.action_paste);
        confirm();
        assertEquals("N 52°03.123", text(R.id.waypoint_lat_input));
        assertEquals("E 006°04.567", stored().getFirst().get_formulalongitude());
    }

    @Test
    public void useCurrentLocationNeedsAFixAndThenOverwrites() {
        cacheWith(ALPHA);
        edit(1);
        // Without a fix, the confirmed action only shows the no_gps_fix snackbar.
        click(R.id.use_cur_location);
        confirm();
        assertEquals(activity.getString(R.string.no_gps_fix), SnackbarManager.getCurrentSnackbar().getText().toString());
        // 0.1° is 6 minutes and 0.2° is 12 minutes, giving 52°06.000 and 006°12.000.
        simulateFix(52.1, 6.2, 5);
        click(R.id.use_cur_location);
        confirm();
        assertEquals("N 52°06.000", text(R.id.waypoint_lat_input));
        assertEquals("E 006°12.000", stored().getFirst().get_formulalongitude());
    }

    @Test
    public void parkingEditorStoresTheParkingSpot() {
        cacheWith();
        // With no waypoints, row 0 is the parking, whose editor hides the formula-type spinner.
        edit(0);
        assertEquals("Parking", text(R.id.edit_waypoint_title));
        assertEquals(View.GONE, view(R.id.editwaypoint_spinner_formulatype).getVisibility());
        EditText lat = focus(R.id.waypoint_lat_input);
        type(activity, Keyboard.KEYCODE_DELETE, '5');
        assertEquals("N 52°00.005", lat.getText().toString());
        back();
        assertEquals("N 52°00.005 E 006°00.000", text(R.id.waypoints_location));
        // Reloading the current cache by its own id reads the parking back from the database.
        Model m = Model.getModel();
        m.set_curCache(m.get_curCache().get_id());
        assertEquals("N 52°00.005", m.get_curCache().get_parking().stringLatitudeWGS84());
    }
}
