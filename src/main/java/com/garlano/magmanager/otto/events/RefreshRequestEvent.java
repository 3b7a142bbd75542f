package com.garlano.magmanager.otto.events;

/** Otto event published each time a refresh is requested */
public class RefreshRequestEvent {
	/**
	 * Carries no data; the event type alone carries the request.
	 */
	public RefreshRequestEvent() {
		
	}
}
