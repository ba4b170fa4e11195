/*
 * Static helpers for runtime permissions. requestPermission checks a permission and asks for it
 * when it is missing and the context is an Activity. openAppSettings opens the system detail
 * screen for this app.
 */
package com.android.carl.carllib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {
    public static int PERMISSION_REQUEST_CODE = 100;

    /**
     * Returns whether the permission was already granted when called; the user's answer arrives
     * later through the Activity's onRequestPermissionsResult with requestCode. A non-Activity
     * context gets false and no request.
     */
    public static boolean requestPermission(Context context, String permission, int requestCode) {
        boolean isGranted = true;

        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
            if (context instanceof Activity) {
                // Both branches make the same request and differ only in their debug log.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    TagLogger.logDebug("ppq", "should show reational");
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission},
                            requestCode);
                } else {
                    TagLogger.logDebug("ppq", "call sys request");
                    // 如果没有申请过，则去申请权限.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission},
                            requestCode);
                }
            }


        }
        return isGranted;
    }

    // called by yourself if you want to open sys settings page to require the permission
    public static void openAppSettings(Activity context) {
        if (context != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI selects this app's own detail page.
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
