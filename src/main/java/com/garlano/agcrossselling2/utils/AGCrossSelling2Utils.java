package com.garlano.agcrossselling2.utils;

public class AGCrossSelling2Utils {

    public static final String AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME = "com.garlano.agcrossselling2.ORIENTATION_CHANGED";
}
