package com.garlano.agcrossselling2.attributesmatrix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attributes that describe this app and device to the cross-selling server.
 */
public class AGCrossSelling2AttributesMatrixImp {

    private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<>();

    public void putAll(Map<String, Object> values) {
        attributes.putAll(values);
    }

    public Map<String, Object> asMap() {
        return attributes;
    }
}
