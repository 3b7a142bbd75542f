/*
 * Checks that an activity built on AbstractLockRotationActivity and created in landscape asks for
 * landscape orientation.
 */
package com.library.activity;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbstractLockRotationActivityTest {

    /**
     * An empty public static subclass, so that Robolectric can build an instance with the abstract
     * class's behaviour.
     */
    public static class LockedActivity extends AbstractLockRotationActivity {
    }

    @Test
    @Config(qualifiers = "land")
    public void aSubclassKeepsTheOrientationItWasCreatedIn() {
        LockedActivity activity = Robolectric.buildActivity(LockedActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
