/*
 * Shows cache search results as a list: a header row with the search term, one row per result, and
 * a last row that either offers more results or shows progress. Results, search settings and the
 * searching and all-found flags live in a fragment added under the tag "data", so a recreated
 * activity finds them again. A search starts on its own only when that fragment is first created.
 * Each page is fetched by a SearchTask starting at offset, and its outcome arrives as a bus event
 * that appends rows, ends paging or shows an error. A filter change clears the list and restarts
 * paging from zero, and both the map button and a tap on a result row open the details screen.
 */
package com.elviza.view.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elviza.view.R;
import com.elviza.view.event.SearchFilterResultEvent;
import com.elviza.view.event.SearchResultEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.BusProvider;
import com.elviza.view.view.customview.CacheDetailView;
import com.elviza.view.view.fragment.AddCache2DataFragment;
import com.elviza.view.view.fragment.SearchFilterFragment;
import com.elviza.view.view.task.SearchTask;
import com.elviza.view.view.util.InsetItemDecoration;
import com.melnykov.fab.FloatingActionButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.EventListener;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.Locale;

public class AddCache2ResultsActivity extends ActionBarActivity {
	/**
	 * Request code for the map screen; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_MAP = 1;

	@InjectView(R.id.my_recycler_view)
	RecyclerView mRecyclerView;

	@InjectView(R.id.fab_map)
	FloatingActionButton mFAB;

	/**
	 * The user name of the fragment's service, looked up in onCreate before the first page is
	 * requested.
	 */
	private String username = "";

	/**
	 * Number of results already fetched, passed to SearchTask as the paging start. Each non-empty
	 * page advances it, a filter change resets it to 0, and after recreation it is rebuilt from
	 * the list size.
	 */
	private int offset = 0;

