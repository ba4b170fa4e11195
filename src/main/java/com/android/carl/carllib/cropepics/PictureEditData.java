/*
 * Snapshot of view state that CropRegionMapper turns into a crop rectangle in file pixels.
 */
package com.android.carl.carllib.cropepics;

import android.graphics.Rect;

public class PictureEditData {

    public String path;
    public CropRect imageBounds;
    public CropRect cropRect;
    public int rotation;
    public Rect region;


}
