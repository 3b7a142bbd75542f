package com.garlano.agcrossselling2.server;

import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrixImp;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the manager's calls into requests to the cross-selling server.
 */
public class AGCrossSelling2ServerBridge {

    private final AGCrossSelling2RemoteConnectionImp remoteConnection;

    public AGCrossSelling2ServerBridge(AGCrossSelling2RemoteConnectionImp remoteConnection) {
        this.remoteConnection = remoteConnection;
    }

    public void start(long appId, Long ost, AGCrossSelling2AttributesMatrixImp attributes) {
        Map<String, Object> parameters = new HashMap<>(attributes.asMap());
        parameters.put("app_id", appId);
        parameters.put("ost", ost);
        remoteConnection.send("start", parameters);
    }
}
