/*
 * Converts the on-screen crop frame into a rectangle of image-file pixels inside the region that
 * is currently decoded. calculate picks a helper by the view's rotation. Each helper takes the
 * frame's offset from the displayed image area, undoes the rotation by swapping or mirroring the
 * axes, and scales each axis from display size to region size. The result is then shifted by the
 * region's own origin so it is absolute in the file, which lets a later cut refine an earlier one.
 */
package com.android.carl.carllib.cropepics;

import android.graphics.Rect;

import java.io.File;

public class CropRegionMapper {


    /**
     * calculate sets this and the helpers read it, so a helper only works after calculate has
     * stored it.
     */
    PictureEditData data;

    private Rect rotate90(int width, int height) {
        Rect region = new Rect();
        Rect tmp = new Rect();
        int w = data.imageBounds.height();
        int h = data.imageBounds.width();
        region.set(0, 0, w, h);
        // With an empty displayed area, the unscaled display-sized rectangle is returned instead
        // of dividing by zero.
        if (w == 0 || h == 0) {
            return region;
        }
        // This undoes a quarter turn. The frame's distance below the image top becomes the source
        // x, its distance from the image's right edge becomes the source y, and width and height
        // swap.
        int left = data.cropRect.top - data.imageBounds.top;
        int top = data.imageBounds.right - data.cropRect.right;
        tmp.set(left, top, left + data.cropRect.height(), top + data.cropRect.width());

        // After the swap, region.right is the display extent along source x, so this maps display
        // pixels to region pixels: a region 3000 wide shown 600 high gives a rate of 5.
        float rate = width * 1f / region.right;
        tmp.left = (int) (tmp.left * rate);
        tmp.right = (int) (tmp.right * rate);
        rate = height * 1f / region.bottom;
        tmp.top = (int) (tmp.top * rate);
        tmp.bottom = (int) (tmp.bottom * rate);

        return tmp;

    }

    private Rect rotate180(int width, int height) {
        Rect region = new Rect();
        Rect tmp = new Rect();
        int w = data.imageBounds.width();
        int h = data.imageBounds.height();
        region.set(0, 0, w, h);
        if (w == 0 || h == 0) {
            return region;
        }
        // A half turn mirrors both axes, so the offsets are measured from the image's right and
        // bottom edges.
        int left = data.imageBounds.right - data.cropRect.right;
        int top = data.imageBounds.bottom - data.cropRect.bottom;
        tmp.set(left, top, left + data.cropRect.width(), top + data.cropRect.height());

        float rate = width * 1f / region.right;
        tmp.left = (int) (tmp.left * rate);
        tmp.right = (int) (tmp.right * rate);
        rate = height * 1f / region.bottom;
        tmp.top = (int) (tmp.top * rate);
        tmp.bottom = (int) (tmp.bottom * rate);

        return tmp;

    }

    private Rect rotate270(int width, int height) {
        Rect region = new Rect();
        Rect tmp = new Rect();

        int w = data.imageBounds.height();
        int h = data.imageBounds.width();
        region.set(0, 0, w, h);
        if (w == 0 || h == 0) {
            return region;
        }

        // For three quarters, the distance above the image bottom becomes the source x, and the
        // distance from the image's left edge becomes the source y.
        int left = data.imageBounds.bottom - data.cropRect.bottom;
        int top = data.cropRect.left - data.imageBounds.left;

        tmp.set(left, top, left + data.cropRect.height(), top + data.cropRect.width());

        float rate = width * 1f / region.right;
        tmp.left = (int) (tmp.left * rate);
        tmp.right = (int) (tmp.right * rate);
        rate = height * 1f / region.bottom;
        tmp.top = (int) (tmp.top * rate);
        tmp.bottom = (int) (tmp.bottom * rate);

        return tmp;

    }

    private Rect rotate0(int width, int height) {
        Rect tmp = new Rect();
        int left = data.cropRect.left - data.imageBounds.left;
        int top = data.cropRect.top - data.imageBounds.top;
        tmp.set(left, top, left + data.cropRect.width(), top + data.cropRect.height());
        // Example: a region 2000 wide shown 400 wide gives a rate of 5, so a frame 50 px from the
        // image's left edge starts at 250 in the region.
        float rate = width * 1f / data.imageBounds.width();
        tmp.left = (int) (tmp.left * rate);
        tmp.right = (int) (tmp.right * rate);
        rate = height * 1f / data.imageBounds.height();
        tmp.top = (int) (tmp.top * rate);
        tmp.bottom = (int) (tmp.bottom * rate);
        return tmp;

    }

    public Rect calculate(PictureEditData editData) {
        Rect region = null;
        if (editData == null) {
            return null;
        }
        data = editData;
        // A missing file gives null, as do null data and any null rectangle checked below.
        if (data.path == null || !new File(data.path).exists()) {
            return null;
        }

        if (data.region == null || data.cropRect == null || data.imageBounds == null) {
            return region;
        }

        int width = data.region.right - data.region.left;
        int height = data.region.bottom - data.region.top;

        switch (data.rotation) {
            case 0:
                region = rotate0(width, height);
                break;
            case 90:
                region = rotate90(width, height);
                break;
            case 180:
                region = rotate180(width, height);
                break;
            case 270:
                region = rotate270(width, height);
                break;
        }

        // A rotation other than 0, 90, 180 or 270 returns the current region object itself,
        // unscaled.
        if (region == null) {
            region = data.region;
        } else {
            // Adding the region's top-left puts the result in whole-file coordinates: a region
            // left of 500 plus 250 gives 750.
            region.left = region.left + data.region.left;
            region.top = region.top + data.region.top;
            region.right = region.right + data.region.left;
            region.bottom = region.bottom + data.region.top;
        }


        return region;
    }

}
