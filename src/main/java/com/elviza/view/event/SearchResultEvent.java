package com.elviza.view.event;

import java.util.LinkedList;

import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;

/**
 * Carries the answer to a search for caches around a centre.
 */
public class SearchResultEvent {

	public final Integer result;
	public final MyLocation resolvedLocation;
	public final LinkedList<SearchResult> searchResults;

	public SearchResultEvent(Integer result, MyLocation resolvedLocation, LinkedList<SearchResult> searchResults) {
		this.result = result;
		this.resolvedLocation = resolvedLocation;
		this.searchResults = searchResults;
	}
}
