/*
 * Draws the crop frame over the displayed image and lets the user edit it by touch. The view first
 * calls setImageBounds with the on-screen image area. That call fits cropRect inside the area at
 * the given height-to-width ratio and makes the same area object the frame's movement limit. A
 * press picks a handle, and each later move drags it by the change since the last touch. draw
 * darkens everything outside the frame, then outlines the frame and marks an edge that is being
 * dragged.
 */
package com.android.carl.carllib.cropepics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.MotionEvent;

public class CropOverlay {

    Paint borderPaint;
    Paint handlePaint;
    int shadeColor = (0x55000000);
    /**
     * Extra margin around the image within which a press still starts a drag; the constructor
     * scales it by screen density.
     */
    int touchSlop = 15;
    CropRect imageBounds = new CropRect();
    CropRect cropRect = new CropRect();
    PointF lastTouch;

    public CropOverlay(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        borderPaint = new Paint();
        borderPaint.setColor(0xFFFF0000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f * density);

        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(2f * density);
        handlePaint.setColor(0xFFFFFFFF);

        lastTouch = new PointF();

        // The compound assignment truncates back to int: 15 at density 2.75 gives 41.
        touchSlop *= density;

    }

    /**
     * Outlines a 10x10 px square centred on the point; unlike the strokes, its size is not scaled
     * by density.
     */
    private void drawHandle(Canvas canvas, float centerX, float centerY) {

        float halfSize = 5f;

        canvas.drawRect((centerX - halfSize), (centerY - halfSize), (centerX + halfSize), (centerY + halfSize), handlePaint);

    }

    private boolean isInsideImage(float x, float y) {

        if (x < imageBounds.left - touchSlop
                || x > imageBounds.right + touchSlop
                || y < imageBounds.top - touchSlop
                || y > imageBounds.bottom + touchSlop) {
            return false;
        }


        return true;
    }

    private void drawHandles(Canvas canvas) {

        // This is null unless an edge handle (1 to 4) is active, so moving the whole frame shows
        // no marker.
        PointF handle = cropRect.handlePoint();
        if (handle != null) {
            drawHandle(canvas, handle.x, handle.y);
        }


    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, borderPaint);
    }

    private void drawShade(Canvas canvas) {

        canvas.save();
        // The DIFFERENCE clip leaves out the frame, so the translucent black fill darkens only the
        // area outside it. save and restore drop the clip before the border is drawn.
        canvas.clipRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, Region.Op.DIFFERENCE);
        canvas.drawARGB(0x99, 0x00, 0x00, 0x00);
        canvas.restore();

    }

    public void setRatio(float ratio) {
        cropRect.setWithRatio(imageBounds.left, imageBounds.top, imageBounds.right, imageBounds.bottom, ratio);
    }

    public void setImageBounds(int left, int top, int right, int bottom, float ratio) {
        imageBounds.set(left, top, right, bottom);
        cropRect.setWithRatio(left, top, right, bottom, ratio);
        // This shares the imageBounds object rather than copying it, so later changes to
        // imageBounds also change the frame's limits.
        cropRect.setBounds(imageBounds);

    }

    public final void draw(Canvas canvas) {

        drawShade(canvas);
        drawBorder(canvas);
        drawHandles(canvas);

    }

    public boolean isCropChanged() {
        int imageWidth = imageBounds.width();
        int cropWidth = cropRect.width();

        int imageHeight = imageBounds.height();
        int cropHeight = cropRect.height();

        // The crop counts as changed only when a side differs by more than 10 px; an image 800
        // wide with a frame 795 wide is still unchanged.
        return Math.abs(imageWidth - cropWidth) > 10 || Math.abs(imageHeight - cropHeight) > 10;
    }


    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Returning false on the press means the view does not get the rest of this
                // gesture.
                if (!isInsideImage(x, y)) {
                    return false;
                }

                // This is called for its side effect: it stores in cropRect the handle under the
                // touch, which the later moves use.
                cropRect.getHandleAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:

                if (cropRect.getHandle() != 7) {
                    float xMove = x - lastTouch.x;
                    float yMove = y - lastTouch.y;
                    cropRect.move(xMove, yMove);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // The position is stored on every event, so each move applies only the change since the
        // previous event: going from (100,200) to (110,195) moves by (10,-5).
        lastTouch.set(x, y);

        return true;
    }
}
