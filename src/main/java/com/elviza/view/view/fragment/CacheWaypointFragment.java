/*
 * Shows one destination, either a cache waypoint or the cache's parking spot, as cards for
 * instructions, details, distance and compass, with buttons to park, navigate, mark the cache
 * found or move to the next waypoint. The owner calls setWaypoint or setParking before the
 * fragment is shown. init then reads cache state from the Model singleton, sets destLocation and
 * configures each card. updateUI only redraws distance, accuracy and compass from
 * mCurrentLocation. Bus events drive both: visibility and waypoint changes rerun init plus
 * updateUI, and location changes rerun only updateUI, all while the fragment is between onResume
 * and onPause.
 */
package com.elviza.view.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.LocationEvent;
import com.elviza.view.event.VisibilityEvent;
import com.elviza.view.event.WaypointChangedEvent;
import com.elviza.view.event.WaypointEditEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Util;
import com.elviza.view.view.customview.CompassView;
import com.elviza.view.view.customview.WaypointDetailView;
import com.mapswithme.maps.api.MapsWithMeApi;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class CacheWaypointFragment extends Fragment {
	/**
	 * Taken from the container in onCreateView and used for strings, dialogs, snackbars and the
	 * clipboard.
	 */
	private Context mContext;

	/**
	 * Non-null selects parking mode in init and in the map title. In that mode mWaypoint stays
	 * null, which initDetailsCard relies on.
	 */
	private MyLocation mParking;
	private Waypoint mWaypoint;
	/**
	 * Starts true and is then set from each VisibilityEvent. It controls whether the copy menu
	 * item is visible.
	 */
	private boolean mVisibleToUser = true;

	@InjectView(R.id.waypoint_instructions) View mInstructionsContainer;
	@InjectView(R.id.waypoint_edit_instructions) ImageView mEditInstructions;
	@InjectView(R.id.waypoint_instructions_label) TextView mInstructionsLabel;
	@InjectView(R.id.waypoint_instructions_text) TextView mInstructionsText;

	@InjectView(R.id.parking_parkhere) View btn_parkhere;

	@InjectView(R.id.waypoint_edit_details) ImageView mEditDetails;
	@InjectView(R.id.waypoint_details) WaypointDetailView mDetailsView;

	@InjectView(R.id.waypoint_formula) TextView mFormula;

	@InjectView(R.id.waypoint_navigation) View mNavigationCard;
	@InjectView(R.id.waypoint_distance) TextView mDistance;
	@InjectView(R.id.waypoint_accuracy) TextView mAccuracy;
	@InjectView(R.id.waypoint_compass) CompassView mCompass;

	@InjectView(R.id.wp_cache_finished) View btn_cache_finished;
	@InjectView(R.id.parking_navigate) View btn_navigate;
	@InjectView(R.id.wp_done_next) View btn_done_next;

	/**
	 * The point being navigated to. It is null when the waypoint has no coordinates. While null,
	 * the navigation card, done-next and finish buttons, copy menu and updateUI all stay inactive.
	 */
	private MyLocation destLocation;
	/**
	 * The last GPS fix, taken from LocationProvider or a LocationEvent. Until the first fix it is
	 * null, which blocks park-here and updateUI.
	 */
	private Location mCurrentLocation;

	/**
	 * gotoNextWaypoint casts this root to ScrollView, so the layout's root must be one.
	 */
	private View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setHasOptionsMenu(true);
		// kept over a rotation, as what it shows is handed in by setters, not saved
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = container.getContext();		
		View v = inflater.inflate(R.layout.fragment_waypoint, container, false);
		// Fills the @InjectView fields; before this call they are all null.
		ButterKnife.inject(this, v);
		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		mView = v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// add copy action only if there is a destination location
		if (destLocation != null)
			inflater.inflate(R.menu.fragment_waypoint, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The item is absent when onCreateOptionsMenu skipped inflation because destLocation was
		// null, hence the null check.
		MenuItem item = menu.findItem(R.id.action_copy);
		if (item != null)
			item.setVisible(mVisibleToUser);
	}

	
	//------------------------------------------------------------------------
	// instructions card management
	//------------------------------------------------------------------------
	private void initInstructionsCard() {
		// always show instructions card; editing only while cache is not locked
		mInstructionsContainer.setVisibility(View.VISIBLE);
		// A locked cache hides the edit pencil but still shows the card.
		mEditInstructions.setVisibility(Model.getModel().get_curCache().get_locked() ? View.GONE : View.VISIBLE);

		String instructions = mWaypoint.get_instructions();
		// Null and empty instructions are treated alike: the label switches to the no-instructions
		// text and the text view is hidden.
		if (instructions != null && !instructions.isEmpty()) {
			mInstructionsLabel.setText(R.string.instructions);
			mInstructionsText.setText(instructions);
			mInstructionsText.setVisibility(View.VISIBLE);
		} else {
			mInstructionsLabel.setText(R.string.no_instructions);
			mInstructionsText.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.waypoint_edit_instructions)
	protected void inputInstructions()
	{
		// The dialog is prefilled with the waypoint's current instructions.
		View v = getLayoutInflater(null).inflate(R.layout.dialog_instructions, null);
		final EditText editText = (EditText) v.findViewById(R.id.dialog_instructions_edit);
		editText.setText(mWaypoint.get_instructions());

		new AlertDialog.Builder(mContext)
		.setTitle(R.string.edit_instructions)
		.setView(v)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String instructions = editText.getText().toString();
				// Saves through the Model, then rebuilds the card from mWaypoint. Cancel changes
				// nothing.
				Model.getModel().set_waypoint_instructions(instructions);
				initInstructionsCard();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing.
			}
		}).show();

	}
	
	//------------------------------------------------------------------------
	// Parking card management
	//------------------------------------------------------------------------
	private void initParkHereButton() {
		btn_parkhere.setVisibility(View.VISIBLE);
		// On a locked cache the button stays visible but is disabled.
		btn_parkhere.setEnabled(!Model.getModel().get_curCache().get_locked());
	}

	private void initNavigateButton() {
		btn_navigate.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.parking_navigate)
	protected void openNavigation() {
		String format = mContext.getString(R.string.geo_intent_search_url_format);
		// Locale.ENGLISH keeps a decimal point in the coordinates, for example 52.5 and not 52,5,
		// whatever the device locale.
		String url = String.format(Locale.ENGLISH, format, destLocation.latitude, destLocation.longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Restricts the intent to the Google Maps app package.
		intent.setPackage("com.google.android.apps.maps");
		startActivity(intent);
	}	
	
	@OnClick(R.id.parking_parkhere)
	protected void showParkHereDialog() {
		final Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
        builder.setMessage(getString(R.string.parking_warning))
               .setPositiveButton(getString(R.string.parking_warning_yes), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   // Without a fix, an error snackbar is shown and the stored parking is left
        	   // unchanged.
        	   if (mCurrentLocation == null)
        	   {
					SnackbarManager.show(Snackbar.with(activity)
							.text(getString(R.string.no_gps_fix))
							.colorResource(R.color.error)
							.type(SnackbarType.MULTI_LINE));        		   
        	   }
        	   else
        	   {
					// Stores the current fix as the parking spot. init then re-reads it from the
					// Model, because mParking is non-null in parking mode.
					Model.getModel().set_cache_parking(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
					init();
					SnackbarManager.show(Snackbar.with(activity)
							.text(getString(R.string.parked_here))
							.type(SnackbarType.MULTI_LINE));
        	   }
               // The dialog closes in both branches.
               dialog.cancel();
           } 
        })
               .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
        });
       AlertDialog d = builder.create();
       d.show();
	}	
	
	//------------------------------------------------------------------------
	// done & next button management
	//------------------------------------------------------------------------
	private void initDoneNextButton() {
		// Compares by reference with the cache location object held by the Model.
		Waypoint cacheloc = Model.getModel().get_curCacheInfo().get_cache_location();
		
		// Example: a waypoint with coordinates that is not the cache location shows the button.
		// The cache location itself, or any waypoint without coordinates, hides it.
		btn_done_next.setVisibility(
				destLocation != null && // waypoint has coordinates
				mWaypoint != cacheloc   // cache location has no next
				? View.VISIBLE :
				View.GONE);
	}

	@OnClick(R.id.wp_done_next)
	protected void gotoNextWaypoint() {
		// Marks the waypoint being left as found, but only if it is not found already.
		if (mWaypoint != null && mWaypoint.get_found() == false)
			Model.getModel().set_waypoint_found(true);

		Waypoint next_waypoint = Model.getModel().get_next_waypoint(mWaypoint);
		// Updates the Model's current waypoint and this fragment's own copy. setWaypoint
		// recomputes destLocation before init runs.
		Model.getModel().set_curWaypoint(next_waypoint);
		setWaypoint(next_waypoint);
		
		((ScrollView)mView).smoothScrollTo(0, 0);
		// Scrolls back to the top and rebuilds every card for the new waypoint.
		init();
		
		SnackbarManager.show(Snackbar.with(getActivity())
				.text(String.format(getString(R.string.moved_to_wp), next_waypoint.get_name()))
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.type(SnackbarType.MULTI_LINE));
	}

	//------------------------------------------------------------------------
	// Cache finished button management
	//------------------------------------------------------------------------
	private void initCacheFinishedButton() {
		// A waypoint with serial number -1 counts as the cache itself, and only that one can show
		// the finish button.
		boolean isCache = (mWaypoint.get_serialnr() == -1);
		boolean finished = Model.getModel().get_curCache().get_found();
		// INVISIBLE keeps the button's space in the layout, unlike the GONE used for the other
		// buttons.
		int v = destLocation != null && isCache && !finished ? View.VISIBLE : View.INVISIBLE;
		btn_cache_finished.setVisibility(v);
	}	

	@OnClick(R.id.wp_cache_finished)
	protected void markCacheAsFinished() {
		// Sets the cache found, then refreshes the details card and hides this button. The undo
		// action reverts the flag and repeats the same two refreshes.
		Model.getModel().set_cache_found(true);
		initDetailsCard();
		initCacheFinishedButton();
		
		SnackbarManager.show(
				Snackbar.with(mContext)
				.actionLabel(R.string.undo)
				.actionColorResource(R.color.accentMedium)
				.actionListener(new ActionClickListener() {
					@Override
					public void onActionClicked(Snackbar snackbar) {
						Model.getModel().set_cache_found(false);
						initDetailsCard();
						initCacheFinishedButton();
					}
				})
				.text(R.string.cache_finished)				
				.type(SnackbarType.MULTI_LINE));		
	}

	
	//------------------------------------------------------------------------
	// Navigation card management
	//------------------------------------------------------------------------
	
	private void initNavigationCard() {
		// The card is shown only when there is a destination, which also lets updateUI run.
		mNavigationCard.setVisibility(destLocation != null ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.waypoint_navigate)
	protected void openWaypointInMapsMe() {
		// In parking mode the map label is the parking title; otherwise it is the waypoint's name.
		String title = mParking != null ? mContext.getString(R.string.parking_header_title) : mWaypoint.get_name();
		MapsWithMeApi.showPointOnMap(getActivity(), destLocation.latitude, destLocation.longitude, title);
	}

	//------------------------------------------------------------------------
	// Details card management
	//------------------------------------------------------------------------
	private void initDetailsCard() {
		mEditDetails.setVisibility(Model.getModel().get_curCache().get_locked() ? View.GONE : View.VISIBLE);
		// A null mWaypoint means parking mode: the details come from mParking and the formula is
		// hidden.
		if (mWaypoint == null)
		{
			mDetailsView.fill(mParking);
			mFormula.setVisibility(View.GONE);
		}
		else
		{
			mDetailsView.fill(mWaypoint);
			mFormula.setText(mWaypoint.getPrettyFormulaString());
		}
	}

	@OnClick(R.id.waypoint_edit_details)
	protected void editWaypoint() {
		// CacheWaypointsFragment handles this event by pushing an edit fragment for this waypoint.
		BusProvider.getInstance().post(new WaypointEditEvent(mWaypoint));
	}

	//------------------------------------------------------------------------
	// event handling
	//------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// Events arrive only between onResume and onPause. updateUI runs once here to redraw with
		// the location already held.
		BusProvider.getInstance().register(this);
		updateUI();
	}

	//------------------------------------------------------------------------
	// core business logic
	//------------------------------------------------------------------------
	public void init() {
		// Parking mode re-reads the parking spot from the Model, so a spot set by park-here is
		// picked up.
		if (mParking != null) {
			mParking = Model.getModel().get_curCache().get_parking();
			destLocation = mParking;
			initParkHereButton();
			initNavigateButton();
		} else {			
			// Waypoint mode gives the destination to LocationProvider and turns on its alert only
			// while the waypoint is not yet found.
			destLocation = mWaypoint.get_location();
			if (destLocation != null)
			{
				LocationProvider.getInstance().setDestWaypoint(mWaypoint);
				if (!mWaypoint.get_found())
					LocationProvider.getInstance().setIsReadyToAlert(true);
			}
			initInstructionsCard();
			initDoneNextButton();
			initCacheFinishedButton();
		}
		// The details and navigation cards are rebuilt in both modes.
		initDetailsCard();
		initNavigationCard();

		// Rebuilds the menu so the copy item follows the new destLocation.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_copy:
			// copy waypoint coordinates to clipboard
			String coord = destLocation.stringWGS84();

			ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// The coordinate string is used as both the clip label and the clip text.
			ClipData clip = ClipData.newPlainText(coord, coord);
			clipboard.setPrimaryClip(clip);

			String format = getString(R.string.copied_to_clipboard_format);
			String message = String.format(format, coord);

			SnackbarManager.show(Snackbar.with(getActivity())
					.text(message)
					.type(SnackbarType.MULTI_LINE));
			
			return true;
		}
		// Items other than copy fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Must be called before the fragment is shown, so that init takes the parking branch.
	 */
	public void setParking(MyLocation location) {
		mParking = location;
		destLocation = mParking;
	}

	/**
	 * wp must be non-null, since its location is read straight away.
	 */
	public void setWaypoint(Waypoint wp) {
		mWaypoint = wp;
		destLocation = mWaypoint.get_location();
	}

	//------------------------------------------------------------------------
	// event handlers
	//------------------------------------------------------------------------
	@Subscribe public void visibilityChanged(VisibilityEvent event) {
		// When the fragment becomes visible, it takes the latest fix and rebuilds everything. When
		// hidden, only the menu is refreshed, which hides the copy item.
		mVisibleToUser = event.isVisible;
		if (mVisibleToUser)
		{
			mCurrentLocation = LocationProvider.getInstance().getLastLocation();
			init();
			updateUI();
		}
		getActivity().invalidateOptionsMenu();
	}

	@Subscribe public void locationChanged(LocationEvent event) {
		// A new fix redraws only distance, accuracy and compass; the cards are left alone.
		mCurrentLocation = event.getLastLocation();
		updateUI();
	}

	@Subscribe public void waypointChanged(WaypointChangedEvent event) {
		// A waypoint change rebuilds the cards and then the navigation readings.
		init();
		updateUI();
	}

	//------------------------------------------------------------------------
	// user control
	//------------------------------------------------------------------------
	private void updateUI() {
		// Returns early if the view is not yet injected, the navigation card is hidden, there is
		// no fix, or there is no destination.
		if (mNavigationCard == null || mNavigationCard.getVisibility() != View.VISIBLE 
				|| mCurrentLocation == null 
				|| destLocation == null) // parking without location
			return;

		// Wraps the fix as a MyLocation so it can be measured against destLocation and handed to
		// the compass.
		MyLocation loc = new MyLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
		double dist = loc.distanceTo(destLocation);
		mDistance.setText(Util.getLocalizedDistance(mContext, dist));
		// Location.getAccuracy is a radius in metres, shown with a ± prefix in the same distance
		// format.
		mAccuracy.setText("± " + Util.getLocalizedDistance(mContext, mCurrentLocation.getAccuracy()));

		mCompass.setMyLocation(loc);		
		mCompass.setDestination(destLocation);
	}
}
