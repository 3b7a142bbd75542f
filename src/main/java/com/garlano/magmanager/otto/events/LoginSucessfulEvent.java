package com.garlano.magmanager.otto.events;

/** Otto event published each time an user logs in his account */
public class LoginSucessfulEvent {
	/**
	 * Carries no data; the event type alone signals the login.
	 */
	public LoginSucessfulEvent() {
		
	}
}
