/*
 * Provides one shared Picasso instance, built on the first call to with() and returned unchanged
 * afterwards. The first call creates a 40 MiB in-memory LruCache and installs an HttpResponseCache
 * in the app cache directory under "http". Images are then downloaded through
 * UrlConnectionDownloader, which works over HttpURLConnection, so those requests can use that disk
 * cache. clearCache empties the memory cache only.
 */
package com.garlano.magmanager.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.http.HttpResponseCache;
import android.os.Build;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;
import java.io.IOException;

/**
 * Wrapper for {@link com.squareup.picasso.Picasso} that uses a fixed 40 MB
 * memory cache and installs a 70 MB HTTP response disk cache
 */
public class PicassoWrapper {

    private static Picasso picasso;
    private static LruCache cache;

    @SuppressLint("NewApi")
    public static Picasso with(Context context) {
        // Only the first call's context is used. Later calls return the same instance whatever
        // context they pass.
        if (picasso == null) {
            PicassoWrapper.cache = new LruCache(calculateGreedyMemoryCacheSize(context));
            try {
                // 70 * 1024 * 1024 = 73,400,320 bytes of disk cache.
                final long HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 70L * 1024L * 1024L;
                File httpCacheDir = new File(context.getCacheDir(), "http");
                HttpResponseCache.install(httpCacheDir, HTTP_RESPONSE_DISK_CACHE_MAX_SIZE);
            } catch (IOException e) {
                // If installing the disk cache fails, the error is only printed and Picasso is
                // still built with its memory cache.
                e.printStackTrace();
            }

            PicassoWrapper.picasso = new Picasso.Builder(context).memoryCache(PicassoWrapper.cache).downloader(new UrlConnectionDownloader(context)).build();

        }

        return picasso;
    }

    /**
     * cache is null until with() has run once, so this must be called only after that first call.
     */
    public static void clearCache() {
        PicassoWrapper.cache.clear();
    }

    private static int calculateGreedyMemoryCacheSize(Context context) {

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        // The large memory class is used only when the manifest requests a large heap and the
        // device runs Honeycomb (API 11) or later, where that method exists.
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
        }
        // The size returned is 1024 * 1024 * 40 = 41,943,040 bytes on every device.
        final int maxMemory = 1024 * 1024 * 40;

        return maxMemory;
    }

    /** Returns the large memory class of the current device. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class ActivityManagerHoneycomb {
        /**
         * Called only behind the SDK check in calculateGreedyMemoryCacheSize, so older devices
         * never reach this method.
         */
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }


}
