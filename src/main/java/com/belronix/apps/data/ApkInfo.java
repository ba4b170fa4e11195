/*
 * Reads the package name and version from an APK file and classifies it against any installed copy
 * of the same package as an update, a fresh download, or already installed.
 */
package com.belronix.apps.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkInfo {
    public String packageName;
    public int versionCode;
    public int status;
    public boolean found;
    public PackageInfo getInstalledPackage(Context context, String packageName){
        PackageInfo pkInfo = null;
        // Returns null when packageName is null or the package is not installed; the lookup
        // exception is caught and printed.
        if (packageName != null){
            PackageManager pkManager = context.getPackageManager();
            try {
                //this is the method to detect the app is installed or not.
                pkInfo = pkManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkInfo;
    }

    public ApkInfo(Context context, String pathName){
        PackageInfo pkInfo = context.getPackageManager().getPackageArchiveInfo(pathName, PackageManager.GET_ACTIVITIES);
        // If the archive cannot be parsed, found stays false and status stays 0, which equals
        // UNKNOWN.
        if (pkInfo != null){
            found = true;
            packageName = pkInfo.packageName;
            versionCode = pkInfo.versionCode;
            PackageInfo installedPackage = getInstalledPackage(context, packageName);
            if (installedPackage != null){
                // An installed version equal to or newer than the file counts as INSTALLED; only
                // an older installed version makes the file an UPDATE.
                if (installedPackage.versionCode >= pkInfo.versionCode){
                    status = INSTALLED;
                }
                else{
                    status = UPDATE;
                }
            }
            else{
                status = DOWNLOADED;
            }
        }
    }

    public final static int UNKNOWN = 0;
    public final static int UPDATE = 1;
    public final static int DOWNLOADED = 2;
    public final static int INSTALLED = 3;
}
