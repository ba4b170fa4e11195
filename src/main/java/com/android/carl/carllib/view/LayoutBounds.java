package com.android.carl.carllib.view;

/**
 * Rectangle bounds with a scale, a weight, a key used for equality and an
 * optional tag. An offset can be recorded and later applied, scaled, to a copy.
 */
public class LayoutBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float scale = 1;
    public float weight;

    // identifies these bounds in equals
    public int key;

    /**
     * Offset recorded by #setPendingOffset and applied, scaled, by #scaleOffsetTo.
     **/
    int pendingDx;
    int pendingDy;

    public Object tag;


    public LayoutBounds() {
    }

    public LayoutBounds(int width, int height) {
        left = top = 0;
        right = width;
        bottom = height;
    }

    public int centerX() {
        return (left + right) >> 1;
    }

    public void offsetX(int x) {
        left += x;
        right += x;
    }

    public void offsetY(int y) {
        top += y;
        bottom += y;
    }

    public void offset(int x, int y) {
        offsetX(x);
        offsetY(y);
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /**
     * -1 means "keep this axis"; width and height are preserved, so -1 cannot be set as a real
     * coordinate.
     */
    public void setTopLeft(int left, int top) {
        if (left != -1) {
            int w = width();
            this.left = left;
            this.right = w + this.left;
        }
        if (top != -1) {
            int h = height();
            this.top = top;
            this.bottom = h + this.top;
        }
    }

    /**
     * Each edge equal to -1 is left unchanged.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        if (left != -1) {
            this.left = left;
        }

        if (top != -1) {
            this.top = top;
        }

        if (right != -1) {
            this.right = right;
        }

        if (bottom != -1) {
            this.bottom = bottom;
        }
    }

    /**
     * A null source zeroes the edges but keeps scale and weight. Key, tag and pending offset are
     * never copied.
     */
    public void copyFrom(LayoutBounds from) {
        if (from == null) {
            setBounds(0, 0, 0, 0);
        } else {
            left = from.left;
            right = from.right;
            top = from.top;
            bottom = from.bottom;
            scale = from.scale;
            weight = from.weight;
        }
    }

    /**
     * Copies these bounds into {@code to} and moves it by the pending offset multiplied by {@code scale}.
     *
     * @param to      the bounds that receive the result
     * @param scale   the factor applied to the pending offset
     */
    public void scaleOffsetTo(LayoutBounds to, float scale) {
        // Truncates toward zero, e.g. pendingDx=5, scale=0.5 gives dx=2.
        int dx = (int) (this.pendingDx * scale);
        int dy = (int) (this.pendingDy * scale);
        to.copyFrom(this);
        to.offset(dx, dy);
    }

    /**
     * Records the offset to apply later.
     *
     * @param dx horizontal offset
     * @param dy vertical offset
     *
     * @return true if pendingDx or pendingDy is non-zero.
     */
    public boolean setPendingOffset(int dx, int dy) {
        pendingDx = dx;
        pendingDy = dy;
        return pendingDx != 0 || pendingDy != 0;
    }

    /**
     * Sets the tag of these bounds.
     *
     * @param tag the object to attach
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        LayoutBounds other = (LayoutBounds) obj;
        // Equality depends on key alone; edges, scale and tag are ignored.
        return key == other.key;
    }
}
