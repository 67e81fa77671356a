package com.elviza.view.event;

import com.elviza.view.model.SearchResult;

/**
 * Carries the answer to a request for one cache.
 */
public class SearchFullResultEvent {

	public final Integer result;
	public final SearchResult searchResult;

	public SearchFullResultEvent(Integer result, SearchResult searchResult) {
		this.result = result;
		this.searchResult = searchResult;
	}
}
