/*
 * Gathers reading times per issue page in a singleton map and merges repeats by issue-page key. It
 * saves and restores the map as Gson JSON in the "issue_track" preferences.
 * sendIssuesEventsToServer posts the map with the device id as JSON, on the calling thread, and
 * then empties the in-memory map. loadIssues replaces the in-memory map with the stored copy, and
 * clearIssues deletes only that stored copy.
 */
package com.garlano.magmanager.issuetrack;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlano.magmanager.util.TargetSettingsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuesEventsManager {
    private static IssuesEventsManager mSharedInstance;
    /**
     * Keyed by issueEventID, so there is at most one entry per issue and page.
     */
    private HashMap<String, IssueEvent> mIssueEvents;
    /**
     * Sent as "0" until setDeviceID supplies a real id.
     */
    private String mDeviceId = "0";

    private static final String PREFS_NAME = "issue_track";

    /**
     * For a key already present, only the seconds are added, for example 4.5 stored plus 2.0 gives
     * 6.5, and the passed object is dropped. A new key stores the passed object itself, so later
     * merges change that object.
     */
    public static void addIssueEvent(IssueEvent obj) {
        IssuesEventsManager manager = sharedInstance();
        if (manager.mIssueEvents.containsKey(obj.issueEventID())) {
            IssueEvent issue = manager.mIssueEvents.get(obj.issueEventID());
            issue.addSeconds(obj.seconds);
        } else {
            manager.mIssueEvents.put(obj.issueEventID(), obj);
        }
    }

    /**
     * Synchronized on the instance, which is the same lock sendIssuesEventsToServer holds while
     * reading the map.
     */
    public synchronized void cleanIssuesManager() {
        mIssueEvents.clear();
    }

    public static void sendIssuesEventsToServer() {
        // With no URL, nothing is sent and the map is left as it is.
        if (TargetSettingsUtils.TRACKING_ISSUES_URL != null) {

            IssuesEventsManager manager = IssuesEventsManager.sharedInstance();

            JSONObject jo = new JSONObject();
            JSONArray issuesTimes = new JSONArray();

            // The events are shared with the UI thread, which adds and saves them under this lock.
            synchronized (manager) {
                for (IssueEvent issue : manager.mIssueEvents.values()) {
                    // An event that fails to convert is skipped, and the rest are still sent.
                    try { issuesTimes.put(issue.toJSON()); } catch (JSONException e) {}
                }
            }
            try {
                jo.put("device", manager.mDeviceId);
                jo.put("issuesTimes", issuesTimes);
            }catch (JSONException e) {
                // If the payload cannot be built, the collected events are discarded without being
                // sent.
                manager.cleanIssuesManager();
                return;
            }

            // The request body has the form {"device": id, "issuesTimes": [events]}.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppostreq = new HttpPost(TargetSettingsUtils.TRACKING_ISSUES_URL);
            StringEntity se;
            try {
                se = new StringEntity(jo.toString());
                se.setContentType("application/json;charset=UTF-8");
                se.setContentEncoding(new BasicHeader("Content-Type","application/json;charset=UTF-8"));
                httppostreq.setEntity(se);
                // The response is not read, and network errors are only printed.
                httpclient.execute(httppostreq);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The map is cleared whether or not the post succeeded. The copy in preferences stays
            // until clearIssues.
            manager.cleanIssuesManager();
        }
    }
    /**
     * The first call creates the instance with an empty map.
     */
    public static IssuesEventsManager sharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new IssuesEventsManager();
            mSharedInstance.mIssueEvents = new HashMap<>();
        }

        return mSharedInstance;
    }

    public void loadIssues(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, IssueEvent>>(){}.getType();
        String json = settings.getString("issues",null);
        if (json != null) {
            // Replaces the map entirely. If nothing is stored, the current map stays.
            mIssueEvents = gson.fromJson(json,type);
        }
    }


    /**
     * Only the stored copy is removed, and the in-memory events are untouched.
     */
    public void clearIssues(Context c){
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("issues");
        editor.apply();
    }



    /**
     * Overwrites the stored JSON with the whole current map. apply writes it asynchronously.
     */
    public void saveIssues(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME,0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, IssueEvent>>(){}.getType();
        String json = gson.toJson(mIssueEvents,type);

        editor.putString("issues",json);
        editor.apply();
    }

    /**
     * The new id is used by the next upload.
     */
    public static void setDeviceID(String deviceID) {
        IssuesEventsManager manager = IssuesEventsManager.sharedInstance();
        manager.mDeviceId = deviceID;
    }
}
