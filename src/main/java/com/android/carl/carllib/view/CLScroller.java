/*
 * A ViewGroup that pans its first child inside its own bounds by laying the child out again at
 * negative offsets, rather than by scrolling the view. onMeasure measures the child with
 * UNSPECIFIED specs so it can be larger than the container. onLayout centres the child and sets
 * the scroll offsets and limits from that centring. Touches go to a GestureDetector: onScroll
 * moves the child at once through scrollBy, while onFling clamps a target and runs a 500 ms
 * decelerating ValueAnimator whose updates Fling.applyFraction turns into positions. onDown
 * cancels a running animation, so a new touch stops a fling.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.android.carl.carllib.util.TagLogger;

public class CLScroller extends ViewGroup implements GestureDetector.OnGestureListener
{

    GestureDetector detector;
    View child;
    /**
     * Current pan offset. The child is laid out at (-scrollX, -scrollY), so 0 puts its left or top
     * edge on the container's edge.
     */
    int scrollX, scrollY;
    /**
     * Upper bounds for scrollX and scrollY. An axis whose bound is 0 never moves in scrollBy or
     * startFling.
     */
    int maxScrollX, maxScrollY;
    Rect childRect;
    int childWidth, childHeight;
    ValueAnimator animator;
    Fling fling;
    /**
     * True from startFling until the animator ends or is cancelled; onDown uses it to stop a
     * running fling.
     */
    boolean animating;

    /**
     * One animated move from (startX, startY) by (deltaX, deltaY). The animator's 0..1 fraction
     * maps linearly onto it, and the interpolator supplies the easing.
     */
    class Fling
    {
        int startX, deltaX, startY, deltaY;

        public Fling(int startX, int deltaX, int startY, int deltaY)
        {
            this.startX = startX;
            this.deltaX = deltaX;
            this.startY = startY;
            this.deltaY = deltaY;
        }

        public void applyFraction(float fraction)
        {
            // An axis with zero delta keeps its current offset. Example: startX 100, deltaX 200
            // and fraction 0.5 give scrollX 200.
            if (deltaX != 0)
                CLScroller.this.scrollX = (int) (startX + deltaX * fraction);
            if (deltaY != 0)
                CLScroller.this.scrollY = (int) (startY + deltaY * fraction);
            // Uses the same placement formula as scrollBy, then invalidates the container so it
            // redraws.
            CLScroller.this.child.layout(-scrollX, -scrollY, childWidth- scrollX, childHeight - scrollY);
            CLScroller.this.invalidate();
        }

        public boolean hasDelta() {
            return deltaY != 0 || deltaX != 0;
        }
    }

    public CLScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // This view is its own gesture listener, and onTouchEvent feeds every event to this
        // detector.
        detector = new GestureDetector(getContext(), this);
        childRect = new Rect();
        // One animator is reused for every fling. Its update listener reads the fling field, which
        // startFling replaces before each start.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
               fling.applyFraction(f);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared on both end and cancel, so onDown only cancels an animation that is
                // still running.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Moves by a gesture distance, clamped so the offsets stay within 0..maxScrollX and
     * 0..maxScrollY. Example: with scrollX 50 and maxScrollX 200, deltaX -80 gives dx -30, so
     * deltaX becomes -50 and scrollX ends at 0. deltaX 170 gives dx 220, so deltaX becomes 150 and
     * scrollX ends at 200.
     */
    private void scrollBy(float deltaX, float deltaY)
    {
        TagLogger.logDebug(this, "scroll by is called");
        int dx = (int) (scrollX + deltaX);
        int dy = (int) (scrollY + deltaY);
        if (maxScrollX > 0) {
            if (dx < 0)
                deltaX = 0 - scrollX;
            else if (dx >= maxScrollX)
                deltaX = maxScrollX - scrollX;
        } else
            deltaX = 0f;
        if (maxScrollY > 0) {
            if (dy < 0)
                deltaY = 0 - scrollY;
            else if (dy >= maxScrollY)
                deltaY = maxScrollY - scrollY;
        } else
            deltaY = 0f;

        // Layout is skipped when both clamped deltas are zero, for example when already at a
        // bound. The compound assignments truncate the float deltas to int.
        if (deltaY != 0f || deltaX != 0f) {
           scrollX += deltaX;
           scrollY += deltaY;
           child.layout(-scrollX, -scrollY, childWidth- scrollX, childHeight - scrollY);
           child.invalidate();
       }
    }

    /**
     * Applies the same clamping as scrollBy, but the clamped delta is animated through a new Fling
     * instead of applied at once. The negated velocity in pixels per second is used as the
     * distance, so a 1200 px/s fling aims 1200 px away before clamping.
     */
    private void startFling(float deltaX, float deltaY)
    {
        TagLogger.logDebug(this, "scroll by is called");
        int dx = (int) (scrollX + deltaX);
        int dy = (int) (scrollY + deltaY);
        if (maxScrollX > 0) {
            if (dx < 0)
                deltaX = 0 - scrollX;
            else if (dx >= maxScrollX)
                deltaX = maxScrollX - scrollX;
        } else
            deltaX = 0f;
        if (maxScrollY > 0) {
            if (dy < 0)
                deltaY = 0 - scrollY;
            else if (dy >= maxScrollY)
                deltaY = maxScrollY - scrollY;
        } else
            deltaY = 0f;
        fling = new Fling((int) scrollX, (int) deltaX, (int) scrollY, (int) deltaY);
        // A fling that clamps to zero on both axes starts no animation and leaves animating false.
        if (fling.hasDelta()) {
            animating = true;
            animator.start();
            invalidate();
        }
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return getMeasuredWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return scrollX;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return maxScrollX;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getMeasuredWidth();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollRange() {
        return maxScrollY;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running fling at its current position.
        if(animating)
            animator.cancel();
        // The return value reports whether any axis can move. onTouchEvent ignores it and always
        // returns true.
        if (maxScrollX != 0 || maxScrollY != 0)
            return true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        TagLogger.logError(this, "on fling is called" + velocityX + "  " + velocityY);
        // Velocities are negated so that content follows the finger: a rightward fling lowers
        // scrollX, which moves the child right.
        startFling(-velocityX, -velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector's distances are the previous position minus the current one, so they
        // already carry the sign scrollBy expects.
        scrollBy(distanceX, distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both results are discarded. Returning true keeps this view receiving the rest of each
        // gesture.
        super.onTouchEvent(event);
        detector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out the child at index 0, if there is one. Every layout pass centres it again and
        // resets both scroll offsets.
        View v = getChildAt(0);
        if (v == null)
            return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int cw = v.getMeasuredWidth();
        int ch = v.getMeasuredHeight();

        // The shift binds more loosely than the minus, so this is (width - cw) / 2, negative when
        // the child is larger. Example: width 400 and cw 1000 give cl = -300.
        int cl = width - cw >> 1, ct = height - ch >> 1;

        childRect.set(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        v.layout(cl, ct, cl+ cw, ct + ch);

        child = v;
        // When the child fits (cl > 0), the axis gets a bound of 0 and cannot move. Otherwise, for
        // cl = -300, scrollX becomes 300 and maxScrollX 600: the child starts centred with 300 px
        // of travel each way.
        if (cl > 0)
        {
            scrollX = -cl;
            maxScrollX = 0;
        }
        else
        {
            scrollX = -cl;
            maxScrollX = scrollX << 1;
        }

        if (ct > 0)
        {
            scrollY = -ct;
            maxScrollY = 0;
        }
        else
        {
            scrollY = -ct;
            maxScrollY = scrollY << 1;
        }
        // Stored for the layout calls in scrollBy and Fling, which keep the child at its measured
        // size.
        childWidth = v.getMeasuredWidth();
        childHeight = v.getMeasuredHeight();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0)
        {
            int sw = MeasureSpec.getSize(widthMeasureSpec);
            int sh = MeasureSpec.getSize(heightMeasureSpec);
            // UNSPECIFIED lets the child measure larger than this view, which is what gives it
            // room to pan. The parent's sizes are passed only as hints.
            int mw = MeasureSpec.makeMeasureSpec(sw, MeasureSpec.UNSPECIFIED);
            int mh = MeasureSpec.makeMeasureSpec(sh, MeasureSpec.UNSPECIFIED);
            View v = getChildAt(0);
            measureChild(v, mw, mh);
        }
    }

}
