package com.garlano.magmanager.otto.events;

import com.garlano.magmanager.ui.color.StoreColorConfig;

/** Otto event published each time the store colors change */
public class StoreColorsChangedEvent {
	private StoreColorConfig colorConfig = null;
	
	/**
	 * The config is stored as given, not copied, so subscribers see later changes to it.
	 */
	public StoreColorsChangedEvent(StoreColorConfig colorConfig) {
		this.colorConfig = colorConfig;
	}
	
	public StoreColorConfig getColorConfig() {
		return colorConfig;
	}
}
