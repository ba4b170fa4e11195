/*
 * Linearly interpolates a rectangle between a start and an end, moving its top-left corner and
 * scaling its width and height.
 */
package com.belronix.apps.collage;

import android.graphics.Rect;

public class RectTween{
    Rect from = new Rect();
    Rect to = new Rect();
    Rect current = new Rect();
    public CollageItem owner;
    int dx, dy;
    float scaleX, scaleY;
    int baseWidth, baseHeight;

    public RectTween(){
    }

    private void computeDeltas(){
        dx = to.left - from.left;
        dy = to.top - from.top;

        scaleX = to.width() * 1.0f / from.width();
        scaleY = to.height() * 1.0f / from.height();

        // Scales are stored minus one, so 1 + scale * factor in interpolate is 1 at factor 0 and
        // the full ratio at factor 1. Example: from 0,0,100,100 to 50,20,250,120 gives dx 50, dy
        // 20, scaleX 1 and scaleY 0, and factor 0.5 yields 25,10,175,110.
        scaleX -= 1.0f;
        scaleY -= 1.0f;

        baseWidth = from.width();
        baseHeight = from.height();
    }

    public Rect interpolate(float factor){
        current.left = (int)(from.left + dx * factor);
        current.top = (int)(from.top + dy * factor);
        float scaleA = 1.0f + scaleX * factor;
        float scaleB = 1.0f + scaleY * factor;
        current.right = (int)(baseWidth * scaleA + current.left);
        current.bottom = (int)(baseHeight * scaleB + current.top);
        // Every call returns the same Rect instance, so a caller must copy it to keep a value.
        return current;
    }

    public void setup(CollageItem owner, Rect input, Rect output){
        this.owner = owner;
        from.set(input);
        to.set(output);
        computeDeltas();
    }

};
