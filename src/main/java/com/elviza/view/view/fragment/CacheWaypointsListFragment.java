/*
 * Shows the current cache's waypoints in a vertical list, with a floating button that opens the
 * waypoint map. onAttach keeps the application context. onCreateView inflates the layout, injects
 * the list view and builds the adapter on an empty list. onViewCreated then attaches the layout
 * manager, adapter and inset decoration. Each onResume registers on the event bus and refills the
 * adapter from the model, and onPause unregisters. A WaypointChangedEvent received in between only
 * redraws the list.
 */
package com.elviza.view.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.WaypointChangedEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.BusProvider;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.WaypointMapActivity;
import com.elviza.view.view.adapter.WaypointsAdapter;
import com.elviza.view.view.util.InsetItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;

public class CacheWaypointsListFragment extends Fragment
{
    @InjectView(R.id.waypoints_list) RecyclerView mRecyclerView;
	private Context mContext;
	private WaypointsAdapter mAdapter;

	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The application context lives as long as the app, so later uses of mContext do not
        // depend on this activity instance.
        mContext = activity.getApplicationContext();
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_waypointslist, container,
                false);
        ButterKnife.inject(this, view);
        // The adapter starts with an empty list and null for its last two arguments; onResume
        // fills in waypoints, parking and cache location through setters.
        mAdapter = new WaypointsAdapter(mRecyclerView, new LinkedList<Waypoint>(), null, null);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setHasFixedSize(true); 
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new InsetItemDecoration(getActivity(), false));
    }
	
	@OnClick(R.id.fab_map)
	protected void showWaypointsOnMap()
	{
		Intent i = new Intent(mContext, WaypointMapActivity.class);
		// Started from the host activity with REQUEST_CODE_CHOOSE_WP, so the result goes to the
		// activity's onActivityResult, not this fragment's.
		getActivity().startActivityForResult(i, CacheActivity.REQUEST_CODE_CHOOSE_WP);
	}

	@Override
	public void onResume()
	{
    	super.onResume();
    	BusProvider.getInstance().register(this);
    	
		// addAll copies references, so the adapter shares the Waypoint objects but not the list
		// itself; items added to or removed from the model's list reach the adapter only on the
		// next onResume.
		LinkedList<Waypoint> copy = new LinkedList<Waypoint>();
		copy.addAll(Model.getModel().get_waypointlist());
		
		mAdapter.setWaypoints(copy);
		mAdapter.setParking(Model.getModel().get_curCache().get_parking());
		mAdapter.setCacheLocation(Model.getModel().get_curCacheInfo().get_cache_location());
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause()
	{
	    // Pairs with the register in onResume, so waypointChanged runs only while the fragment is
	    // resumed.
	    BusProvider.getInstance().unregister(this);
	    super.onPause();
	}
	
	@Subscribe
	public void waypointChanged(WaypointChangedEvent waypointChangedEvent)
	{
	    // Only redraws. Because the adapter holds a copy of the list, this shows edits to existing
	    // Waypoint objects but not added or removed ones.
	    mAdapter.notifyDataSetChanged();
	}
}
