package com.garlano.agcrossselling2.utils;

/**
 * Names of the attributes the SDK sends.
 */
public class AGCrossSelling2Keys {

    public static final String ATTR_SDK_VERSION = "sdk_version";
}
