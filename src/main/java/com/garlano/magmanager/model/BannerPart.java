package com.garlano.magmanager.model;

import android.util.Log;

import org.json.JSONObject;

public class BannerPart {
	
	private String actionURL;
	private String imageURL;
	
	/**
	 * optString gives empty strings for missing keys, never null. An empty image URL is skipped
	 * when the part is loaded.
	 */
	public BannerPart( JSONObject bannerPartJSONObject ) {
		super();
		
		actionURL = bannerPartJSONObject.optString("url");
		imageURL = bannerPartJSONObject.optString("image");
		Log.d("BannerPicUrl", imageURL);
	}
	
	/**
	 * URL opened when the user taps this banner part
	 * @return String representation of the action URL (navigation link)
	 */
	public String getActionURL() {
		return actionURL;
	}
	
	/**
	 * Image location for this banner part
	 * @return String representation of the image URL
	 */
	public String getImageURL() {
		return imageURL;
	}
	
}
