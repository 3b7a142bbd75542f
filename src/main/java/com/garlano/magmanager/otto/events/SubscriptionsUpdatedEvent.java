/*
 * Carries an updated subscription list to event subscribers. The list is stored without copying,
 * so later changes made through it are visible to every holder.
 */
package com.garlano.magmanager.otto.events;

import com.garlano.magmanager.model.Subscription;

import java.util.List;

public class SubscriptionsUpdatedEvent {
	private List<Subscription> subscriptions = null;
	
	public SubscriptionsUpdatedEvent(List<Subscription> subscriptions) {
		this.subscriptions = subscriptions;
	}
	
	public List<Subscription> getSubscriptions () {
		return subscriptions;
	}
}
