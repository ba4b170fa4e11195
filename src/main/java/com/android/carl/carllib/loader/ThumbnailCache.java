/*
 * Keeps bitmap thumbnails as files in a DiskCache under the external cache's .thumbs directory.
 * save compresses a bitmap into a file handed out by the cache and registers its absolute path
 * under the given key. getBitmap looks the key up and decodes the stored file to the requested
 * size. Writes go through CarlOutputStream, so a cache file named with a .carl ending has its
 * leading bytes scrambled.
 */
package com.android.carl.carllib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailCache {
    DiskCache cache;

    public ThumbnailCache(Context context) {
        cache = DiskCache.getInstance(context, FileUtil.getExternalCachePath(context, ".thumbs/"));
    }

    private void log(String s) {
    }

    public Bitmap getBitmap(Context context, String url, int width, int height) {
        log("getBitmap" + url);
        // A null path means nothing was saved under this key, and null is returned without
        // decoding.
        String filePath = cache.get(url);
        if (filePath != null) {
            Bitmap bm = ImageUtils.decodeSampled(filePath, width, height, 0.8f, false, false, null);
            return bm;
        }
        return null;
    }

    public void save(Context context, Bitmap bim, String path, SaveCallback callback) {
        if (bim != null && !bim.isRecycled()) {
            File file;
            log("save to cache" + path);
            file = cache.getFile( path);

            if (file == null) {
                log("failed to make cache file");
                if (callback != null) {
                    callback.onSaved(false);
                }
                return;
            }
            CarlOutputStream out = null;
            boolean saved = false;
            try {
                out = new CarlOutputStream(file);
                // compress reports a failed write of the stream as false.
                if (bim.getConfig() == Bitmap.Config.ARGB_8888) {
                    saved = bim.compress(Bitmap.CompressFormat.PNG, 90, out);
                } else {
                    saved = bim.compress(Bitmap.CompressFormat.JPEG, 85, out);
                }
                if (!saved) {
                    // Thrown so the catch below deletes the partial file and the key is never
                    // registered.
                    throw new IllegalStateException("not written");
                }
                // Registering only after a successful compress keeps getBitmap from returning a
                // path to a broken file.
                cache.put(path, file.getAbsolutePath());
            } catch (IllegalStateException e) {
                file.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The callback runs before the stream is closed, and gets false on any failure.
                if (callback != null) {
                    callback.onSaved(saved);
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e("LocalCache", "saveBm bim is null, returned ");
        }
    }

    public interface SaveCallback {
        void onSaved(boolean isSuccess);
    }
}
