/*
 * Checks the splash screen: its background colour once set up, and that it starts StoreActivity
 * and finishes only after a delay between 900 and 1100 ms of main-looper time.
 */
package com.garlano.magmanager.ui.activities;

import android.graphics.drawable.ColorDrawable;

import com.multitema.google.openline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void takesItsColourFromTheIconAndOpensTheStoreAfterASecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The view with id splash must have a ColorDrawable background for this cast to hold.
        assertEquals(0xFF1E3A8A, ((ColorDrawable) splash.findViewById(R.id.splash).getBackground()).getColor());

        // At 900 ms nothing has started yet. 200 ms more, 1100 ms in all, brings the store
        // activity and the finish.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(StoreActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
