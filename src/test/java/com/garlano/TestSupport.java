/*
 * A polling helper: waitFor checks the condition and, until it holds, runs all queued main-looper
 * work and sleeps 10 ms so background threads can progress. It fails after 20 seconds.
 */
package com.garlano;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waits for work that the app does off the main thread, running the main looper meanwhile. */
public final class TestSupport {

    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    // fail throws an AssertionError, which is an Error, so it passes the catch
                    // below unwrapped.
                    fail("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition itself, or an interrupted sleep, are rethrown as
            // AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private TestSupport() {
    }
}
