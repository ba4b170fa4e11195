/*
 * Fetches an image through the loader's server connection when loadFromCache misses. The file goes
 * into an external cache path named from the key size and the last path segment; a PNG is fetched
 * as the whole file and any other type as a thumbnail of the requested size. The file is then
 * decoded and delivered, and saved to the disk cache under the variant-prefixed key. The thread's
 * connection stays open for timeoutMs after the task so that the next task on the same thread can
 * reuse it, after which the handler's message releases it.
 */
package com.android.carl.carllib.loader;

import android.graphics.Bitmap;

import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.TagLogger;

import java.io.File;
import java.io.IOException;

class ServerLoadTask extends BitmapLoader.LoadTask {
    final BitmapLoader bitmapLoader;
    final int variant;

    public ServerLoadTask(BitmapLoader loader, String url, int width, int height, BitmapLoader.LoadCallback ls, BitmapLoader.CacheKey key, int variant) {
        loader.super(url, width, height, ls, key);
        bitmapLoader = loader;
        this.variant = variant;
    }

    @Override
    public void onRun() {
        Bitmap result = null;
        int[] src = {0};
        // The variant is passed as the type, so sized requests use the same prefixed key as
        // loadFromServer.
        result = bitmapLoader.loadFromCache(bitmapLoader.appContext, uri, reqWidth, reqHeight, variant, src);
        if (result != null) {
            bitmapLoader.removeTask(cacheKey);
            deliver(result, uri, src[0]);
        } else {
            String localPath = null;
            // For uri ".../pics/a.jpg" and a 200x100 key, the relative path is
            // "loader/200_100-a.jpg"; an unsized key gives "loader/0_0-a.jpg".
            int idx = uri.lastIndexOf("/");
            localPath = FileUtil.getExternalCachePath(bitmapLoader.appContext,
                    "loader/" + cacheKey.width + "_" + cacheKey.height + "-" + uri.substring(idx + 1));
            if (localPath != null) {
                File cacheTarget = new File(localPath);
                File parentTarget = cacheTarget.getParentFile();
                if (parentTarget != null) { parentTarget.mkdirs(); }
                // If the file cannot be created, null is delivered at once and no connection is
                // taken.
                try { cacheTarget.createNewFile(); }
                catch (IOException e) {
                    e.printStackTrace();
                    bitmapLoader.removeTask(cacheKey);
                    deliver(null, uri, 2);
                    return;
                }
            }

            int conn = bitmapLoader.getConnection();                     //连接
            // Cancels any pending delayed release of this connection, so it is not disconnected
            // while this task uses it.
            bitmapLoader.handler.removeMessages(conn);

            String dldPath = null;
            if (uri.toLowerCase().endsWith(".png")) { //PNG图片直接下载原文件
                dldPath = CLCenterClient.getInstance().downloadFile(conn, uri, localPath, variant);
            } else {
                // The thumbnail call takes the height before the width.
                dldPath = CLCenterClient.getInstance().getThumbPic(conn, uri, localPath, reqHeight, reqWidth, variant);
                if (dldPath == null) {
                    TagLogger.logError(this, "er:loading thumb failed !!!");
                }
            }

            if (dldPath != null) {
                result = ImageUtils.decodeSampled(dldPath, reqWidth, reqHeight, 0.8f, false, false, null);
            }

            bitmapLoader.removeTask(cacheKey);
            deliver(result, uri, 2);
            if (result != null && !result.isRecycled()) {
                // Built with the variant so the disk entry matches what loadFromCache reads for
                // this request.
                BitmapLoader.CacheKey thumbKey = bitmapLoader.buildKey(uri, reqWidth, reqHeight, variant);
                bitmapLoader.saveToDisk(result, thumbKey.key);
            }
            //延时释放连接
            bitmapLoader.handler.sendEmptyMessageDelayed(conn, bitmapLoader.timeoutMs);
        }
    }
}
