package com.garlano.magmanager.model;

/** Otto event published each time the selected magazine changes */
public class MagazineChangedEvent {
	private String name;
	private boolean isRoot;
	public MagazineChangedEvent(String _name, boolean _isRoot) {
		name = _name;
		isRoot = _isRoot;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isRoot() {
		return isRoot;
	}
}
