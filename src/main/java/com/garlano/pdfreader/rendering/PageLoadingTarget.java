/*
 * Callbacks for one page load's progress, called on the main thread.
 */
package com.garlano.pdfreader.rendering;

import android.graphics.Bitmap;

public interface PageLoadingTarget {
    void onLoadingStarted();

    void onLoadingFinished(Bitmap bitmap);

    void onLoadingFailed();
}
