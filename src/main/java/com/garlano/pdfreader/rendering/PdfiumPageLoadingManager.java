/*
 * Renders the page or thumbnail bitmap through PDF.sharedInstance(), stores any result in the
 * memory cache and, for thumbnails, also passes it to DiskPageLoadingManager.addBitmapToDiskCache.
 */
package com.garlano.pdfreader.rendering;

import android.graphics.Bitmap;

import com.garlano.pdfreader.pdf.PDF;

class PdfiumPageLoadingManager extends PageLoadingManager {

    static final PdfiumPageLoadingManager sInstance = new PdfiumPageLoadingManager();

    private PdfiumPageLoadingManager() {
    }

    @Override
    protected Bitmap getImage(PageLoadingTask task) {
        Bitmap bitmap = null;

        // Tasks with no waiters left are not rendered.
        if (task != null && task.hasActions()) {
            if (task.mIsThumbnail) {
                bitmap = PDF.sharedInstance().getThumbBitmap(task.getPage(), task.isDoublePage());
            } else {
                bitmap = PDF.sharedInstance().getPagesBitmap(task.getPage(), task.isDoublePage());
            }
        }

        if (bitmap != null) {
            CachePageLoadingManager.sInstance.addToCache(task.getCacheKey(), bitmap);
            if (task.isThumbnail()) {
                DiskPageLoadingManager.sInstance.addBitmapToDiskCache(task.getCacheKey(), bitmap);
            }
        }

        return bitmap;
    }

    @Override
    protected boolean proceed(final PageLoadingTask task) {
        // No later stage, so a null render is reported as failed.
        return false;
    }

}
