/*
 * Creates empty files whose names come from the current time and a counter. Every path it builds
 * goes into a static list that deleteTempFiles empties in one pass. createCacheFile picks the app
 * cache directory, while the other entry points take a parent path.
 */
package com.android.carl.carllib.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

//临时文件管理实例
public class TempFiles {
    static LinkedList<String> tempFiles = new LinkedList<String>();
    public static File createTempFile(String parent /*path*/, String extension) {
        return buildTempFile(parent, extension, false);
    }

    /**
     * 在本地缓存路径中创建一个缓存文件
     * @param context
     * @param extension like "jpg"
     * @return if failed, return null
     */
    public static File createCacheFile(Context context, String extension) {
        if (context == null) {
            return null;
        }

        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache directory is used then.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        return createTrackedTempFile(cacheDir.getAbsolutePath(), extension);
    }

    public static File createTrackedTempFile(String parent, String extension) {
        return buildTempFile(parent, extension, true);
    }

    /**
     * Builds parent/tmp-millis-size followed by the extension, adding a dot if it lacks one.
     * Example: parent "/c", extension "jpg" and list size 2 give "/c/tmp-<millis>-2.jpg". A
     * non-null extension must be non-empty, since its first char is read.
     */
    private static File buildTempFile(String parent, String extension, boolean push) {
        StringBuilder path = new StringBuilder();
        path.append(parent);
        path.append("/tmp-");
        path.append(System.currentTimeMillis());
        path.append("-");
        path.append(tempFiles.size());
        if (extension != null) {
            if (extension.charAt(0) == '.') {
                path.append(extension);
            } else {
                path.append('.');
                path.append(extension);
            }

        }

        String localPath = path.toString();
        // The path is listed before the file exists, so deleteTempFiles also visits paths whose
        // creation failed.
        tempFiles.add(localPath);

        File file = new File(localPath);
        // An existing file or an IOException gives null rather than a file.
        if (file != null && !file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        } else {
            file = null;
        }
        return file;
    }

    public static void deleteTempFiles() {
        int size = tempFiles.size();
        // Pops exactly the count taken at entry and deletes only the paths that exist.
        for (int i=0;i<size; i++) {
            String tempFile = tempFiles.pop();
            if (tempFile == null) {
                continue;
            }
            File file = new File(tempFile);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
