/*
 * Holds a scale and a pixel offset together with an optional delta vector; isWithin tests whether
 * that delta stays below a limit on both axes.
 */
package com.belronix.apps.collage;

import com.app.cache.geom.Vec2;

public class PictureOffset
{
    public float scale;
    public int offsetX;
    public int offsetY;

    public Vec2 delta;

    public PictureOffset()
    {
        super();
    }

    public PictureOffset(int deltaX , int deltaY , float scale)
    {
        super();

        delta = new Vec2(deltaX , deltaY);

        this.scale = scale;
    }

    /**
     * Example: a delta of (3, -4) is within 5 but not within 4; having no delta always counts as
     * within.
     */
    public boolean isWithin(int value)
    {
        if(delta != null)
        {
            final int ax = Math.abs(delta.x);
            final int ay = Math.abs(delta.y);

            return !(ax >= value || ay >= value);
        }
        return true;
    }
}
