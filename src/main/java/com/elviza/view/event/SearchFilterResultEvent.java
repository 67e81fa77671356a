package com.elviza.view.event;

import com.elviza.view.util.SearchFilter;

/**
 * Posted when the user applied a new search filter.
 */
public class SearchFilterResultEvent {

	public final SearchFilter searchFilter;

	public SearchFilterResultEvent(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}
}
