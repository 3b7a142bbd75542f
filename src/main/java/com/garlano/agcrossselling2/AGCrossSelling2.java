/*
 * Runs the cross-selling manager on its own background thread, named "AGCS2", behind a static
 * entry point. start records the context and screen orientation. On its first call it starts the
 * thread and posts a task that registers every dependency in the registry, then creates,
 * configures and starts the manager; later calls only post another manager start. Every task goes
 * through the posting helpers, which wrap it so an exception is logged instead of leaving the
 * thread. onConfigurationChanged posts a local broadcast when the orientation differs from the
 * last one recorded. The helpers depend on start having already set the looper.
 */
package com.garlano.agcrossselling2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garlano.agcrossselling2.action.AGCrossSelling2ActionManagerImp;
import com.garlano.agcrossselling2.action.AGCrossSelling2DialogDisplayerImp;
import com.garlano.agcrossselling2.action.AGCrossSelling2URLProcessorImp;
import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrixImp;
import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.developerinfo.AGCrossSelling2DeveloperInfo;
import com.garlano.agcrossselling2.gcm.AGCrossSelling2GCMManagerImp;
import com.garlano.agcrossselling2.server.AGCrossSelling2RemoteConnectionImp;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridge;
import com.garlano.agcrossselling2.state.AGCrossSelling2State;
import com.garlano.agcrossselling2.userinfo.AGCrossSelling2UserInfoImp;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;

@SuppressWarnings("unused")
public class AGCrossSelling2 {

    public static final int AGCS2_VERSION_INT = 1040303;
    public static final String AGCS2_VERSION_TEXT = "4.3.3";
    public static boolean AGCS2_DEBUG = false;

    /**
     * Created and used only inside tasks posted to the AGCS2 thread, so every access to it happens
     * on that one thread.
     */
    private static AGCrossSelling2Manager manager;
    /**
     * Looper of the background thread. It is null until the first start, and the posting helpers
     * bind every Handler to it.
     */
    private static Looper agcsLooper;
    /**
     * Orientation last seen, compared in onConfigurationChanged so that a broadcast goes out only
     * on a real change.
     */
    private static int deviceOrientation;

    public static void setAgcsLooper(Looper looper) {
        agcsLooper = looper;
    }

    /**
     * Identifies the app store. Its number is handed to the manager through setOst.
     */
    public enum AGCrossSelling2Store {
        AGCS2_GOOGLE_STORE(21),
        AGCS2_AMAZON_STORE(22),
        AGCS2_SAMSUNG_STORE(23);

        private int value;

        AGCrossSelling2Store(int value) {
            this.value = value;
        }

        /**
         * Widens the stored int to a boxed long, for example AGCS2_AMAZON_STORE gives 22L.
         */
        public Long getValue() {
            return (long) value;
        }
    }

    public static void start(final long appKeyLong, final boolean shouldRegisterForPushNotifications, final AGCrossSelling2Store store, final Context context, final String GCMSenderID) {
        // Sets the baseline for onConfigurationChanged, so the first rotation after start is
        // compared against the orientation at launch.
        deviceOrientation = context.getResources().getConfiguration().orientation;
        // Stored before any task is posted, so posted tasks and the orientation broadcast can read
        // the current context.
        AGCrossSelling2ContextManager.getSingletonObject().setContext(context);
        // The first call creates the thread and the manager. Later calls only start the existing
        // manager again; the thread's looper marks the first call, as the manager is only set once
        // the first runnable has run.
        if (agcsLooper == null) {
            HandlerThread thread=new HandlerThread("AGCS2");
            thread.start();
            setAgcsLooper(thread.getLooper());
            postSafeRunnableInAGCS2Queue(new Runnable() {
                @Override
                public void run() {
                    // The registry is filled before the manager is built, so the manager and its
                    // collaborators can look up their dependencies from it.
                    manager = setupDependenciesAndCreateManager();
                    manager.setOst(store.getValue());
                    manager.setAppId(appKeyLong);
                    manager.setGCMSenderId(GCMSenderID);
                    manager.setShouldRegisterForPushNotifications(shouldRegisterForPushNotifications);
                    // Called last, after the store, app id, sender id and push flag are set, so
                    // start sees the full configuration.
                    manager.start();
                }
            });
        }
        else {
            postSafeRunnableInAGCS2Queue(new Runnable() {
                @Override
                public void run() {
                    manager.start();
                }
            });
        }
    }


