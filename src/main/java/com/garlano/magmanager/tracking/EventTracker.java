/*
 * Sends Flurry analytics events for issue actions and subscription purchases, each carrying the
 * item's title and identifier. Every tracking method logs only when FLURRY_API_KEY is non-null, so
 * with no key configured nothing is sent. One shared instance comes from getSingleton.
 */
package com.garlano.magmanager.tracking;

import com.garlano.magmanager.model.Issue;
import com.garlano.magmanager.model.Subscription;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    private static final String EVENT_BUY_KEY = "Issue/Buy";
    private static final String EVENT_READ_KEY = "Issue/Read";
    private static final String EVENT_PREVIEW_KEY = "Issue/Preview";
    private static final String EVENT_DOWNLOAD_KEY = "Issue/Download";
    private static final String EVENT_DELETE_KEY = "Issue/Delete";
    private static final String EVENT_SUBSCRIPTION_BUY_KEY = "Subscription/Buy";

    private static EventTracker singletonObject = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized EventTracker getSingleton() {
        if (EventTracker.singletonObject == null) {
            EventTracker.singletonObject = new EventTracker();
        }

        return EventTracker.singletonObject;
    }

    public void trackIssueBought(Issue issue) {
        if (TargetSettingsUtils.AGCS_SENDER_ID != null) {
        }
        // The Flurry call depends only on the key, regardless of the sender-id check above.
        if (TargetSettingsUtils.FLURRY_API_KEY != null) {

            FlurryAgent.logEvent(EVENT_BUY_KEY, getLogParametersFromIssue(issue));
        }
    }

    public void trackIssueRead(Issue issue) {
        if (TargetSettingsUtils.FLURRY_API_KEY != null) {
            FlurryAgent.logEvent(EVENT_READ_KEY, getLogParametersFromIssue(issue));
        }
    }

    public void trackIssuePreview(Issue issue) {
        if (TargetSettingsUtils.FLURRY_API_KEY != null) {
            FlurryAgent.logEvent(EVENT_PREVIEW_KEY, getLogParametersFromIssue(issue));
        }
    }

    public void trackIssueDownload(Issue issue) {
        if (TargetSettingsUtils.FLURRY_API_KEY != null) {
            FlurryAgent.logEvent(EVENT_DOWNLOAD_KEY, getLogParametersFromIssue(issue));
        }
    }

    public void trackIssueDelete(Issue issue) {
        if (TargetSettingsUtils.FLURRY_API_KEY != null) {
            FlurryAgent.logEvent(EVENT_DELETE_KEY, getLogParametersFromIssue(issue));
        }
    }

    // log parameters

    private HashMap<String, String> getLogParametersFromIssue(final Issue i) {
        // A fresh map is built for every event, so the parameters are never shared between calls.
        HashMap<String, String> issueParameters = new HashMap<String, String>();
        issueParameters.put("title", i.getTitle());
        // Concatenating with "" turns the id into text, so an id of 42 is sent as "42". The issue
        // must be non-null, since its getters are called directly.
        issueParameters.put("identifier", i.getId() + "");
        return issueParameters;
    }

    public void trackSubscriptionBought(Subscription subscriptionBought) {
        if (TargetSettingsUtils.AGCS_SENDER_ID != null) {

        }
        if (TargetSettingsUtils.FLURRY_API_KEY != null) {
            FlurryAgent.logEvent(EVENT_SUBSCRIPTION_BUY_KEY, getLogParametersFromSubscription(subscriptionBought));
        }
    }

    private Map<String, String> getLogParametersFromSubscription(Subscription subscriptionBought) {
        // Uses the same "title" and "identifier" keys as issue events.
        HashMap<String, String> issueParameters = new HashMap<String, String>();
        issueParameters.put("title", subscriptionBought.getTitle());
        issueParameters.put("identifier", subscriptionBought.getId() + "");
        return issueParameters;
    }
}
