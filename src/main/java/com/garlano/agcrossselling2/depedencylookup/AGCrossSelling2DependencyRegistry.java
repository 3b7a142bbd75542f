package com.garlano.agcrossselling2.depedencylookup;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's dependencies by key: registered once by AGCrossSelling2, looked up by the manager.
 */
public class AGCrossSelling2DependencyRegistry {

    public static final String AGCS2_DEP_REG_DIALOG_DISPLAYER = "dialogDisplayer";
    public static final String AGCS2_DEP_REG_URL_PROCESSOR = "urlProcessor";
    public static final String AGCS2_DEP_USER_INFO = "userInfo";
    public static final String AGCS2_DEP_DEVELOPER_INFO = "developerInfo";
    public static final String AGCS2_ATTRIBUTES_MATRIX = "attributesMatrix";
    public static final String AGCS2_DEP_STATE = "state";
    public static final String AGCS2_DEP_REG_REMOTE_CONNECTION = "remoteConnection";
    public static final String AGCS2_SERVER_BRIDGE = "serverBridge";
    public static final String AGCS2_ACTION_MANAGER = "actionManager";
    public static final String AGCS2_GCM_MANAGER = "gcmManager";

    private static final ConcurrentHashMap<String, Object> dependencies = new ConcurrentHashMap<>();

    public static void register(Object dependency, String key) {
        dependencies.put(key, dependency);
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(String key) {
        return (T) dependencies.get(key);
    }
}
