package com.garlano.magmanager.issuetrack;

import android.content.Context;

import com.garlano.magmanager.util.TargetSettingsUtils;

import org.json.JSONArray;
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
    public void eventsMergePerIssueAndPageAreSavedLoadedAndPostedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IssuesEventsManager manager = IssuesEventsManager.sharedInstance();
        IssuesEventsManager.addIssueEvent(new IssueEvent(12, 3, 5.0f));
        IssuesEventsManager.addIssueEvent(new IssueEvent(12, 3, 2.5f));
        IssuesEventsManager.addIssueEvent(new IssueEvent(12, 4, 1.0f));
        manager.saveIssues(context);
        manager.cleanIssuesManager();
        manager.loadIssues(context);

        StoreServer server = StoreServer.startWithSampleData();
        try {
            TargetSettingsUtils.useStoreServer(server.url());
            IssuesEventsManager.setDeviceID("tablet-1");
            IssuesEventsManager.sendIssuesEventsToServer();
            IssuesEventsManager.sendIssuesEventsToServer();
            assertEquals(2, server.getTrackingReceived().size());

            JSONObject first = new JSONObject(server.getTrackingReceived().get(0));
            assertEquals("tablet-1", first.getString("device"));
            JSONArray times = first.getJSONArray("issuesTimes");
            assertEquals(2, times.length());
            for (int i = 0; i < times.length(); i++) {
                JSONObject time = times.getJSONObject(i);
                assertEquals(12, time.getInt("issueID"));
                assertEquals(time.getInt("page") == 3 ? 7.5 : 1.0, time.getDouble("seconds"), 0.0);
            }
            assertEquals(0, new JSONObject(server.getTrackingReceived().get(1)).getJSONArray("issuesTimes").length());
        } finally {
            server.stop();
        }
    }
}
