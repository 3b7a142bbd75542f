/*
 * Chooses the billing implementation from the configured TargetSettingsUtils.IN_APP_SYSTEM value:
 * Samsung, Google or Amazon. NONE returns null without logging, and any other value logs an error
 * and also returns null, so callers must handle a null layer.
 */
package com.garlano.magmanager.purchases;

import android.util.Log;

import com.garlano.magmanager.util.TargetSettingsUtils;

public class InAppLayerImplFactory {
	
	private static final String TAG = "InAppLayerImplFactory";
	
	public static InAppLayer makeInAppLayer(){
		InAppLayer _implementor = null;
		
		if(TargetSettingsUtils.IN_APP_SYSTEM == InAppLayer.InAppSystem.SAMSUNG ) {
			_implementor = new InAppLayerSamsungImpl();
		} else if(TargetSettingsUtils.IN_APP_SYSTEM == InAppLayer.InAppSystem.GOOGLE) {
			_implementor = new InAppLayerGoogleImpl();
		} else if(TargetSettingsUtils.IN_APP_SYSTEM == InAppLayer.InAppSystem.AMAZON) {
			_implementor = new InAppLayerAmazonImpl();
		} else if(TargetSettingsUtils.IN_APP_SYSTEM != InAppLayer.InAppSystem.NONE){
			Log.e(TAG, "amazon abstract in app interface is not implemented yet!");
		}
		
		return _implementor;
	}
}
