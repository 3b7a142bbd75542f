/*
 * Extends a store component with one link read from the "url" key of the same JSON object; a
 * missing key gives an empty string.
 */
package com.garlano.magmanager.model;

import org.json.JSONObject;

public class ExternalLink extends StoreComponent {

	private static final String STORECOMPONENT_URL_KEY = "url";
	private String url;
	
	public ExternalLink(JSONObject jsonStoreComponent) {
		super(jsonStoreComponent);
		
		url = jsonStoreComponent.optString(STORECOMPONENT_URL_KEY);
	}

	public String getUrl() {
		return url;
	}
	
}
