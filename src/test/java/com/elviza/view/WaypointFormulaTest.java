/*
 * Tests of Waypoint.storeParameters and getStringValue without the screens. Each case adds a
 * waypoint, sets its formulas, and compares either the formatted location or an error text that
 * names the failed part. Projections and offsets start from the previous waypoint, or from the
 * parking at N 52° E 6° that cacheWith sets.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elviza.view.model.Model;
import com.elviza.view.model.Waypoint;

import org.junit.Test;

/** How a waypoint's formulas give its location (the list, detail and map show the result or the error). */
public class WaypointFormulaTest extends WaypointsTab {

    /** A new waypoint after the existing ones, set from "lat;lon", "project;dist;unit;bearing" or "offset;lat;lon". */
    private static Waypoint waypoint(String parameters) {
        // add_waypoint appends, so each waypoint made here follows the ones made earlier in the
        // same test.
        Waypoint w = Model.getModel().add_waypoint();
        w.storeParameters(parameters);
        return w;
    }

    @Test
    public void plainCoordinatesWithClueLettersSecondsAndHemispheres() {
        cacheWith();
        Model.getModel().set_curClue(0);
        // A is 2, so (A+1) gives 3 minutes; 30 seconds is 0.5 minute, giving W 006°00.500.
        Model.getModel().set_clue_formula("2");
        assertEquals("N 52°03.500 W 006°00.500", waypoint("N 52°(A+1).500;W 6°00'30\"").getStringValue());
        // typed without hemisphere or degree sign; minutes above 999 are thousandths
        Waypoint typed = waypoint("-51 24161;6 30");
        assertEquals("S 51°24161", typed.get_formulalatitude());
        assertEquals("S 51°24.161 E 006°30.000", typed.getStringValue());
        // A latitude of 95° is shown as 90°.
        assertEquals("N 90°00.000 E 006°00.000", waypoint("N 95;E 6").getStringValue());
    }

    @Test
    public void projectionFromThePreviousWaypointOrTheParkingInMetresOrFeet() {
        cacheWith(); // parked at N 52° E 6°
        // 1000 m north is 1000 / 1852 ≈ 0.540 minute. The second waypoint starts from the first:
        // 1000 ft (304.8 m) east at 52° is 304.8 / (1852 × cos 52°) ≈ 0.267 minute.
        assertEquals("N 52°00.540 E 006°00.000", waypoint("project;1000;meter;0").getStringValue());
        assertEquals("N 52°00.540 E 006°00.267", waypoint("project;1000;feet;90°").getStringValue());
    }

    @Test
    public void offsetInThousandthsOfAMinuteAwayFromTheEquatorAndMeridian() {
        cacheWith();
        Model.getModel().set_cache_parking(-52.0, -6.0);
        // From S 52° W 6°, positive offsets increase both the south latitude and the west
        // longitude: 1000 is one minute and 500 is half a minute.
        assertEquals("S 52°01.000 W 006°00.500", waypoint("offset;1000;500").getStringValue());
    }

    @Test
    public void errorsNameThePartThatFailed() {
        cacheWith();
        assertEquals("Bearing: formula incomplete", waypoint("project;10;meter;(1").getStringValue());
        Waypoint noHemisphere = waypoint("N 52;E 6");
        // The latitude of the waypoint just added is set without a hemisphere, so it has no
        // location, and the next waypoint, projected from it, has no value either.
        Model.getModel().set_waypoint_formulalatitude("52°01.000");
        assertEquals("Coordinates must start with N, S, E or W.", noHemisphere.getStringValue());
        assertNull(noHemisphere.get_location());
        assertEquals("WP2: no value", waypoint("project;10;meter;0").getStringValue());
        assertEquals("Minutes: division by zero", waypoint("N 52°(1/0).000;E 6").getStringValue());
        Waypoint fromItself = waypoint("project;10;meter;0");
        // A projection that refers back to this same waypoint, Loop, ends in "Loop: no value".
        fromItself.storeExtendedParameters("Loop;;Loop");
        assertEquals("Loop: no value", fromItself.getStringValue());
    }
}
