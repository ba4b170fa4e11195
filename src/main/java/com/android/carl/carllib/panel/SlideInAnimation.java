/*
 * Translates a panel's view from a start offset to its resting place over 220 ms. The constructor
 * hides the view, and startDelayed later shows it and starts the animation through the handler.
 * When the animation ends, the panel moves to state 2 and the stack hides the panel below it. The
 * animation then drops its panel reference.
 */
package com.android.carl.carllib.panel;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.android.carl.carllib.util.TagLogger;

public class SlideInAnimation extends Animation {
    protected float fromX;
    protected float fromY;
    protected float toX;
    protected float toY;
    Panel panel;
    View view;
    int originalVisibility;
    /**
     * Zero keeps the distances given to the constructor. A non-zero value makes captureSize
     * replace the start offset with the view's measured size.
     */
    int gravity;
    /**
     * Wall-clock time set when startDelayed starts the animation; zero until then.
     */
    long startTime = 0;
    long cachedOffset = -1;

    public SlideInAnimation(Panel panel, float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.panel = panel;
        view = panel.view;
        originalVisibility = view.getVisibility();
        // Stays hidden until startDelayed makes it visible.
        view.setVisibility(View.GONE);
        setDuration(220);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                captureSize();
                // The view reference is dropped once the animation starts; startDelayed's runnable
                // has already used it by then.
                view = null;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reaching state 2 delivers any pending data and makes isShown true.
                SlideInAnimation.this.panel.changeState(2);
                if (SlideInAnimation.this.panel.stack != null) {
                    SlideInAnimation.this.panel.stack.attach(SlideInAnimation.this.panel);
                }
                SlideInAnimation.this.panel = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void captureSize() {
        // Bottom gravity starts the view its own height below its resting place; any other gravity
        // starts it its own width to the side.
        if (gravity == 0) return;
        if (gravity == Gravity.BOTTOM) {
            int h = view.getHeight();
            TagLogger.logDebug(this, "my ht is " + h);
            fromY = h;
        } else {
            fromX = view.getWidth();
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void startDelayed(Handler handler, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                view.setAnimation(SlideInAnimation.this);
                startTime = System.currentTimeMillis();
                start();
                view.invalidate();
            }
        }, delay);

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear on each axis. For example, fromY 450 and toY 0 at interpolated time 0.5 give a
        // translation of 225; an axis whose ends are equal stays at that value.
        float dx = fromX, dy = fromY;
        float tdx = dx, tdy = dy;
        if (fromX != toX) {
            tdx = (dx + (toX - dx) * interpolatedTime);
        }
        if (fromY != toY) {
            tdy = dy + (toY - dy) * interpolatedTime;
        }
        t.getMatrix().setTranslate(tdx, tdy);
    }

    @Override
    public long getStartOffset() {
        // The first call after start() records how many ms have passed since then, and every later
        // call returns that same value; before startDelayed it is 0. Example: first asked 16 ms
        // after start, the offset stays 16.
        if (startTime != 0) {
            if (cachedOffset < 0) {
                cachedOffset = (System.currentTimeMillis() - startTime);
            }
            
            return cachedOffset;
        }
        return 0;
    }
}
