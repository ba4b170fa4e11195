/*
 * Process-wide singleton that records the paths of the cache files it names, so deletePendingFiles
 * can remove them all later. It also keeps an in-memory string map.
 */
package com.android.carl.carllib.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 临时文件缓存
 */
public class TempFileCache {
    public static TempFileCache instance = new TempFileCache();
    List<String> pendingFiles = new LinkedList<>();

    public static TempFileCache getInstance() {
        return instance;
    }

    //获得一个本地缓存文件的绝对路径
    public String createTempPath(Context context, String extension) {
        // The name is 12 random letters from FileUtil, and the path is recorded before it is
        // returned.
        String randomName = FileUtil.randomLetters(12);
        String path = FileUtil.createExternalCachePath(context, randomName);
        pendingFiles.add(path);

        return path;
    }

    /**
     * 用于存储需要记录的 string
     *
     */
    HashMap<String, String> valueMap = new HashMap<>();
    public String getValue(String key) {
        return valueMap.get(key);
    }

    public void putValue(String key, String value) {
        valueMap.put(key, value);
    }

    //删除本地新建的所有temp文件
    public void deletePendingFiles() {
        for (String path : pendingFiles ) {
            File file = new File(path);
            file.delete();
        }

        // The list is cleared even for paths whose delete returned false, so those paths are not
        // tried again.
        pendingFiles.clear();
    }
}
