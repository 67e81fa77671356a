package com.elviza.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviza.view.model.Model;
import com.elviza.view.model.Waypoint;
import com.elviza.view.view.activity.CacheActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

/** Helpers of the waypoints-tab tests: a cache with waypoints, its tab opened in CacheActivity. */
public abstract class WaypointsTab extends AppTest {

    protected CacheActivity activity;

    /** A cache parked at N 52° E 6° with waypoints "name;lat formula;lon formula". */
    protected static void cacheWith(String... waypoints) {
        RuntimeEnvironment.getApplication(); // the App sets up the Model
        Model m = Model.getModel();
        m.add_cache();
        m.set_cache_parking(52.0, 6.0);
        for (String w : waypoints) {
            String[] f = w.split(";");
            m.add_waypoint();
            m.set_waypoint_name(f[0]);
            m.set_waypoint_formulalatitude(f[1]);
            m.set_waypoint_formulalongitude(f[2]);
        }
    }

    /** Opens the current cache on its waypoints tab. */
    protected CacheActivity openTab() {
        activity = start(CacheActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        return activity;
    }

    protected RecyclerView list() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.waypoints_list);
        layOut(list, 480, 800);
        return list;
    }

    protected View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A view of the waypoints tab (the page, not the keyboard below it). */
    protected View view(int id) {
        return activity.findViewById(R.id.waypoints_container).findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Opens the detail screen of the list row at this position. */
    protected void openRow(int position) {
        row(position).findViewById(R.id.waypoint_details).performClick();
        idle();
    }

    /** The waypoints as stored in the database, in order. */
    protected static LinkedList<Waypoint> stored() {
        Model m = Model.getModel();
        return m.get_cacheinfo(m.get_curCache().get_id()).get_waypoints();
    }

    protected static LinkedList<String> storedNames() {
        LinkedList<String> names = new LinkedList<>();
        for (Waypoint w : stored()) {
            names.add(w.get_name());
        }
        return names;
    }
}
