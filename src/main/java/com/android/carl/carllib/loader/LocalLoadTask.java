/*
 * Serves a local image for a request from the loader's caches when it can; otherwise it decodes
 * the file through ImageUtils, delivers it as newly loaded, and saves it to the disk thumbnail
 * cache when the decode downsampled by 2 or more.
 */
package com.android.carl.carllib.loader;

import android.graphics.Bitmap;

import com.android.carl.carllib.util.ImageUtils;

class LocalLoadTask extends BitmapLoader.LoadTask {
    final BitmapLoader bitmapLoader;

    public LocalLoadTask(BitmapLoader loader, String url, int width, int height, BitmapLoader.LoadCallback ls, BitmapLoader.CacheKey key) {
        // An inner-class superclass needs its enclosing loader for the constructor call.
        loader.super(url, width, height, ls, key);
        bitmapLoader = loader;
    }

    @Override
    public void onRun() {
        notifyStart();
        Bitmap result = null;
        int[] src = {0};
        // Type -1 matches the key that loadLocal built.
        result = bitmapLoader.loadFromCache(bitmapLoader.appContext, uri, reqWidth, reqHeight, -1, src);
        if (result == null || result.isRecycled()) {
            BitmapLoader.CacheKey thumbKey = bitmapLoader.buildKey(uri, reqWidth, reqHeight, -1);
            ImageUtils.ThumbInfo thumbInfo = new ImageUtils.ThumbInfo();
            boolean bUseThumbCache = false;
            result = ImageUtils.getBitmapMayThumb(
                    bitmapLoader.appContext, uri, reqWidth, reqHeight, 0.8f,
                    bUseThumbCache, false, thumbInfo, bitmapLoader.thumbWidth);
            // The task leaves the pending table before delivery, so a load call made from a
            // callback queues a new task instead of joining this one.
            bitmapLoader.removeTask(cacheKey);
            deliver(result, uri, 2);
            if (result != null && !result.isRecycled() && thumbInfo.sampleSize >= 2) {
                bitmapLoader.saveToDisk(result, thumbKey.key);
            }
        } else {
            bitmapLoader.removeTask(cacheKey);
            deliver(result, uri, src[0]);
        }
    }
}
