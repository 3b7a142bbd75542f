/*
 * Carries the Category that was selected to event subscribers, storing the reference exactly as it
 * was given.
 */
package com.garlano.magmanager.otto.events;

import com.garlano.magmanager.model.Category;

public class CategoryChangedEvent {
	
	private Category category = null;
	
	public Category getCategory() {
		return category;
	}
	
	public CategoryChangedEvent(Category category) {
		this.category = category;
	}
}
