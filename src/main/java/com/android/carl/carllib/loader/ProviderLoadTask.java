/*
 * Serves a caller-decoded image from the loader's caches when it can; otherwise it asks the task's
 * BitmapSource to decode it at the requested size. Callbacks receive the bitmap as newly loaded,
 * or null when there is no provider, no DecodeResult, or a null or recycled bitmap. The bitmap
 * goes to the disk thumbnail cache only when the provider reported a sampleSize of 2 or more.
 */
package com.android.carl.carllib.loader;

import android.graphics.Bitmap;

import com.android.carl.carllib.util.TagLogger;

class ProviderLoadTask extends BitmapLoader.LoadTask {
    final BitmapLoader bitmapLoader;

    public ProviderLoadTask(BitmapLoader loader, String url, int width, int height, BitmapLoader.LoadCallback ls, BitmapLoader.CacheKey key) {
        loader.super(url, width, height, ls, key);
        bitmapLoader = loader;
    }

    @Override
    public void onRun() {
        TagLogger.logDebug(this, "to load data " + uri);
        Bitmap result = null;
        int[] src = {0};
        result = bitmapLoader.loadFromCache(bitmapLoader.appContext, uri, reqWidth, reqHeight, -1, src);
        // Stays 0 on the cache path and when the provider returns no result, so neither case saves
        // to disk.
        int sampleSize = 0;
        if (result != null) {
            bitmapLoader.removeTask(cacheKey);
            deliver(result, uri, src[0]);
        } else {
            if (provider != null) {
                BitmapLoader.DecodeResult bmpInfo = provider.decode(uri, reqWidth, reqHeight);
                if (bmpInfo != null) {
                    result = bmpInfo.bitmap;
                    sampleSize = bmpInfo.sampleSize;
                }
            }
            // Leaves the pending table before delivery, as in the other tasks.
            bitmapLoader.removeTask(cacheKey);
            if (result == null || result.isRecycled()) {
                deliver(null, uri, 2);
            } else {
                deliver(result, uri, 2);

                BitmapLoader.CacheKey thumbKey = bitmapLoader.buildKey(uri, reqWidth, reqHeight, -1);
                if (sampleSize >= 2
                        && result != null
                        && !result.isRecycled()) {
                    bitmapLoader.saveToDisk(result, thumbKey.key);
                }
            }
        }
    }
}
