/*
 * Serves a URL image from the loader's caches when it can; otherwise it downloads the file into a
 * temporary cache file, decodes it with a 0.8 tolerance, deletes the file, and delivers the result
 * as newly loaded, null if the download or decode failed. A decoded bitmap is then saved to the
 * disk thumbnail cache under the same key string that loadFromCache reads.
 */
package com.android.carl.carllib.loader;

import android.graphics.Bitmap;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ImageUtils;

import java.io.File;

class NetworkLoadTask extends BitmapLoader.LoadTask {
    final BitmapLoader bitmapLoader;

    public NetworkLoadTask(BitmapLoader loader, String url, int width, int height, BitmapLoader.LoadCallback ls, BitmapLoader.CacheKey key) {
        loader.super(url, width, height, ls, key);
        bitmapLoader = loader;
    }

    @Override
    public void onRun() {
        Bitmap result = null;
        int[] source = {0};
        result = bitmapLoader.loadFromCache(bitmapLoader.appContext, uri, reqWidth, reqHeight, -1, source);
        if (result != null) {
            bitmapLoader.removeTask(cacheKey);
            deliver(result, uri, source[0]);
        } else {
            File destFile = FileUtil.createCacheTempFile(bitmapLoader.appContext, null, null);
            if (bitmapLoader.urlChecker.download(uri, destFile.toString())) {
                result = ImageUtils.decodeSampled(destFile.getAbsolutePath(), reqWidth, reqHeight, 0.8f, false, false, null);
            }
            // The temporary file is deleted whether or not the download succeeded.
            destFile.delete();
            bitmapLoader.removeTask(cacheKey);
            // src 2 marks a fresh load; a null result still reaches every callback so none waits
            // forever.
            deliver(result, uri, 2);
            BitmapLoader.CacheKey thumbKey = bitmapLoader.buildKey(uri, reqWidth, reqHeight, -1);
            if (result != null && !result.isRecycled()) {
                bitmapLoader.saveToDisk(result, thumbKey.key);
            }
            bitmapLoader.removeTask(cacheKey);
        }
    }
}
