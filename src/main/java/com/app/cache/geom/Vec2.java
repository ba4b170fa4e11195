package com.app.cache.geom;

/**
 * Mutable integer pair: a point, a vector or a size (x = width, y = height).
 */
public class Vec2 {

    public int x;
    public int y;

    public Vec2() {
    }

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = (int) x;
        this.y = (int) y;
    }
}
