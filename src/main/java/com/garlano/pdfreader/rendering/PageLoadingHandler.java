/*
 * Delivers page loading results on the main thread. The worker posts a message whose what is one
 * of the three codes and whose obj is the PageLoadingTask. A finished message puts the task's
 * bitmap into each live ImageView and then hands it to each target, while started and failed
 * messages only notify the targets.
 */
package com.garlano.pdfreader.rendering;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashSet;

class PageLoadingHandler extends Handler {

    public static final int MESSAGE_LOADING_FAILED = -1;
    public static final int MESSAGE_LOADING_STARTED = 1;
    public static final int MESSAGE_LOADING_FINISHED = 2;

    public PageLoadingHandler() {
        // Tied to the main looper, so view updates and callbacks run on the UI thread whichever
        // thread sends the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without a task leaves all three locals null, so each case below does nothing.
        final PageLoadingTask task = (PageLoadingTask) msg.obj;
        HashSet<PageLoadingTarget> targets = null;
        HashSet<WeakReference<ImageView>> images = null;
        Bitmap bitmap = null;

        if (task != null) {
            targets = task.getTargets();
        }

        if (task != null) {
            images = task.getImageViews();
        }

        if (task != null) {
            bitmap = task.getImage();
        }

        switch (msg.what) {
            case MESSAGE_LOADING_FINISHED:
                if (images != null) {
                    for (WeakReference<ImageView> image : images) {
                        if (image.get() != null) {
                            // The views are held weakly and a collected one is skipped; the bitmap
                            // being replaced is offered for recycling first, and recycleIfPossible
                            // keeps it if the cache still holds it.
                            PageLoadingManager.recycleIfPossible(image.get().getDrawable());
                            image.get().setImageBitmap(bitmap);
                        }
                    }
                }

                if (targets != null) {
                    for (PageLoadingTarget target : targets) {
                        if (target != null) {
                            target.onLoadingFinished(bitmap);
                        }
                    }
                }
                break;

            case MESSAGE_LOADING_STARTED:
                if (targets != null) {
                    for (PageLoadingTarget target : targets) {
                        if (target != null) {
                            target.onLoadingStarted();
                        }
                    }
                }
                break;

            case MESSAGE_LOADING_FAILED:
                if (targets != null) {
                    for (PageLoadingTarget target : targets) {
                        if (target != null) {
                            target.onLoadingFailed();
                        }
                    }
                }
                break;
        }

    }
}
