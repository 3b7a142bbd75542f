package com.garlano.pdfreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Singleton first stage of the loading chain. It answers from an in-memory LRU cache and forwards
 * misses to the disk or render stage.
 */
class CachePageLoadingManager extends PageLoadingManager {

    static final CachePageLoadingManager sInstance = new CachePageLoadingManager();

    private LruCache<String, Bitmap> mBitmapLruCache;

    private CachePageLoadingManager() {
    }

    @Override
    protected void start(Context context) {
        super.start(context);
        // An eighth of the heap limit, in bytes, because sizeOf counts bytes. For example, a 256
        // MB maxMemory gives a 32 MB bitmap budget.
        final long cacheSizeInBytes = Runtime.getRuntime().maxMemory() / 8;
        mBitmapLruCache = new LruCache<String, Bitmap>((int) cacheSizeInBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    protected void stop() {
        // Clearing the cache on stop releases every cached bitmap reference. addToCache does
        // nothing until start runs again.
        super.stop();
        if (mBitmapLruCache != null) {
            mBitmapLruCache.evictAll();
        }
        mBitmapLruCache = null;

    }

    @Override
    protected Bitmap getImage(PageLoadingTask task) {
        // Read once: stop() may clear the field on the main thread while this worker runs.
        LruCache<String, Bitmap> cache = mBitmapLruCache;
        return cache != null ? cache.get(task.getCacheKey()) : null;
    }

    @Override
    protected boolean proceed(PageLoadingTask task) {
        if (task == null) {
            return false;
        } else {
            // Thumbnails go to the disk stage and full pages to the renderer. Returning true means
            // the task is handed on, so no failure is reported here.
            if (task.isThumbnail()) {
                DiskPageLoadingManager.sInstance.scheduleTask(task);
            } else {
                PdfiumPageLoadingManager.sInstance.scheduleTask(task);
            }
            return true;
        }
    }

    public void addToCache(String key, Bitmap image) {
        if (mBitmapLruCache != null) {
            mBitmapLruCache.put(key, image);
        }
    }

    public boolean canRecycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A bitmap still held in the cache must stay usable. Only bitmaps not found in a
            // snapshot copy of the cache, or with no cache before start and after stop, are
            // reported as recyclable.
            if (mBitmapLruCache == null || !mBitmapLruCache.snapshot().containsValue(bitmap)) {
                return true;
            }
        }
        return false;
    }

}
