package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, whose service is not to be had here: each event is
 * written to the log with its parameters, under the tag "FlurryAgent".
 */
public final class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", eventId + " " + parameters);
    }

    private FlurryAgent() {
    }
}
