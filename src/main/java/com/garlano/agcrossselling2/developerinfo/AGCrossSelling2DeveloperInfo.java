/*
 * Builds the developer settings map sent along by the cross-selling SDK. It holds a single entry:
 * the integer SDK version, as a decimal string, under ATTR_SDK_VERSION.
 */
package com.garlano.agcrossselling2.developerinfo;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;

import java.util.AbstractMap;
import java.util.HashMap;

public class AGCrossSelling2DeveloperInfo {

    public AbstractMap<String, Object> getDeveloperSettings() {
        AbstractMap<String, Object> developerInfo = new HashMap<>();
        // Concatenating with "" turns the number into its decimal text.
        String sdkVersion = getSdkVersion() + "";
        if (sdkVersion != null) {
            developerInfo.put(AGCrossSelling2Keys.ATTR_SDK_VERSION, sdkVersion);
        }
        return developerInfo;
    }

    private Number getSdkVersion() {
        return AGCrossSelling2.AGCS2_VERSION_INT;
    }
}
