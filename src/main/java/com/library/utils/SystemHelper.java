/*
 * Combines the display's rotation with the configuration's orientation to pick one of the four
 * ActivityInfo screen-orientation constants, for example to lock the screen where it currently is.
 */
package com.library.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class SystemHelper {

    /**
     * The activity's current orientation as a requested-orientation value, reverse ones included.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Rotations 180 and 270 are the reverse of the device's natural one in either orientation.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        // For example, a phone held in landscape at ROTATION_270 gives REVERSE_LANDSCAPE, and
        // upright at ROTATION_0 it gives PORTRAIT.
        if (landscape) {
            return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
