package com.garlano.magmanager.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One category of the store, read from the store JSON; the default one stands for all issues.
 */
public class Category implements Serializable {

	private static final String CATEGORY_ID_KEY = "id";
	private static final String CATEGORY_NAME_KEY = "name";
	private static final String CATEGORY_DEFAULT_KEY = "default";

	private String identifier;
	private String name;
	private boolean isDefault;

	public Category(JSONObject jsonCategory) {
		identifier = jsonCategory.optString(CATEGORY_ID_KEY);
		name = jsonCategory.optString(CATEGORY_NAME_KEY);
		isDefault = jsonCategory.optBoolean(CATEGORY_DEFAULT_KEY);
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
