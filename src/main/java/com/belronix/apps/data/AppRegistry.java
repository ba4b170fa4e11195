/*
 * Keeps a process-wide map from package name to ApkInfo for status lookups, plus a shared
 * UpdateInfoStore created by init.
 */
package com.belronix.apps.data;

import android.content.Context;

import com.android.carl.carllib.util.FileUtil;

import java.util.HashMap;

public class AppRegistry {
    private static HashMap<String, ApkInfo> entries = new HashMap<String, ApkInfo>();
    public static UpdateInfoStore store = null;

    public static int getState(String packageName){
        ApkInfo info = entries.get(packageName);
        // Packages not in the map report UNKNOWN.
        return info == null ? ApkInfo.UNKNOWN : info.status;
    }

    public static void init(Context context){
        store = new UpdateInfoStore(context);
    }

    public static void setState(String packageName, int flag){
        ApkInfo info = entries.get(packageName);
        // Only packages already in the map are updated; unknown names are ignored.
        if (info != null){
            info.status = flag;
        }
    }

    public static void put(String packageName, ApkInfo info){
        entries.put(packageName, info);
    }

    public static void load(ApkInfo[] apks){
        // A null or empty array leaves the previous entries in place. Otherwise the map is
        // replaced, and a later entry wins over an earlier one with the same package name.
        if (apks == null || apks.length == 0){
            return;
        }
        entries.clear();
        for (ApkInfo entry : apks){
            entries.put(entry.packageName, entry);
        }
    }

    public static String audioDir(Context context){
        return FileUtil.getExternalCachePath(context, "audio/");
    }
}
