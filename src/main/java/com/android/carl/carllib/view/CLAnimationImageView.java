/*
 * Keeps the result of a view animation on the image. The image matrix is captured when an
 * animation starts. When it ends, that matrix is combined with animMatrix if one is set, then
 * applied again and redrawn.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CLAnimationImageView extends ImageView {
    Matrix animMatrix,baseMatrix;
    Paint paint = new Paint();

    public CLAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animMatrix != null) {
            baseMatrix.postConcat(animMatrix);
        }
        setImageMatrix(baseMatrix);
        invalidate();
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        baseMatrix = getImageMatrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Super's drawing applies the image matrix itself; restore undoes any canvas changes.
        super.onDraw(canvas);
        canvas.restore();
    }

}
