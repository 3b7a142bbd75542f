package com.garlano.magmanager.otto.events;

/** Otto event published each time the user should be taken to a specific URL */
public class UserWansToOpenUrlEvent {
	private String url;
	
	/**
	 * The URL is stored as given; nothing validates it here.
	 */
	public UserWansToOpenUrlEvent(String url) {
		super();
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
}
