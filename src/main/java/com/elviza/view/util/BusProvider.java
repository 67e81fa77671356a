package com.elviza.view.util;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app; all posts happen on the main thread.
 */
public final class BusProvider {

	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
