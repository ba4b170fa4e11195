/*
 * Bitmap drawable whose intrinsic width and height are the values given to the constructor rather
 * than ones taken from the bitmap, so views size it by those numbers.
 */
package com.android.carl.carllib.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class SizedBitmapDrawable extends BitmapDrawable {
    int width, height;

    public SizedBitmapDrawable(Resources res, Bitmap bitmap, int width, int height) {
        super(res, bitmap);
        this.width = width;
        this.height = height;

    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

}
