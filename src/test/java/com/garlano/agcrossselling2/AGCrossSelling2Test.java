/*
 * Checks the cross-selling SDK through what it logs and broadcasts. Starts are judged by the
 * messages logged under the SDK's tag, and orientation changes by counting local broadcasts.
 * Because the SDK works on its own queue, each check first waits for that queue with
 * sdkThreadHasRun. Broadcasts also need the main looper idled before they arrive.
 */
package com.garlano.agcrossselling2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AGCrossSelling2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void sdkThreadHasRun() throws InterruptedException {
        // Counted down only when the SDK's queue reaches this runnable. The test takes that as
        // proof that work posted before it has run, and fails after 10 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        AGCrossSelling2.postSafeRunnableInAGCS2Queue(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static List<String> logged() {
        // ShadowLog keeps every Log call for the tag across the test, so later checks also see
        // earlier messages.
        return ShadowLog.getLogsForTag("AGCrossSelling2").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The SDK's manager lives as long as the process, so its first start and a later one go in one test. */
    @Test
    public void eachStartSendsTheFirstStartsSettingsAndAnOrientationChangeBroadcastsOnce() throws Exception {
        AGCrossSelling2.start(77L, true, AGCrossSelling2.AGCrossSelling2Store.AGCS2_AMAZON_STORE, context, "sender-9");
        sdkThreadHasRun();
        String sent = logged().stream().filter(msg -> msg.startsWith("Would send: start ")).findFirst().get();
        // The first argument is the failure message, so a mismatch prints the whole logged
        // request.
        assertTrue(sent, sent.contains("app_id=77") && sent.contains("ost=22") && sent.contains("sdk_version=1040303"));
        assertTrue(logged().stream().anyMatch(msg -> msg.contains("sender-9")));

        AGCrossSelling2.start(1L, false, AGCrossSelling2.AGCrossSelling2Store.AGCS2_GOOGLE_STORE, context, null);
        sdkThreadHasRun();
        // Two start messages carrying app_id=77 show that the second start, given app id 1, resent
        // the first start's settings.
        assertEquals(2, logged().stream().filter(msg -> msg.startsWith("Would send: start ") && msg.contains("app_id=77")).count());

        // A one-element array lets the anonymous receiver change a count held by an effectively
        // final local.
        final int[] received = new int[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter(AGCrossSelling2Utils.AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME));
        // A copy of the current configuration with only the orientation changed. The same object
        // is passed twice, so the second call repeats the orientation.
        Configuration landscape = new Configuration(context.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AGCrossSelling2.onConfigurationChanged(landscape);
        AGCrossSelling2.onConfigurationChanged(landscape);
        sdkThreadHasRun();
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must run
        // before the count is read.
        ShadowLooper.idleMainLooper();
        // One delivery for two identical calls: an unchanged orientation broadcasts nothing.
        assertEquals(1, received[0]);
    }
}
