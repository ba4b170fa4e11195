/*
 * Contract the controller uses for each collage element: bounds and sizes for hit tests and
 * snapping, a matrix with scale and rotation for gestures, and callbacks for touches in item
 * coordinates, long presses and drops.
 */
package com.belronix.apps.collage;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.app.cache.geom.Vec2;

public interface CollageItem {
    void setBounds(int left, int top, int right, int bottom);

    Rect getBounds();

    Vec2 getDisplaySize();

    Matrix getMatrix();

    int getLayer();

    boolean onTouch(MotionEvent event);

    void onDrop(float x, float y);

    void onLongPress(float currentX, float currentY);

    Vec2 getOriginalSize();

    void setMatrixAnimated(boolean animating, float scale, Matrix matrix);

    int getRotation();

    float getScale();

    boolean setRotatedMatrix(boolean limitScale, float scale, int angle, Matrix matrix);

    Vec2 getOffset();
}
