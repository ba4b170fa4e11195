/*
 * Static helpers that read orientation, density and screen size from a Context's resources.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, int dpValue) {
        // The product is truncated: density 2.75 and 10 dp give 27.5, returned as 27.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * Writes the width and height in pixels into the caller's Point instead of returning one.
     */
    public static void getScreenSize(Context context, Point point) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        point.set(dm.widthPixels, dm.heightPixels);
    }
}
