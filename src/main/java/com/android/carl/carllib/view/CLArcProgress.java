/*
 * Draws a pie-style progress indicator: a full disc in the back color, with a wedge in the front
 * color on a slightly smaller disc. The wedge sweeps clockwise from the three o'clock position by
 * the current angle. onMeasure squares the view and calls updateArcBounds, which sizes both discs
 * from the measured width. setCurrentAngle clamps the angle and invalidates. A ValueAnimator can
 * write the same field through its update listener, while the animating flag blocks direct
 * updates.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CLArcProgress extends View{
    Paint paint;
    int frontColor = 0xffff00ff;
    int backColor = 0xff444444;
    int angle = 0;
    int duration = 150;
    ValueAnimator animator;
    float density,strokeWidth;
    boolean animating;
    RectF outerBounds,innerBounds;

    public CLArcProgress(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }

    /**
     * Both discs are centred on the measured size, padding included, and their radius comes from
     * half the padded width. With density 2 (stroke 6) and width 200 without padding, the outer
     * radius is 94 and the inner 88. Because the paint keeps its default fill style, the front
     * wedge leaves a 6 px rim of back color.
     */
    private void updateArcBounds(){
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int x = width >> 1;
        int y = height >> 1;
        int r = ((width - getPaddingLeft() - getPaddingRight()) >> 1);
        r -= strokeWidth;
        outerBounds.set(x - r,
                y - r,
                x + r,
                y + r);
        r -= strokeWidth;
        innerBounds.set(x - r,
                y - r,
                x + r,
                y + r);
    }

    private void init(){
        outerBounds =  new RectF();
        innerBounds = new RectF();
        density = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = 3 * density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        animator = new ValueAnimator();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animator must supply int values, since the animated value is cast to
                // Integer. A redraw is requested only when the angle actually changes, and
                // postInvalidate lets this run off the UI thread.
                int value = (Integer)valueAnimator.getAnimatedValue();
                if(value != angle){
                    angle = value;
                    Log.e("CLPARC",""+ angle);
                    postInvalidate();
                }
            }
        });
    }

    /**
     * Negative angles become 0, and anything above 360 is reduced in steps of 360 until it is at
     * most 360. So 725 becomes 5, while 720 becomes a full 360.
     */
    private void setAngle(int ang){
        if(ang < 0){
            ang = 0;
        }
        while (ang > 360){
            ang -= 360;
        }
        angle = ang;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        // Repeats setAngle's clamping because the animator writes angle directly without it.
        int ang = angle;
        if(ang < 0){
            ang = 0;
        }
        while (ang > 360){
            ang -= 360;
        }
        paint.setColor(backColor);
        canvas.drawArc(outerBounds,0,360, true, paint);
        paint.setColor(frontColor);
        canvas.drawArc(innerBounds,0, ang, true, paint);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec){
        super.onMeasure(widthSpec,heightSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // The smaller measured side, clamped to 80..250 dp, becomes the content size of a square.
        // At density 2, a 600 by 400 px measurement yields 400 px of content plus padding on each
        // axis.
        w = w < h ? w : h;
        int min = (int)(80 * density);
        int max = (int)(250 * density);
        if(w < min){
            w = min;
        }
        if(w > max){
            w = max;
        }
        setMeasuredDimension(getPaddingLeft() + w + getPaddingRight(),getPaddingTop() + w + getPaddingBottom());
        if(getBackground() == null){
            setBackgroundColor(0xffffffff);
        }
        updateArcBounds();
    }

    public void setBackLayerColor(int color){
        backColor = color;
    }

    /**
     * Ignored while an animation runs, so the animator's values are not overwritten.
     */
    public void setCurrentAngle(int value){
        if(!animating){
            setAngle(value);
        }
    }

    public void setFrontLayerColor(int color){
        frontColor = color;
    }

}
