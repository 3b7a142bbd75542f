package com.garlano.magmanager.otto.events;

/** Otto event published each time an user fails to log in his account */
public class LoginUnsucessfulEvent {
	/**
	 * Carries no data; the event type alone signals the failed login.
	 */
	public LoginUnsucessfulEvent() {

	}
}
