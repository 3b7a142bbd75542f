/*
 * Holds the seconds read on one page of one issue. Gson uses the SerializedName fields when
 * storing it locally, and toJSON builds the same three keys for upload.
 */
package com.garlano.magmanager.issuetrack;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueEvent {
    @SerializedName("issueID")
    public int issueID;

    @SerializedName("page")
    public int page;

    @SerializedName("seconds")
    public float seconds;



    /**
     * Key used to merge events for the same issue and page, for example issue 12, page 3 gives
     * "12-3".
     */
    public String issueEventID(){
        return String.valueOf(issueID) + "-" + String.valueOf(page);
    }

    /**
     * Called when an event with the same key is added again, so the time spent accumulates.
     */
    public void addSeconds(float sec){
        seconds += sec;
    }

    public IssueEvent(int issueID, int page,float seconds) {
        this.issueID = issueID;
        this.page = page;
        this.seconds = seconds;
    }
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("issueID",issueID);
        jo.put("page",page);
        jo.put("seconds",seconds);
        return jo;
    }
}
