/*
 * Converts between pixel and GL coordinates from half the viewport size, with pixel y growing
 * downward and GL y upward. Point conversions shift the origin, while delta conversions only scale
 * and flip y.
 */
package com.android.carl.carllib.sprite;

import android.graphics.Point;
import android.graphics.PointF;

public class ViewportMapper {
    int halfWidth;
    int halfHeight;

    public ViewportMapper(int width, int height) {
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    /**
     * A delta conversion with no origin shift: on an 800x600 viewport, (40,30) becomes (0.1,-0.1).
     */
    public PointF normalizedToGl(float x, float y) {
        float glX = x / halfWidth;
        float glY = y / halfHeight;

        return new PointF(glX, -glY);
    }

    public PointF pixelToGl(int x, int y) {
        float glX = x * 1.0f / halfWidth;
        float glY = y * 1.0f / halfHeight;

        return new PointF(glX, -glY);
    }

    /**
     * Also a delta conversion; the int cast truncates toward zero before y is negated.
     */
    public void glToPixel(float x, float y, int[] pixelPoints) {
        int glX = (int) (halfWidth * x);
        int glY = (int) (halfHeight * y);

        pixelPoints[0] = glX;
        pixelPoints[1] = -glY;
    }

    public void pixelPointToGl(PointF pixelPoint) {
        float glX = (pixelPoint.x - halfWidth) * 1.0f / halfWidth;
        float glY = (halfHeight - pixelPoint.y) * 1.0f / halfHeight;

        pixelPoint.set(glX, glY);
    }

    /**
     * GL (0,0) maps to pixel (400,300) on an 800x600 viewport; pixelPointToGl is the inverse but
     * rewrites its argument in place.
     */
    public Point glToPixelPoint(float x, float y) {
        int pixelX = (int) (halfWidth * (x + 1));
        int pixelY = (int) (halfHeight * (1.0f - y));

        return new Point(pixelX, pixelY);
    }
}
