/*
 * Integer rectangle used both for the displayed image area and for the crop frame. A press picks a
 * handle code through getHandleAt. move then either resizes one edge or shifts the whole rectangle
 * inside a linked bounds rectangle, and keeps a set height-to-width ratio when one is given. An
 * edge move that would leave bounds or make a side smaller than minSize is dropped whole.
 */
package com.android.carl.carllib.cropepics;

import android.graphics.PointF;

import com.android.carl.carllib.util.TagLogger;

public class CropRect {

    public int left;
    public int right;
    public int top;
    public int bottom;

    /**
     * Smallest side length in pixels that an edge drag may leave.
     */
    final int minSize = 60;

    /**
     * Limit used by move; setBounds must set it before any move with handle 1 to 4 or 6.
     */
    CropRect bounds;
    /**
     * Height divided by width; 0 means the aspect is free.
     */
    float ratio = 0f;

    TagLogger log = new TagLogger("CropeRect:");

    // Handle codes: 1 left edge, 2 top edge, 3 right edge, 4 bottom edge, 6 whole rect
    private int computeHandle(float x, float y) {

        // Edges are tested in the order left, right, top, bottom, each within 20 px, so a press
        // near a corner picks the side edge. With a frame of 100..400 by 50..300, a touch at (110,
        // 60) gives 1, not 2.
        if (Math.abs(left - x) < 20f) {
            handle = 1;
        } else if (Math.abs(right - x) < 20f) {
            handle = 3;
        } else if (Math.abs(top - y) < 20f) {
            handle = 2;
        } else if (Math.abs(bottom - y) < 20f) {
            handle = 4;
        } else {
            handle = 6;
        }

        return handle;
    }

    private int handle;

    public int getHandle() {
        return handle;
    }

    public int getHandleAt(float x, float y) {
        return computeHandle(x, y);
    }

    public PointF getHandlePoint(int handle) {

        PointF result = null;

        switch (handle) {
            case 1:
                // The shift binds more loosely than the addition, so this is the midpoint: top 100
                // and bottom 301 give 200.
                result = new PointF((left), (top + bottom >> 1));
                break;
            case 2:
                result = new PointF((left + right >> 1), (top));
                break;
            case 3:
                result = new PointF((right), (top + bottom >> 1));
                break;
            case 4:
                result = new PointF((left + right >> 1), (bottom));
                break;
            default:
                break;
        }

        return result;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void setWithRatio(int left, int top, int right, int bottom, float ratio) {

        setRatio(ratio);

        if (ratio == 0f) {
            set(left, top, right, bottom);
        } else {

            int width = right - left;
            int height = bottom - top;

            // This is the height the full width would need at this ratio. If the area is shorter
            // than that, the width is narrowed instead and the rectangle is centred horizontally.
            int rateHeight = (int) (width * ratio);

            if (height < rateHeight) {
                // Example: a 1000x600 area at ratio 1.5 would need 1500 high, so the width becomes
                // 400 and 300 is trimmed from each side.
                int rateWidth = (int) (height * 1f / ratio);

                int subSize = width - rateWidth;
                int offset = subSize >> 1;

                left = left + offset;
                right = right - offset;

                set(left, top, right, bottom);
            } else {

                // Example: a 600x1000 area at ratio 1.5 needs 900 high, so 50 is trimmed from the
                // top and 50 from the bottom.
                int subSize = height - rateHeight;

                int offset = subSize >> 1;

                top = top + offset;
                bottom = bottom - offset;

                set(left, top, right, bottom);
            }

        }

    }

    public void setBounds(CropRect rect) {
        bounds = rect;
    }

    public int width() {
        return right - left;
    }


    public void move(float byX, float byY) {

        int nLeft = left;
        int nTop = top;
        int nRight = right;
        int nBottom = bottom;

        // Handle codes other than 1 to 4 and 6 change nothing, and the final set rewrites the same
        // values.
        if (handle == 6) {

            nLeft = (int) (left + byX);
            nRight = (int) (right + byX);
            nTop = (int) (top + byY);
            nBottom = (int) (bottom + byY);

            // Each clamp pins the edge to the limit and shifts the opposite edge by the same
            // allowed distance, so the size is kept. With left 10, a limit of 0 and a move of -30,
            // left becomes 0 and right moves by -10.
            if (nLeft < bounds.left) {
                float vX = bounds.left - left;
                nLeft = bounds.left;
                nRight = (int) (right + vX);
            }

            if (nRight > bounds.right) {
                float vX = bounds.right - right;
                nRight = bounds.right;
                nLeft = (int) (left + vX);
            }


            if (nTop < bounds.top) {
                float vY = bounds.top - top;
                nTop = bounds.top;
                nBottom = (int) (bottom + vY);
            }

            if (nBottom > bounds.bottom) {
                float vY = bounds.bottom - bottom;
                nBottom = bounds.bottom;
                nTop = (int) (top + vY);
            }

        } else if (handle < 5) {
            switch (handle) {
                case 1:
                    nLeft = (int) (nLeft + byX);
                    if (ratio != 0) {
                        // With a fixed ratio, a left or right drag sets the height from the new
                        // width, anchored at the top. A top or bottom drag sets the width from the
                        // new height, anchored at the left.
                        nBottom = nTop + (int) ((nRight - nLeft) * ratio);
                    }
                    break;
                case 2:
                    nTop = (int) (nTop + byY);
                    if (ratio != 0) {
                        nRight = nLeft + (int) ((nBottom - nTop) / ratio);
                    }
                    break;
                case 3:
                    nRight = (int) (nRight + byX);
                    if (ratio != 0) {
                        nBottom = nTop + (int) ((nRight - nLeft) * ratio);
                    }
                    break;
                case 4:
                    nBottom = (int) (nBottom + byY);
                    if (ratio != 0) {
                        nRight = nLeft + (int) ((nBottom - nTop) / ratio);
                    }
                    break;

            }


            // The whole move is rejected rather than clamped, so the frame stays as it was if any
            // side would pass the limits.
            if (nLeft < bounds.left
                    || nRight > bounds.right
                    || nTop < bounds.top
                    || nBottom > bounds.bottom) {
                return;
            }


            if (nRight - nLeft < minSize || nBottom - nTop < minSize) {
                return;
            }


        }


        set(nLeft, nTop, nRight, nBottom);

    }

    public int height() {
        return bottom - top;
    }

    public PointF handlePoint() {
        return getHandlePoint(handle);
    }

    @Override
    public String toString() {
        return left + "  " + top + "  " + right + "  " + bottom;
    }


}
