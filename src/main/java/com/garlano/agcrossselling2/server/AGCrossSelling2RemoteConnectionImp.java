package com.garlano.agcrossselling2.server;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;

import java.util.Map;

/**
 * Stand-in for the connection to the cross-selling server, an ad service not to be had here: it
 * logs each request it would send, and answers nothing.
 */
public class AGCrossSelling2RemoteConnectionImp {

    public void send(String request, Map<String, Object> parameters) {
        AGCrossSelling2Logger.log("Would send: " + request + " " + parameters);
    }
}
