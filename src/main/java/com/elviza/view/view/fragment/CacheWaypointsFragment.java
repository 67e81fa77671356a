/*
 * Hosts the waypoint screens as child fragments inside waypoints_container. A list comes first,
 * and a detail or edit fragment is pushed onto the back stack in answer to bus events. It also
 * relays its own visibility hint as a VisibilityEvent. The event is posted on every change and
 * also produced for new subscribers, and CacheWaypointFragment uses it to refresh itself.
 */
package com.elviza.view.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.view.R;
import com.elviza.view.event.AddWaypointEvent;
import com.elviza.view.event.VisibilityEvent;
import com.elviza.view.event.WaypointEditEvent;
import com.elviza.view.event.WaypointSelectedEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.BusProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

public class CacheWaypointsFragment extends Fragment {
    /**
     * The last visibility hint, false until setUserVisibleHint is called. The producer returns it
     * to new subscribers.
     */
    private boolean mIsVisibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waypoints, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // insert list, unless the restored child fragments and back stack are already there
        if (savedInstanceState != null)
            return;
        // The child fragment manager ties the list and the pushed screens to this fragment's
        // lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fTrans = fragmentManager.beginTransaction();
        CacheWaypointsListFragment newFragment = new CacheWaypointsListFragment();
        fTrans.replace(R.id.waypoints_container, newFragment);
        fTrans.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
    
    //------------------------------------------------------------------------
    // event handlers
    //------------------------------------------------------------------------    
    @Subscribe
    public void waypointChosen(WaypointSelectedEvent event) {
        // A fragment tagged VIEW, whether a detail or a new-waypoint editor, makes later
        // selections be ignored until it is popped.
        Fragment f = getChildFragmentManager().findFragmentByTag("VIEW");
        if (f == null) {
            FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
            // Added to the back stack so that Back returns to the list.
            fTrans.addToBackStack(null);
            CacheWaypointFragment newFragment = new CacheWaypointFragment();
            // A null serial number selects the parking entry. Otherwise the serial is lowered by
            // one, so serial 1 passes 0 to set_curWaypoint.
            if (event.serialnr == null)
                newFragment.setParking(Model.getModel().get_curCache().get_parking());
            else {
                Model.getModel().set_curWaypoint(event.serialnr - 1);
                newFragment.setWaypoint(Model.getModel().get_curWaypoint());
            }
            
            fTrans.replace(R.id.waypoints_container, newFragment, "VIEW");
            fTrans.commit();
        }
    }

    @Subscribe
    public void addWaypoint(AddWaypointEvent event) {
        // The waypoint is created in the Model before its editor opens.
        Waypoint newWaypoint = Model.getModel().add_waypoint();

        FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
        fTrans.addToBackStack(null);
        CacheWaypointEditFragment newFragment = new CacheWaypointEditFragment();
        newFragment.setWaypoint(newWaypoint);
        // Tagged VIEW, so selection events are ignored while the editor is shown.
        fTrans.replace(R.id.waypoints_container, newFragment, "VIEW");
        fTrans.commit();
    }

    @Subscribe
    public void editWaypoint(WaypointEditEvent event) {
        FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
        fTrans.addToBackStack(null);
        CacheWaypointEditFragment newFragment = new CacheWaypointEditFragment();
        newFragment.setWaypoint(event.waypoint);
        // The tag EDIT does not block waypointChosen, unlike VIEW.
        fTrans.replace(R.id.waypoints_container, newFragment, "EDIT");
        fTrans.commit();
    }    
        
    /**
     * Otto calls this producer when a subscriber for VisibilityEvent registers, handing it the
     * current hint straight away.
     */
    @Produce public VisibilityEvent isVisibleToUser() {
        return new VisibilityEvent(mIsVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Posted on every hint change, reaching whichever subscribers are registered at that
        // moment.
        BusProvider.getInstance().post(new VisibilityEvent(isVisibleToUser));
    }
}
