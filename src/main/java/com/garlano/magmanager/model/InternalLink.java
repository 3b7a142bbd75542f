/*
 * Extends a store component with a magazine id and content credentials, each read once from the
 * JSON object in the constructor and exposed through getters.
 */
package com.garlano.magmanager.model;

import org.json.JSONObject;

public class InternalLink extends StoreComponent {

	private static final String STORECOMPONENT_URL_KEY = "url";
	private static final String STORECOMPONENT_CONT_USERNAME_KEY = "content_username";
	private static final String STORECOMPONENT_CONT_PASSWORD_KEY = "content_password";
	private int magazineId;
	private String contentUsername;
	private String contentPassword;
	
	
	public int getMagazineId() {
		return magazineId;
	}

	public String getContentUsername() {
		return contentUsername;
	}

	public String getContentPassword() {
		return contentPassword;
	}


	public InternalLink(JSONObject jsonStoreComponent) {
		super(jsonStoreComponent);
		
		// The url key is read as an int, so numeric text converts, and anything else or a missing
		// key gives 0.
		magazineId = jsonStoreComponent.optInt(STORECOMPONENT_URL_KEY);
		contentUsername = jsonStoreComponent.optString(STORECOMPONENT_CONT_USERNAME_KEY);
		contentPassword = jsonStoreComponent.optString(STORECOMPONENT_CONT_PASSWORD_KEY);
	}

}
