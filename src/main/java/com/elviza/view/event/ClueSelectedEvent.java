package com.elviza.view.event;

import com.elviza.view.model.Clue;

/**
 * Posted when a clue is chosen from the clue list.
 */
public class ClueSelectedEvent {

	public final Clue clue;
	public final int position;

	public ClueSelectedEvent(Clue clue, int position) {
		this.clue = clue;
		this.position = position;
	}
}
