/*
 * Loading spinner drawable: a filled, stroked circle with a blurred arc on top that grows and
 * shrinks while it turns once per second. A ValueAnimator steps an angle from 0 to 360 without
 * end; each frame derives the arc's sweep and rotation from it and redraws through the host view,
 * and each repeat moves to the next colour in the list. setBounds builds the circle and the arc
 * rectangle, so the stroke and fill colour must be set before it, and the colour list before
 * start.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class SpinnerDrawable extends Drawable implements Animatable, android.graphics.drawable.Drawable.Callback {
    Drawable innerDrawable;
    int arcLimit = 32400;

    /**
     * Arc length and turn in degrees, both set on each animation frame.
     */
    float sweep;
    int rotation;

    boolean running;

    ValueAnimator animator;

    int color, strokeWidth;

    RectF bounds;
    Paint paint;

    Context context;

    int colorIndex, colorCount;

    View hostView;

    int[] colors;

    int strokeColor;

    public SpinnerDrawable(Context context, View hostView) {
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
        this.hostView = hostView;

        animator = ValueAnimator.ofInt(0, 360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int ad = (Integer) animator.getAnimatedValue();
                // The arc grows fast over the first quarter turn and shrinks over the rest: ad 45
                // gives a sweep of 126, ad 90 gives 251.1 and ad 360 gives 0.
                if (ad < 90) {
                    sweep = 2.8f * ad;
                } else {
                    sweep = 0.93f * (360 - ad);
                }
                rotation = ad;
                // The redraw is requested on the host view rather than through the drawable's
                // callback, so it is the host view that is redrawn.
                ViewCompat.postInvalidateOnAnimation(SpinnerDrawable.this.hostView);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The start handler reads the colour list's length and first entry, so setColors
                // must come before start.
                colorIndex = 0;
                colorCount = colors.length;
                paint.setColor(colors[colorIndex]);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Each full turn moves to the next colour, wrapping to the first after the last.
                colorIndex++;
                if (colorIndex >= colorCount) {
                    colorIndex = 0;
                }
                paint.setColor(colors[colorIndex]);
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Fits a square of side min(width, height) minus twice the stroke width in the centre of the
     * bounds, used for the filled ring and the arc rectangle; bounds of 92x92 with stroke 4 give a
     * side of 84 placed 4 px in.
     */
    private void buildRing() {
        Rect rect = getBounds();
        int width = rect.width();
        int height = rect.height();
        int len = width > height ? height : width;
        len -= (strokeWidth << 1);

        int left = ((width - len) >> 1) + rect.left;
        int top = ((height - len) >> 1) + rect.top;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setBounds(left, top, left + len, top + len);
        drawable.setCornerRadius(len >> 1);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(color);
        bounds.set(left, top, left + len, top + len);
        innerDrawable = drawable;
        // The arc is drawn at twice the ring's stroke width, with round ends and a blur radius
        // equal to the stroke width.
        int w = strokeWidth << 1;
        paint.setStrokeWidth(w);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setMaskFilter(new BlurMaskFilter(w >> 1, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Pushes a colour set by setColor2 onto a ring already built; before the first setBounds there
     * is no ring, and buildRing picks the colour up then.
     */
    public void applyColor() {
        if (null == innerDrawable) {
            return;
        }
        GradientDrawable drawable = (GradientDrawable) innerDrawable;
        drawable.setColor(color);
    }

    public void setColor2(int color) {
        this.color = color;
    }

    /**
     * Takes effect on the next setBounds, which uses strokeWidth for the inset and the ring.
     */
    public void setStroke(int width, int color) {
        this.strokeColor = color;
        this.strokeWidth = width;
    }

    /**
     * Restarts the colour cycle at the first entry; the array must be non-null since its length is
     * read here.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        this.colorIndex = 0;
        this.colorCount = this.colors.length;
    }

    @Override
    public void draw(Canvas canvas) {

        // setBounds must have run first, as the ring exists only after it; the ring is drawn even
        // when stopped and the arc only while running.
        innerDrawable.draw(canvas);
        if (!running) {
            return;
        }
        canvas.save();
        // The arc starts at 0 degrees, and rotation turns that start about the ring's centre.
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        canvas.drawArc(bounds, 0, sweep, false, paint);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Invalidation and scheduling requests are passed on to this drawable's own callback with
        // this drawable as the source.
        Callback callback = getCallback();
        if (null != callback) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        Callback callback = getCallback();
        if (null != callback) {
            callback.scheduleDrawable(this, runnable, l);
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Insets by strokeWidth on each side, e.g. (0,0,100,100) with stroke 4 becomes
        // (4,4,96,96). The ring and the arc rectangle are rebuilt for each new bounds.
        super.setBounds(left + strokeWidth, top + strokeWidth, right - strokeWidth, bottom - strokeWidth);
        buildRing();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void start() {
        // A start while already running is ignored; otherwise the rotation restarts at zero.
        if (!running) {
            running = true;
            rotation = 0;
            animator.start();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (running) {
            animator.cancel();
            running = false;
        }
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {

        Callback callback = getCallback();
        if (null != callback) {
            callback.unscheduleDrawable(this, runnable);
        }
    }
}
