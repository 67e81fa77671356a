/*
 * Holds the state of a cache search in a fragment with no view of its own: the results, the
 * resolved center, the search term, the service and two progress flags. The instance is kept
 * across configuration changes such as a rotation, so the search survives them, and callers reach
 * the state only through the accessors.
 */
package com.elviza.view.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;

import java.util.LinkedList;

public class AddCache2DataFragment extends Fragment {

	/**
	 * Final and only ever cleared or appended to, so a list obtained from getSearchResults stays
	 * the live list.
	 */
	private final LinkedList<SearchResult> searchResults = new LinkedList<>();
	private MyLocation resolvedCenter = null;
	private String searchTerm;
	private String service;
	private boolean isSearching;
	private boolean allResultsFound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so every field, when the activity is recreated for a
		// configuration change.
		setRetainInstance(true);
	}

	public LinkedList<SearchResult> getSearchResults() {
		return searchResults;
	}

	public MyLocation getResolvedCenter() {
		return resolvedCenter;
	}

	public void setResolvedCenter(MyLocation center) {
		resolvedCenter = center;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public void addSearchResults(LinkedList<SearchResult> addResults) {
		searchResults.addAll(addResults);
	}

	public void clearSearchResults() {
		searchResults.clear();
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public boolean isSearching() {
		return isSearching;
	}

	public void setSearching(boolean searching) {
		isSearching = searching;
	}

	public void setAllResultsFound(boolean allResultsFound) {
		this.allResultsFound = allResultsFound;
	}

	public boolean isAllResultsFound() {
		return allResultsFound;
	}
}