    public static void onConfigurationChanged(Configuration configuration) {
        // Configuration changes that keep the orientation are ignored. For example, portrait to
        // landscape sends one broadcast, and a second landscape configuration sends none.
        if (deviceOrientation != configuration.orientation) {
            deviceOrientation = configuration.orientation;
            postSafeRunnableInAGCS2Queue(new Runnable() {
                @Override
                public void run() {
                    // Runs on the AGCS2 thread and sends through the local broadcast manager tied
                    // to the context stored by start.
                    LocalBroadcastManager
                            .getInstance(AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext())
                            .sendBroadcast(new Intent(AGCrossSelling2Utils.AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME));
                }
            });
        }
    }


    /**
     * The order of construction matters. The state takes the attributes matrix, and the server
     * bridge takes the remote connection, so each is built and registered before whatever wraps
     * it. Each instance is stored under its own registry key.
     */
    private static AGCrossSelling2Manager setupDependenciesAndCreateManager() {
        AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2DialogDisplayerImp(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_DIALOG_DISPLAYER);
        AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2URLProcessorImp(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_URL_PROCESSOR);
        AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2UserInfoImp(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_USER_INFO);
        AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2DeveloperInfo(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_DEVELOPER_INFO);
        AGCrossSelling2AttributesMatrixImp attributesMatrix = new AGCrossSelling2AttributesMatrixImp();
        AGCrossSelling2DependencyRegistry.register(attributesMatrix, AGCrossSelling2DependencyRegistry.AGCS2_ATTRIBUTES_MATRIX);
        AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2State(attributesMatrix), AGCrossSelling2DependencyRegistry.AGCS2_DEP_STATE);
        AGCrossSelling2RemoteConnectionImp remoteConnection = new AGCrossSelling2RemoteConnectionImp();
        AGCrossSelling2DependencyRegistry.register(remoteConnection, AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_REMOTE_CONNECTION);
        AGCrossSelling2ServerBridge serverBridge = new AGCrossSelling2ServerBridge(remoteConnection);
        AGCrossSelling2DependencyRegistry.register(serverBridge, AGCrossSelling2DependencyRegistry.AGCS2_SERVER_BRIDGE);
        AGCrossSelling2ActionManagerImp actionManager = new AGCrossSelling2ActionManagerImp();
        AGCrossSelling2DependencyRegistry.register(actionManager, AGCrossSelling2DependencyRegistry.AGCS2_ACTION_MANAGER);
        AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2GCMManagerImp(), AGCrossSelling2DependencyRegistry.AGCS2_GCM_MANAGER);
        AGCrossSelling2Manager manager = new AGCrossSelling2Manager();
        // Results from the action manager go back to the new manager through this delegate.
        actionManager.setDelegate(manager);
        return manager;
    }

    public static void postSafeRunnableInAGCS2Queue(Runnable r) {
        // A fresh Handler on the AGCS2 looper queues the wrapped task, so tasks run one at a time,
        // in the order they were posted.
        new Handler(agcsLooper).post(getSafeRunnableFromRunnable(r));
    }

    public static void postSafeRunnableAfterDelayInAGCS2Queue(Runnable r, long delayInMillis) {
        // Same as the immediate variant, but the wrapped task runs no earlier than delayInMillis
        // milliseconds from now.
        new Handler(agcsLooper).postDelayed(getSafeRunnableFromRunnable(r), delayInMillis);
    }

    /**
     * Catches Exception but not Error, and logs the message and the exception. Without the
     * wrapper, an exception from one task would propagate out of the looper instead of letting
     * later tasks run.
     */
    private static Runnable getSafeRunnableFromRunnable(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    AGCrossSelling2Logger.log("Internal exception :" + e.getMessage());
                    AGCrossSelling2Logger.logException(e);
                }
            }
        };
    }
}
