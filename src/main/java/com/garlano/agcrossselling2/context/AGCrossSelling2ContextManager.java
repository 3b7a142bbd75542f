package com.garlano.agcrossselling2.context;

import android.content.Context;

/**
 * Holds the application context that the SDK's thread works with.
 */
public class AGCrossSelling2ContextManager {

    private static final AGCrossSelling2ContextManager singletonObject = new AGCrossSelling2ContextManager();

    private volatile Context context;

    public static AGCrossSelling2ContextManager getSingletonObject() {
        return singletonObject;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getCurrentContext() {
        return context;
    }
}
