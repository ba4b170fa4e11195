/*
 * Callback that receives the source image path and the saved crop's path, or null for a cancelled
 * save.
 */
package com.android.carl.carllib.cropepics;

public abstract class CropCallback {

    public abstract void onCropped(String original, String saved);
}
