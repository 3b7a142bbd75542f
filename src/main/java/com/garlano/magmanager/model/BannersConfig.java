package com.garlano.magmanager.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built from the banners JSON. The three lists are never null, only possibly empty, so the exist
 * checks are safe to call on any instance.
 */
public class BannersConfig {
	
	private List<Banner> leftBanners;
	private List<Banner> rightBanners;
	private List<Banner> bottomBanners;

	private long timeBetweenChanges; //milis
	
	private String bannerType = null;
	private String leftBannerString = null;
	private String rightBannerString = null;
	private String bottomBannerString = null;
	
	
	private final String TAG = "BannersConfig";
	
	public BannersConfig( JSONObject bannersJSONObject ) {
		super();
		
		leftBanners = new ArrayList<Banner>();
		rightBanners = new ArrayList<Banner>();
		bottomBanners = new ArrayList<Banner>();
		
		// -1 means no rotation. It stays -1 for the "full" type, for unknown types and for a null
		// object.
		timeBetweenChanges = -1;
		
		if ( bannersJSONObject != null ) {
			
			// optString returns "" when the key is missing, so equals() is safe. An unknown type
			// leaves every list empty.
			bannerType = bannersJSONObject.optString("banners_type");
			if( bannerType.equals("full") ) {
				
				// BANNER TYPE FULL: FULL VERSION
				Log.i(TAG, "bannerTypeFull");
				
				leftBannerString = bannersJSONObject.optString("left", null);
				rightBannerString = bannersJSONObject.optString("right", null);
				bottomBannerString = bannersJSONObject.optString("bottom", null);
				
				if(		(leftBannerString != null) 	||
						(rightBannerString != null) ||
						(bottomBannerString != null)
					) {
					
					// In full mode, each position gets at most one banner, built from the whole
					// object. A missing key or the text "null" marks a side as absent.
					if ( (leftBannerString != null) && !leftBannerString.equals("null") ) {
						leftBanners.add( new Banner( bannersJSONObject, "string", bannerType, BannerPosition.Left ) );
					}
					
					if (  (rightBannerString != null) && !rightBannerString.equals("null") ) {
						rightBanners.add( new Banner( bannersJSONObject,  "string", bannerType, BannerPosition.Right ) );
					}
					
					if (  (bottomBannerString != null) && !bottomBannerString.equals("null") ) {
						bottomBanners.add( new Banner( bannersJSONObject, "string", bannerType, BannerPosition.Bottom ) );
					}
				}	
			} // BANNER TYPE DIVIDED: CUSTOM DIVISION
			else if( bannerType.equals("divided") ) {
				// Divided mode reads arrays per side plus "time" in seconds. For example, 2.5
				// becomes 2500 ms. A missing time gives NaN, which casts to 0, so no rotation is
				// scheduled.
				Log.i(TAG, "bannerTypeDivided");
				
				//LEFT
				JSONArray leftJSONArray = bannersJSONObject.optJSONArray("left");
				if( leftJSONArray != null) {
					for( int i = 0; i < leftJSONArray.length(); i++ ) {
						// Only object elements make banners; JSON nulls and other values are skipped.
						if( leftJSONArray.optJSONObject(i) != null ) {
							leftBanners.add( new Banner(leftJSONArray.optJSONObject(i), "array", bannerType, BannerPosition.Left) );
						}
					}
				}
				
				//RIGHT
				JSONArray rightJSONArray = bannersJSONObject.optJSONArray("right");
				if( rightJSONArray != null) {
					for( int i = 0; i < rightJSONArray.length(); i++ ) {
						if( rightJSONArray.optJSONObject(i) != null ) {
							rightBanners.add( new Banner(rightJSONArray.optJSONObject(i), "array",  bannerType, BannerPosition.Right) );
						}
					}
				}
				
				//BOTTOM
				JSONArray bottomJSONArray = bannersJSONObject.optJSONArray("bottom");
				if( bottomJSONArray != null ) {
					for( int i = 0; i < bottomJSONArray.length(); i++ ) {
						if( bottomJSONArray.optJSONObject(i) != null ){
							bottomBanners.add( new Banner(bottomJSONArray.optJSONObject(i),  "array", bannerType, BannerPosition.Bottom)  );
						}
					}
				}
				
				//TIME BETWEEN CHANGES (seconds in the JSON)
				timeBetweenChanges = (long)((float)(bannersJSONObject.optDouble("time")) * 1000f); 
			}
		}
	}

	/**
	 * Obtains the banners that should be shown on the left side of the magazine. If no banners exist, an empty list is returned.
	 * @return List of Banner object that should be shown on the left side
	 */
	public List<Banner> getLeftBanners() {
		return leftBanners;
	}


	/**
	 * Obtains the banners that should be shown on the right side of the magazine. If no banners exist, an empty list is returned.
	 * @return List of Banner object that should be shown on the right side
	 */
	public List<Banner> getRightBanners() {
		return rightBanners;
	}

	/**
	 * Obtains the banners that should be shown on the bottom side of the magazine. If no banners exist, an empty list is returned.
	 * @return List of Banner object that should be shown on the bottom side
	 */
	public List<Banner> getBottomBanners() {
		return bottomBanners;
	}



	/**
	 * Obtains the time between changes of banners.
	 * If -1, this kind of options is not set (there are no multiple banners) 
	 * @return -1 or time in milliseconds of how much time between changes
	 */
	public long getTimeBetweenChanges() {
		return timeBetweenChanges;
	}
	
	
	/**
	 * Tells if there exist any kind of banners in the left, right or bottom position
	 * @return Flag indicating if there are any banners in the left, right or bottom position.
	 */
	public boolean bannersExist(){
		// True if at least one of the three lists is non-empty.
		return ( (leftBanners.size() > 0) || (rightBanners.size() > 0) || (bottomBanners.size() > 0) );
	}
	
	/**
	 * Tells if there is any banners in the left position
	 * @return Flag indicating if there are any banners in the left position
	 */
	public boolean leftBannersExist(){
		Log.d("", "leftBannersSize" + leftBanners.size());
		return leftBanners.size() > 0;		
	}
	
	/**
	 * Tells if there is any banners in the right position.
	 * @return Flag indicating if there  is at least one banner in the right position
	 */
	public boolean rightBannersExist(){
		Log.d("", "rightBannersSize" + rightBanners.size());
		return rightBanners.size() > 0;
	}
	
	/**
	 * Tells if there is any banners in the bottom position
	 * @return Flag indicating if there is any banner in the bottom position
	 */
	public boolean bottomBannersExist(){
		Log.d("", "bottomBannersSize" + bottomBanners.size());
		return bottomBanners.size() > 0;
	}
	
}
