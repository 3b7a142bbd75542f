package com.garlano.magmanager.otto.util;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus; events are posted and received on the main thread.
 */
public final class BusProvider {

	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
