/*
 * Base gesture listener whose handlers do nothing, holding a sprite's pixel position and size and
 * an optional render callback. The viewport mapper is static and shared by every sprite, so one
 * setViewport call serves them all. Subclasses override the gesture methods they need and call
 * requestRedraw after changing what is drawn.
 */
package com.android.carl.carllib.sprite;

import android.graphics.PointF;

import com.android.carl.carllib.util.TouchGestureDetector;

public class SpriteBase implements TouchGestureDetector.GestureListener {
    protected RenderRequester requester;
    protected int width;
    protected int height;
    protected int posX;
    protected int posY;
    /**
     * Null until setViewport is called; Sprite methods that convert coordinates dereference it.
     */
    static ViewportMapper viewport;

    /**
     * Replaces the mapper for all sprites at once and should follow each surface size change.
     */
    public static void setViewport(int width, int height) {
        viewport = new ViewportMapper(width, height);
    }

    @Override
    public void onPointerCountChange(int pointerCount) {
    }

    @Override
    public void onFling(int velocityX, int velocityY) {
    }

    @Override
    public void onScale(PointF center, float scaleDiff) {
    }

    public void setRequester(RenderRequester requester) {
        this.requester = requester;
    }

    @Override
    public boolean onDown(float x, float y) {
        return false;
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
    }

    @Override
    public void onVelocity(float velocityX, float velocityY) {
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onTap(float x, float y) {
    }

    @Override
    public int getMaxVelocity(float velocityX, float velocityY) {
        return 0;
    }

    public interface RenderRequester {
        void requestRender();
    }

    /**
     * Does nothing when no requester has been set.
     */
    public void requestRedraw() {
        if (requester != null) {
            requester.requestRender();
        }
    }

    public int getPosX() {
        return posX;
    }
}
