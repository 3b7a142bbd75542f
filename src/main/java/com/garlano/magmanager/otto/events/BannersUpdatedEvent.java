/*
 * Carries a BannersConfig to event subscribers; the reference is kept exactly as the publisher
 * passed it.
 */
package com.garlano.magmanager.otto.events;

import com.garlano.magmanager.model.BannersConfig;

public class BannersUpdatedEvent {
	private BannersConfig bannersConfig = null;
	
	public BannersUpdatedEvent(BannersConfig config) {
		bannersConfig = config;
	}
	
	public BannersConfig getBannersConfig() {
		return bannersConfig;
	}
}
