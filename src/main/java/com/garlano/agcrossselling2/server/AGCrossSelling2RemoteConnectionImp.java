package com.garlano.agcrossselling2.server;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the connection to the cross-selling server, an ad service not to be had here: it
 * logs each request it would send and keeps it, and answers nothing.
 */
public class AGCrossSelling2RemoteConnectionImp {

    private final List<String> sentRequests = new ArrayList<>();

    public void send(String request, Map<String, Object> parameters) {
        String line = request + " " + parameters;
        sentRequests.add(line);
        AGCrossSelling2Logger.log("Would send: " + line);
    }

    public List<String> getSentRequests() {
        return sentRequests;
    }
}
