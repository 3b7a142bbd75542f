package com.garlano.agcrossselling2.utils;

import android.util.Log;

public class AGCrossSelling2Logger {

    private static final String TAG = "AGCrossSelling2";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Exception", e);
    }
}
