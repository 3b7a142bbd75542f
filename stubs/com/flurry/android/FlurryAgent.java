/*
 * Only logs here; the real SDK reports to Flurry's service.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, whose service is not to be had here: its start with the
 * app's API key and each event, with its parameters, are written to the log under the tag
 * "FlurryAgent".
 */
public final class FlurryAgent {

    public static void init(Context context, String apiKey) {
        Log.i("FlurryAgent", "Started with API key " + apiKey);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", eventId + " " + parameters);
    }

    private FlurryAgent() {
    }
}
