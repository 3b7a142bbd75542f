package com.garlano.agcrossselling2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;

import com.garlano.agcrossselling2.action.AGCrossSelling2ActionManagerImp;
import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrixImp;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridge;
import com.garlano.agcrossselling2.state.AGCrossSelling2State;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SDK's manager lives as long as the process: the first start comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AGCrossSelling2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void sdkThreadHasRun() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AGCrossSelling2.postSafeRunnableInAGCS2Queue(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static <T> T registered(String key) {
        T dependency = AGCrossSelling2DependencyRegistry.lookup(key);
        assertNotNull(key, dependency);
        return dependency;
    }

    @Test
    public void aFirstStartRegistersTheDependenciesAndStartsTheManagerWithItsSettings() throws Exception {
        AGCrossSelling2.start(77L, true, AGCrossSelling2.AGCrossSelling2Store.AGCS2_AMAZON_STORE, context, "sender-9");
        sdkThreadHasRun();
        for (String key : new String[] {AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_DIALOG_DISPLAYER,
                AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_URL_PROCESSOR, AGCrossSelling2DependencyRegistry.AGCS2_DEP_USER_INFO,
                AGCrossSelling2DependencyRegistry.AGCS2_DEP_DEVELOPER_INFO, AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_REMOTE_CONNECTION,
                AGCrossSelling2DependencyRegistry.AGCS2_ACTION_MANAGER}) {
            registered(key);
        }
        AGCrossSelling2AttributesMatrixImp attributes = registered(AGCrossSelling2DependencyRegistry.AGCS2_ATTRIBUTES_MATRIX);
        assertSame(attributes, ((AGCrossSelling2State) registered(AGCrossSelling2DependencyRegistry.AGCS2_DEP_STATE)).getAttributesMatrix());
        assertEquals("1040303", attributes.get(AGCrossSelling2Keys.ATTR_SDK_VERSION));
        AGCrossSelling2ServerBridge bridge = registered(AGCrossSelling2DependencyRegistry.AGCS2_SERVER_BRIDGE);
        List<String> sent = bridge.getRemoteConnection().getSentRequests();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("app_id=77") && sent.get(0).contains("ost=22") && sent.get(0).contains("sdk_version=1040303"));
        assertTrue(ShadowLog.getLogsForTag("AGCrossSelling2").stream().anyMatch(log -> log.msg.contains("sender-9")));

        AGCrossSelling2ActionManagerImp actionManager = registered(AGCrossSelling2DependencyRegistry.AGCS2_ACTION_MANAGER);
        AGCrossSelling2.start(1L, false, AGCrossSelling2.AGCrossSelling2Store.AGCS2_GOOGLE_STORE, context, null);
        sdkThreadHasRun();
        assertSame(actionManager, registered(AGCrossSelling2DependencyRegistry.AGCS2_ACTION_MANAGER));
        assertEquals(2, sent.size());
        assertTrue(sent.get(1), sent.get(1).contains("app_id=77"));
    }

    @Test
    public void anOrientationChangeSendsTheLocalBroadcastOnce() throws Exception {
        final int[] received = new int[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter(AGCrossSelling2Utils.AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME));
        AGCrossSelling2.start(77L, false, AGCrossSelling2.AGCrossSelling2Store.AGCS2_GOOGLE_STORE, context, null);
        Configuration landscape = new Configuration(context.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AGCrossSelling2.onConfigurationChanged(landscape);
        AGCrossSelling2.onConfigurationChanged(landscape);
        sdkThreadHasRun();
        ShadowLooper.idleMainLooper();
        assertEquals(1, received[0]);
    }
}