	// data for results
	private AddCache2DataFragment dataFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addcache2);

		// Must run before the views are used below, since it fills mRecyclerView and mFAB.
		ButterKnife.inject(this);

		// Registered until onDestroy, so a result that arrives while the screen is paused is still
		// shown and the searching flag is cleared.
		BusProvider.getInstance().register(this);

		// layout manager
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// adapter for list content
		mRecyclerView.setAdapter(new CachesAdapter());

		// add dividers
		mRecyclerView.addItemDecoration(new InsetItemDecoration(this, true));

		// default item animations
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Hidden until a page with results arrives, and hidden again when a filter change empties
		// the list.
		mFAB.setVisibility(View.GONE);
		mFAB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hand the current results over to the map activity
				Model.getModel().set_curSearchResults(dataFragment.getSearchResults());
				// The map screen gets the results through the shared model set just above, and
				// onActivityResult expects the chosen result's index back as serialnr.
				Intent i = new Intent(AddCache2ResultsActivity.this, SearchResultMapActivity.class);
				startActivityForResult(i, REQUEST_CODE_MAP);
			}
		});

		// restore state
		FragmentManager fm = getSupportFragmentManager();

		// Found again after recreation, because the fragment manager restores fragments added
		// under a tag; null on a fresh start.
		dataFragment = (AddCache2DataFragment) fm.findFragmentByTag("data");

		if (dataFragment == null) {
			dataFragment = new AddCache2DataFragment();
			dataFragment.setService(this.getIntent().getStringExtra("service"));

			String center = this.getIntent().getStringExtra("center");
			if (center != null) {
				dataFragment.setSearchTerm(center);
			}

			// From here on the fragment is used through this reference; the commit registers it
			// under the tag so a recreated activity can find it.
			fm.beginTransaction().add(dataFragment, "data").commit();

			this.username = Model.getModel().get_username_for_service(dataFragment.getService());
			this.loadNextBatchOfCaches();
		} else {
			// On a restored activity, paging resumes after the results already held: 30 kept
			// results make the next page start at 30.
			offset = dataFragment.getSearchResults().size();
		}

		String service = dataFragment.getService();
		// Runs on both branches, so a restored activity also has the user name for pages requested
		// through the search-more button.
		this.username = Model.getModel().get_username_for_service(service);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_MAP && resultCode == RESULT_OK) {
			// Index of the result picked on the map, looked up in the same list that was handed to
			// the map.
			int i = data.getIntExtra("serialnr", -1);

			SearchResult searchResult = dataFragment.getSearchResults().get(i);

			Intent intent = new Intent(this, AddCache3DetailsActivity.class);
			intent.putExtra("service", dataFragment.getService());
			intent.putExtra("code", searchResult.get_gcCode());
			intent.putExtra("isLite", searchResult.get_isLite());
			intent.putExtra("resultJSON", searchResult.getJSON());

			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_results, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only a geocaching.com search with a Basic membership swaps the filter action for opening
		// the nearest-caches page in a browser.
		boolean gcdotcomWithBasicMembership = dataFragment != null && "geocaching.com".equals(dataFragment.getService())
				&& "Basic".equals(Model.getModel().get_membertype_for_service("geocaching.com"));

		menu.findItem(R.id.action_browser).setVisible(gcdotcomWithBasicMembership);
		menu.findItem(R.id.action_filter).setVisible(!gcdotcomWithBasicMembership);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		switch (id) {
			case R.id.action_filter:
				this.showFilterDialog();
				break;
			case R.id.action_browser:
				MyLocation resolvedCenter = dataFragment.getResolvedCenter();
				// Locale.US keeps the decimal separator a dot in the query, whatever the device
				// language: latitude 52.5 becomes lat=52.500000.
				String url = String.format(Locale.US,
						"http://www.geocaching.com/seek/nearest.aspx?lat=%.6f&lng=%.6f&dist=200",
						resolvedCenter.latitude, resolvedCenter.longitude);

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	// -------------------------------------------------------------------------------------------
	// internal helper
	// -------------------------------------------------------------------------------------------

	private void loadNextBatchOfCaches() {
		// Guard so only one SearchTask runs at a time; the flag is kept in the data fragment along
		// with the results.
		if (!dataFragment.isSearching()) {
			// update progress indicator "searching..."
			mRecyclerView.getAdapter().notifyItemChanged(mRecyclerView.getAdapter().getItemCount() - 1);

			dataFragment.setSearching(true);
			// Each request starts at offset, so pages follow on from each other; the outcome is
			// handled when a SearchResultEvent reaches searchResult.
			new SearchTask(dataFragment.getResolvedCenter(), dataFragment.getSearchTerm(), dataFragment.getService(),
					username, offset).execute();
		}
	}

	private void showFilterDialog() {
		SearchFilterFragment.newInstance(dataFragment.getService()).show(getSupportFragmentManager(), "Filter");
	}

	// -------------------------------------------------------------------------------------------
	// Events Otto
	// -------------------------------------------------------------------------------------------
	// Otto search results
	@Subscribe
	public void searchResult(SearchResultEvent searchResultEvent) {
		// remove progress indicator "searching..."
		mRecyclerView.getAdapter().notifyItemChanged(mRecyclerView.getAdapter().getItemCount() - 1);

		// Cleared before any branch below, so the search-more row can start another search unless
		// all results are found or the screen closes.
		dataFragment.setSearching(false);

		// -1 closes the screen with RESULT_FIRST_USER, and 0 is success. Any other negative code
		// shows the communication dialog, and 2 shows the geocoding dialog, which closes the
		// screen on OK. Other positive codes only clear the flag.
		int result = searchResultEvent.result;
		if (result == -1) {
			setResult(RESULT_FIRST_USER);
			finish();
		} else if (result == 0) {
			// successful search
			LinkedList<SearchResult> newSearchResults = searchResultEvent.searchResults;

			// A null or empty page means there is nothing more to fetch, which ends paging in the
			// else branch.
			if (newSearchResults != null && newSearchResults.size() > 0) {
				int oldNrOfResults = dataFragment.getSearchResults().size();

				// add search results to adapter
				dataFragment.addSearchResults(newSearchResults);
				dataFragment.setResolvedCenter(searchResultEvent.resolvedLocation);

				offset += newSearchResults.size();

				// call adapter
				mRecyclerView.getAdapter().notifyItemRangeInserted(oldNrOfResults + 1, newSearchResults.size());

				// display map FAB
				mFAB.setVisibility(View.VISIBLE);
			} else {
				// A full refresh makes the search-more row rebind and hide its button until a
				// filter change clears the flag.
				dataFragment.setAllResultsFound(true);
				mRecyclerView.getAdapter().notifyDataSetChanged();

				showNoMoreResultsSnackbar();
			}

		} else if (result < 0) {
			// communication failed
			showDialogCommunicationError();
		} else if (result == 2) {
			// geocoding failed
			showDialogGeocodingFailingAndFinishOnOk();
		}
	}

	private void showNoMoreResultsSnackbar() {
		SnackbarManager.show(
				Snackbar.with(this).text(getString(R.string.no_more_search_results)).type(SnackbarType.MULTI_LINE)
						.eventListener(new EventListener() {
							@Override
							public void onShow(Snackbar snackbar) {
								// Lifts the map button by the snackbar's height while the snackbar
								// is shown; onDismiss moves it back by the same amount.
								mFAB.animate().translationYBy(-snackbar.getHeight());
							}

							@Override
							public void onShowByReplace(Snackbar snackbar) {
							}

							@Override
							public void onShown(Snackbar snackbar) {
							}

							@Override
							public void onDismiss(Snackbar snackbar) {
								mFAB.animate().translationYBy(snackbar.getHeight());
							}

							@Override
							public void onDismissByReplace(Snackbar snackbar) {
							}

							@Override
							public void onDismissed(Snackbar snackbar) {
							}
						}));

	}

	@Subscribe
	public void filterChanged(SearchFilterResultEvent searchFilterResultEvent) {
		// The size is taken before clearing so the removal below covers every old row: 30 results
		// remove rows 1 to 30, leaving the header and the search-more row.
		int oldNrOfSearchResults = this.dataFragment.getSearchResults().size();
		this.dataFragment.clearSearchResults();
		this.dataFragment.setAllResultsFound(false);
		this.mFAB.setVisibility(View.GONE);
		this.offset = 0;
		this.mRecyclerView.getAdapter().notifyItemRangeRemoved(1, oldNrOfSearchResults);

		// Requests the first page of the changed search again from offset 0.
		this.loadNextBatchOfCaches();
	}

	// -------------------------------------------------------------------------------------------
	// internal helper - dialogs
	// -------------------------------------------------------------------------------------------

	private void showDialogCommunicationError() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.AL_communication_alert_title)
				.setMessage(R.string.AL_communication_alert_text).setCancelable(false)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only closes the dialog; the screen stays open so the search-more row can
						// be used again.
						dialog.cancel();
					}
				}).create();

		ad.show();
	}

	private void showDialogGeocodingFailingAndFinishOnOk() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.AL_geocoding_alert_title)
				.setMessage(R.string.AL_geocoding_alert_text).setCancelable(false)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Confirming a geocoding failure also closes the screen.
						finish();
					}
				}).create();

		ad.show();
	}

	// -------------------------------------------------------------------------------------------
	// RecyclerView adapter for AddCache2ResultsActivity
	// -------------------------------------------------------------------------------------------

	// first row is the center, then the search results, last row is "searchmore"
	private enum TYPE {
		/**
		 * Kinds of row, chosen by position in getType.
		 */
		CENTER, SEARCH_RESULT, SHOW_MORE
	}

	public class CachesAdapter extends RecyclerView.Adapter<MyHolder> {
		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// viewType is the layout resource id returned by getItemViewType, so it can be
			// inflated directly.
			View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

			return new MyHolder(v);
		}

		@Override
		public void onBindViewHolder(MyHolder viewHolder, int position) {
			switch (getType(position)) {
				case CENTER:
					TextView tv = (TextView) viewHolder.itemView.findViewById(R.id.list_header_text);
					tv.setText(dataFragment.getSearchTerm());
					break;
				case SHOW_MORE:
					final ProgressBar pb = (ProgressBar) viewHolder.itemView
							.findViewById(R.id.searchmore_progress_indicator);
					final Button searchMoreButton = (Button) viewHolder.itemView.findViewById(R.id.searchmore_txt);

					// The progress bar shows while searching, and the button only when idle and
					// more results may exist.
					pb.setVisibility(dataFragment.isSearching() ? View.VISIBLE : View.GONE);
					searchMoreButton.setVisibility(
							dataFragment.isSearching() || dataFragment.isAllResultsFound() ? View.GONE : View.VISIBLE);

					searchMoreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// launch search only if not currently searching
							if (!dataFragment.isSearching()) {
								loadNextBatchOfCaches();
							}
						}
					});

					break;
				default:
					// Search result
					Cache cache = dataFragment.getSearchResults().get(position - 1);
					viewHolder.bindCache(cache);
					break;
			}
		}

		@Override
		public int getItemCount() {
			// 1 + nr of caches + 1
			return dataFragment.getSearchResults().size() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int result;
			switch (getType(position)) {
				case CENTER:
					result = R.layout.util_list_header;
					break;
				case SHOW_MORE:
					result = R.layout.listitem_searchmore;
					break;
				default:
					result = R.layout.listitem_searchresult;
					break;
			}

			return result;
		}

		public TYPE getType(int position) {
			// With no results the count is 2, so position 0 is the header and position 1 is the
			// search-more row.
			return position == 0 ? TYPE.CENTER : position == getItemCount() - 1 ? TYPE.SHOW_MORE : TYPE.SEARCH_RESULT;
		}
	}

	private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final CacheDetailView mCacheDetailView;

		private Cache mCache;

		public MyHolder(View itemView) {
			super(itemView);
			this.mCacheDetailView = (CacheDetailView) itemView.findViewById(R.id.detail);

			// Only result rows open a cache; the header and "search more" rows have no detail view.
			if (mCacheDetailView != null) {
				itemView.setOnClickListener(this);
			}
		}

		public void bindCache(Cache cache) {
			mCache = cache;
			// Takes the resolved center from the fragment, which each successful page updates.
			mCacheDetailView.fill(mCache, AddCache2ResultsActivity.this.dataFragment.getResolvedCenter());
		}

		@Override
		public void onClick(View v) {
			// Opens the details screen with the same extras as the map path in onActivityResult.
			// The cast relies on every listed item being a SearchResult.
			Intent intent = new Intent(AddCache2ResultsActivity.this, AddCache3DetailsActivity.class);
			intent.putExtra("service", AddCache2ResultsActivity.this.dataFragment.getService());
			intent.putExtra("code", mCache.get_gcCode());
			intent.putExtra("isLite", mCache.get_isLite());
			intent.putExtra("resultJSON", ((SearchResult) mCache).getJSON());
			startActivity(intent);
		}
	}
	

}
