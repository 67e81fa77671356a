/*
 * Shows the details of one cache from a search result passed in the launching intent while a
 * SearchFullTask runs for the same code, then reacts to the SearchFullResultEvent delivered on the
 * Otto bus. Depending on that event it shows a light-result card, shows the full description in a
 * fragment, saves at once, or reports the cache as not found. mSearchResult is shared state: it
 * starts from the intent JSON, is replaced by each event that carries a result, and whatever it
 * holds is what saving adds to the model. The bus subscription only exists between onResume and
 * onPause, so events posted outside that window are not handled here.
 */
package com.elviza.view.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.SearchFullResultEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Preferences;
import com.elviza.view.view.customview.AddCacheToolbarView;
import com.elviza.view.view.customview.CacheDetailView;
import com.elviza.view.view.customview.LightResultView;
import com.elviza.view.view.fragment.CacheDescriptionFragment;
import com.elviza.view.view.task.SearchFullTask;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class AddCache3DetailsActivity extends ActionBarActivity {
	/**
	 * Result that is shown and saved; first parsed from the intent JSON, then overwritten whenever
	 * an event brings a non-null search result.
	 */
	private SearchResult mSearchResult;
	private String mCode;
	/**
	 * Set only by addFullResult; makes the next successful result update the full-result quota
	 * preferences and save immediately instead of showing a card.
	 */
	private boolean bForceFull=false;

	@InjectView(R.id.toolbar) AddCacheToolbarView mToolbar;
	@InjectView(R.id.cachedetailview) CacheDetailView mCacheDetailView;
	@InjectView(R.id.scrollview) View mFullResultsScrollView;
	@InjectView(R.id.cachedetailcard) View mCacheDetailCard;
	@InjectView(R.id.container) View mFullResultContainer;
	@InjectView(R.id.lightresult) LightResultView mLightResultCard;
	@InjectView(R.id.addcache3_add_container) View mAddContainer;
	@InjectView(R.id.progress) View mProgressBar;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcache3);
		ButterKnife.inject(this);
		mToolbar.init(this);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Kept in a field because addFullResult needs the same code to request the full result
		// later.
		mCode = getIntent().getStringExtra("code");
		String resultJSON = getIntent().getStringExtra("resultJSON");

		// this fetches the 'light results'
		SearchFullTask task = new SearchFullTask(mCode, false);
		task.execute();

		// show the cachedetails from JSON while processing
		fillCacheDetailView(mCacheDetailCard, resultJSON);
	}

    public SearchResult getSearchResult()
    {
        return mSearchResult;
    }

	/**
	 * Parses the JSON into mSearchResult and fills the detail card using the last known location,
	 * or fixed fallback coordinates when there is none. Any exception is only logged, and the
	 * card's visibility is then left as it was.
	 */
	private void fillCacheDetailView(View detailCard, String resultJSON) {
		try {
			JSONObject jsonObject = new JSONObject(resultJSON);
			mSearchResult = SearchResult.loadFromJSON(jsonObject);
			
			Location lastLocation = LocationProvider.getInstance().getLastLocation();
			MyLocation location;
			if (lastLocation != null) {
				location = new MyLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
			} else {
				location = new MyLocation(52d, 6d);
			}
			
			mCacheDetailView.fill(mSearchResult, location);
			detailCard.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.w("AddCache3Details", "cannot create json object from search result");
		}
	}
	
	/**
	 * Replaces whatever fragment sits in the container view; commit schedules the change instead
	 * of applying it at once.
	 */
	public void replaceFullFragment(Fragment fragment) {
	       FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.replace(R.id.container, fragment);
	        ft.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here and unregistering in onPause keeps the bus from calling searchCompleted
		// while the activity is paused.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	private void showFullResults() {
		// Hides the scroll view and the light-result card, and reveals the fragment container
		// together with the add buttons.
		mFullResultsScrollView.setVisibility(View.GONE);
		mFullResultContainer.setVisibility(View.VISIBLE);
		mAddContainer.setVisibility(View.VISIBLE);

		mLightResultCard.setVisibility(View.GONE);
	}

	private void showLightResults() {
		// The detail card is filled here only if it is still hidden, for example when the intent
		// JSON could not be shown in onCreate.
		if (mCacheDetailCard.getVisibility() == View.GONE) {
			Location lastLocation = LocationProvider.getInstance().getLastLocation();
			MyLocation location;
			if (lastLocation != null) {
				location = new MyLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
			} else {
				location = new MyLocation(0d, 0d);
			}
			
			mCacheDetailView.fill(mSearchResult, location);
			mCacheDetailCard.setVisibility(View.VISIBLE);
		}

		mFullResultContainer.setVisibility(View.GONE);
		mLightResultCard.setVisibility(View.VISIBLE);
	}

    @SuppressLint("SetJavaScriptEnabled")
	@Subscribe
    public void searchCompleted(SearchFullResultEvent searchFullResultEvent) {
    	// The progress bar is hidden for every outcome, before the result code is checked.
    	hideProgressBar();

    	switch (searchFullResultEvent.result)
    	{
	    	case -1:
	    		setResult(RESULT_FIRST_USER); // finish this Activity
	    		finish();
	    		break;
	    	case 0:


	    		if(searchFullResultEvent.searchResult!= null) {
	    			mSearchResult = searchFullResultEvent.searchResult;

	    			// Quota trace: if the stored reset time has passed, getInMinutes() is 60 and
	    			// getCacheLimit() is 10, the reset time becomes now + 3,600,000 ms and the
	    			// stored remaining count becomes 9; before the reset time the stored count
	    			// just drops by one.
	    			if (bForceFull) {
						long timetonextreset = Preferences.getPreferenceLong(this, "timemsnlr");
						int fullRemaining = Preferences.getPreferenceInt(this, "fcrunlr");
						long now = System.currentTimeMillis();

						if(now > timetonextreset) {
							timetonextreset = now + (mSearchResult.getInMinutes()*60*1000L);
							fullRemaining = mSearchResult.getCacheLimit();
							Preferences.setPreference(this, "timemsnlr",timetonextreset);
						}
						fullRemaining--;
						Preferences.setPreference(this, "fcrunlr", fullRemaining);

						// A forced full result skips both cards and is saved right away.
						saveCacheInMainListNowAndFinish();

	    			} else if (mSearchResult.get_isLite()){
	    				// light cache
	    				mLightResultCard.fill(mSearchResult.getCacheLimit(), mSearchResult.getInMinutes());

	    				// The light card is filled from the result's cache limit and minutes
	    				// before it is made visible.
	    				showLightResults();
	    			} else {
	    				// show the description here
	    				CacheDescriptionFragment frag = new CacheDescriptionFragment();
	    				frag.setCacheAndDescription(mSearchResult, mSearchResult.getDescription(), mSearchResult.getHint());
						frag.setShouldShowActionExternalBrowser(false);
						replaceFullFragment(frag);

	    				showFullResults();
	    			}

	    			break;
	    		}
	    		// no search result: treat as not found
	    	default:
				// Reached for any other result code, and whenever the event carries no search
				// result.
				showNotFoundAndFinish();

    	}
    }

	@OnClick(R.id.addcache3_light_add_full)
	protected void addFullResult() {
		// Set before the task starts so that its event is handled as a forced full save.
		bForceFull = true;

		SearchFullTask task = new SearchFullTask(mCode, true);
		task.execute();		
	}
    
	@OnClick({R.id.searchresult_addtolist, R.id.addcache3_light_add_basic})
	protected void saveCacheInMainListNowAndFinish() {
        saveAndFinish();
	}

	/**
	 * Adds or updates the cache in the model, then opens StoredCachesActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing StoredCachesActivity
	 * in the task, this one included; finish is not called here.
	 */
	private void saveAndFinish() {
		Model.getModel().add_or_update_cache_with_searchresult(mSearchResult);

        Intent resultIntent = new Intent(this, StoredCachesActivity.class);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // Adds the FLAG_ACTIVITY_CLEAR_TOP flag
                                    
        startActivity(resultIntent);
    }

	private void showUpgradeDialog() {
        AlertDialog ad = new AlertDialog.Builder(this)
            .setTitle( R.string.cache_limit_reached )
            .setMessage( R.string.cache_limit_reached_message )
            .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            })
            .setPositiveButton( R.string.replace, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

            		Model.getModel().delete_cache( (Cache) Model.getModel().get_cachelist().get(0));
            		saveAndFinish();

                }
            }).create();

        ad.show();
	}

	private void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	private void showNotFoundAndFinish()
	{
				// setCancelable(false) means back presses and outside touches do not dismiss it,
				// so the user must press OK, which closes the activity.
				AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle( R.string.AD_notfound_alert_title )
					.setMessage( R.string.AD_notfound_alert_text )
					.setCancelable(false)
					.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					}).create();

				ad.show();
	}
}
