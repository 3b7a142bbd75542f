package com.garlano.magmanager.otto.events;

/** Otto event published each time the store back button is clicked */
public class StoreBackButtonClickedEvent {
	
	/**
	 * Carries no data; the event type alone signals the click.
	 */
	public StoreBackButtonClickedEvent() {
		super();
	}
}
