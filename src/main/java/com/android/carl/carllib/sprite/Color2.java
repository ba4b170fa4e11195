/*
 * Plain holder of the RGBA float components that Sprite.drawQuad passes to glColor4f.
 */
package com.android.carl.carllib.sprite;

public class Color2 {
    float red;
    float green;
    float blue;
    float alpha;
}
