/*
 * Checks the issue-tracking round trip. An event is saved to storage and reloaded from it; sending
 * twice to the local store server then posts the event once and an empty list the second time.
 */
package com.garlano.magmanager.issuetrack;

import android.content.Context;

import com.garlano.magmanager.util.TargetSettingsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IssuesEventsManagerTest {

    @Test
    public void savedEventsAreLoadedBackAndPostedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IssuesEventsManager manager = IssuesEventsManager.sharedInstance();
        IssuesEventsManager.addIssueEvent(new IssueEvent(12, 3, 5.0f));
        manager.saveIssues(context);
        // Clearing memory between save and load means the posted event can only have come from
        // storage.
        manager.cleanIssuesManager();
        manager.loadIssues(context);

        StoreServer server = StoreServer.startWithSampleData();
        try {
            TargetSettingsUtils.useStoreServer(server.url());
            IssuesEventsManager.sendIssuesEventsToServer();
            IssuesEventsManager.sendIssuesEventsToServer();
            // The float 5.0f appears as 5 in the JSON, and the server keeps request bodies in the
            // order received.
            assertEquals("[{\"issueID\":12,\"page\":3,\"seconds\":5}]",
                    new JSONObject(server.getTrackingReceived().get(0)).getJSONArray("issuesTimes").toString());
            // The second send posts an empty issuesTimes array, so a send clears the pending
            // events.
            assertEquals(0, new JSONObject(server.getTrackingReceived().get(1)).getJSONArray("issuesTimes").length());
        } finally {
            server.stop();
        }
    }
}
