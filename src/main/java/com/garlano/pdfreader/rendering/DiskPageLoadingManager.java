/*
 * Second of the thumbnail stages. getImage looks for a decodable file named by the task's cache
 * key in the "pages" folder under the app's cache directory. A hit is copied into
 * CachePageLoadingManager's memory cache; on a miss, proceed passes the task to
 * PdfiumPageLoadingManager. addBitmapToDiskCache writes rendered bitmaps back as PNG files. start
 * must run first, since only it sets the cache folder.
 */
package com.garlano.pdfreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Middle stage for thumbnails: answers from the files saved under each task's cache key in the
 * app's cache folder, and hands misses on to the render stage.
 */
class DiskPageLoadingManager extends PageLoadingManager {

    /**
     * The one shared instance. The constructor is private, so the stages reach each other through
     * their sInstance fields.
     */
    static final DiskPageLoadingManager sInstance = new DiskPageLoadingManager();

    private File mCacheDir;

    private DiskPageLoadingManager() {
    }

    @Override
    protected void start(Context context) {
        super.start(context);
        mCacheDir = new File(context.getCacheDir(), "pages");
        // Creates the folder if it is absent. The result is ignored, so a folder that already
        // exists is fine.
        mCacheDir.mkdirs();
    }

    @Override
    protected Bitmap getImage(PageLoadingTask task) {
        // The cache key is used directly as a file name, so it must not contain path separators.
        File file = new File(mCacheDir, task.getCacheKey());
        // A file that exists but fails to decode gives null and is treated as a miss.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            // A thumbnail read from disk is kept in memory too, so the next request stops there.
            CachePageLoadingManager.sInstance.addToCache(task.getCacheKey(), bitmap);
        }
        return bitmap;
    }

    @Override
    protected boolean proceed(PageLoadingTask task) {
        PdfiumPageLoadingManager.sInstance.scheduleTask(task);
        // Always true after handing the task on.
        return true;
    }

    public void addBitmapToDiskCache(String key, Bitmap bitmap) {
        File file = new File(mCacheDir, key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A thumbnail that could not be saved is rendered again next time.
            file.delete();
        }
    }
}
