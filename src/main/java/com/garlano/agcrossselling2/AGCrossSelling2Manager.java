package com.garlano.agcrossselling2;

import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrixImp;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.developerinfo.AGCrossSelling2DeveloperInfo;
import com.garlano.agcrossselling2.gcm.AGCrossSelling2GCMManagerImp;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridge;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;

/**
 * The SDK's one manager, living on the AGCS2 thread: keeps the store, app id and push settings,
 * and starts the SDK with the dependencies found in the registry.
 */
public class AGCrossSelling2Manager {

    private Long ost;
    private long appId;
    private String gcmSenderId;
    private boolean shouldRegisterForPushNotifications;

    public void setOst(Long ost) {
        this.ost = ost;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setGCMSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public void setShouldRegisterForPushNotifications(boolean shouldRegisterForPushNotifications) {
        this.shouldRegisterForPushNotifications = shouldRegisterForPushNotifications;
    }

    /**
     * Puts the developer settings among the state's attributes, hands app id, store and attributes
     * to the server, and registers for push messages when asked to.
     */
    public void start() {
        AGCrossSelling2DeveloperInfo developerInfo = AGCrossSelling2DependencyRegistry.lookup(AGCrossSelling2DependencyRegistry.AGCS2_DEP_DEVELOPER_INFO);
        AGCrossSelling2AttributesMatrixImp attributes = AGCrossSelling2DependencyRegistry.lookup(AGCrossSelling2DependencyRegistry.AGCS2_ATTRIBUTES_MATRIX);
        attributes.putAll(developerInfo.getDeveloperSettings());
        AGCrossSelling2ServerBridge serverBridge = AGCrossSelling2DependencyRegistry.lookup(AGCrossSelling2DependencyRegistry.AGCS2_SERVER_BRIDGE);
        serverBridge.start(appId, ost, attributes);
        if (shouldRegisterForPushNotifications) {
            AGCrossSelling2GCMManagerImp gcmManager = AGCrossSelling2DependencyRegistry.lookup(AGCrossSelling2DependencyRegistry.AGCS2_GCM_MANAGER);
            gcmManager.register(gcmSenderId);
        }
        AGCrossSelling2Logger.log("Started app " + appId + " for store " + ost);
    }
}
