/*
 * A horizontal strip that lays its children out left to right, aligns them to its bottom edge and
 * lets the user drag the row sideways. Drags end in a fling or a snap-back driven by a Scroller,
 * and shade bitmaps mark the sides where more content is hidden. dispatchTouchEvent first passes
 * every event to onTouchEvent for scrolling, then forwards it to the child under the down point.
 * Forwarding stops once a drag moves 10 pixels from the down point, after which that child gets a
 * cancel event. onLayout computes maxScroll, which flingOrSnap and drawShades rely on. Every touch
 * event also reschedules a check 150 ms later that pulls the strip back into range.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;

/**
 * Horizontally scrollable bar that lays its children out in a row and forwards touches to the
 * child under the finger while it is not being scrolled.
 */
public class TopBar extends LinearLayout {
    /**
     * Static, so the flag is shared by every TopBar; it is reset on each down event and set once a
     * move leaves the 10 pixel zone around the down point.
     */
    public static boolean isScrolling = false;

    TagLogger log = new TagLogger("TopBar:");

    final private int slop = 20;

    /**
     * Duration in milliseconds of every fling and snap animation.
     */
    final int scrollDuration = 800;
    Scroller scroller;
    VelocityTracker velocityTracker;
    View touchedChild;
    boolean touchDown;
    public Handler handler;
    Runnable checkUpTask;
    /**
     * Largest allowed scrollX, recomputed by each onLayout; it is 0 when the content fits.
     */
    int maxScroll;
    Bitmap leftShade, rightShade;
    /**
     * lastPoint holds the previous event position for drag deltas; downPoint anchors the drag
     * threshold.
     */
    PointF lastPoint, downPoint;

    boolean touching;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        velocityTracker = VelocityTracker.obtain();
        scroller = new Scroller(getContext());
        lastPoint = new PointF();
        downPoint = new PointF();
        handler = new Handler();
    }

    /**
     * Out of range, the strip animates back to 0 or to maxScroll. Inside the range it moves by
     * -initV, so a positive velocity lowers scrollX. Positive values are capped at sx and negative
     * ones at sx - maxScroll, e.g. sx 100, maxScroll 300 and initV -500 become -200 and end at
     * 300. A zero initV inside the range does nothing.
     */
    private void flingOrSnap(int initV) {
        int sx = getScrollX();
        if (sx < 0) {
            scroller.startScroll(sx, 0, -sx, 0, scrollDuration);
        }
        else if (sx > maxScroll) {
            scroller.startScroll(sx, 0, maxScroll - sx, 0, scrollDuration);
        }
        else if (initV != 0) {
            if (initV < 0) {
                if (initV <= sx - maxScroll) {
                    initV = sx - maxScroll;
                }
            }
            else if (initV > 0) {
                if (initV >= sx) {
                    initV = sx;
                }
            }
            smoothScrollBy(initV);
        }
    }

    private boolean isNear(float a, float b) {
        // True when the two coordinates differ by less than 10 pixels.
        return Math.abs(a - b) < 10;
    }

    /**
     * Only x is tested, against window positions taken relative to this view, so the hit follows
     * the scrolled content. The first visible child whose span strictly contains x wins; null if
     * none.
     */
    private View findChildAt(float x, float y) {
        int[] winPos = new int[2];
        this.getLocationInWindow(winPos);

        int cnt = getChildCount();
        View result = null;
        int[] rPos = new int[2];

        for (int i = 0; i < cnt; ++i) {
            final View item = getChildAt(i);
            if (item != null) {
                if (item.getVisibility() != View.VISIBLE) {
                    continue;
                }
                item.getLocationInWindow(rPos);
                rPos[0] -= winPos[0];
                if ((x > rPos[0]) && (x < (rPos[0] + item.getMeasuredWidth()))) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    private void loadShades() {
        // Decoded lazily, at most once per bitmap.
        if (leftShade == null) {
            leftShade = BitmapFactory.decodeResource(getResources(), R.drawable.lit);
        }
        if (rightShade == null) {
            rightShade = BitmapFactory.decodeResource(getResources(), R.drawable.rit);
        }
    }

    private void smoothScrollBy(int offset) {
        final int sx = getScrollX();
        // The offset is negated here, which is why flingOrSnap passes velocity-signed amounts.
        scroller.startScroll(sx, 0, -offset, 0, scrollDuration);
    }

    // snaps the bar back into range shortly after the last touch event
    private void scheduleCheckUp() {
        // Without a handler no check-up is scheduled. The single Runnable is reused and any
        // pending run is removed first, so only the last event's check executes; flingOrSnap(0)
        // then moves the strip only if it is out of range.
        log.error("check up..." + (handler == null));
        if (handler == null) {
            return;
        }
        if (checkUpTask == null) {
            checkUpTask = new Runnable() {
                @Override
                public void run() {
                    log.error("check up...execute");
                    flingOrSnap(0);
                    invalidate();
                }
            };
        }
        else {
            handler.removeCallbacks(checkUpTask);
        }
        handler.postDelayed(checkUpTask, 150);
    }

    public void drawShades(Canvas canvas) {
        // Drawing happens in scrolled coordinates, so adding oldSx pins the shades to the visible
        // edges. The left shade appears once scrolled past 0 and the right one while below
        // maxScroll.
        if (maxScroll > 0) {
            if ((leftShade == null) || (rightShade == null)) {
                loadShades();
            }
            int oldSx = getScrollX();
            int y, x;
            if (oldSx > 0) {
                y = (getMeasuredHeight() - leftShade.getHeight()) >> 1;
                canvas.drawBitmap(leftShade, oldSx, y, null);
            }
            if (oldSx < maxScroll) {
                x = oldSx + getMeasuredWidth() - rightShade.getWidth();
                y = (getHeight() - rightShade.getHeight()) >> 1;
                canvas.drawBitmap(rightShade, x, y, null);
            }

        }
    }

    @Override
    public void computeScroll() {
        // Advances a running Scroller animation one frame and requests another draw until it
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Shades are drawn after the children so they overlay them.
        super.dispatchDraw(canvas);
        drawShades(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Scrolling sees every event first; this method consumes all events by returning true.
        onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isScrolling = false;
            this.touchedChild = findChildAt(event.getX(), event.getY());
            break;
        }
        // Events go to the child under the down point until a drag starts; the child then gets a
        // cancel event and nothing more.
        if ((touchedChild != null) && (!isScrolling)) {
            // Moving the event to (1,1) keeps it inside the child's bounds wherever the finger is,
            // so the child still registers the press.
            event.setLocation(1, 1);
            touchedChild.onTouchEvent(event);
        }
        else if (touchedChild != null) {
            // The child gets one cancel and touchedChild is cleared, so the rest of the gesture
            // reaches no child.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            cancel.setLocation(1, 1);
            touchedChild.onTouchEvent(cancel);
            cancel.recycle();
            touchedChild = null;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        log.error("onLayout");
        // Children are bottom-aligned: each top is the strip's measured height minus the child's
        // height. The l and r parameters are reused as locals.
        int maxHt = getMeasuredHeight();
        int x = getPaddingLeft(), y;
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            View item = getChildAt(i);
            if (item.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) item.getLayoutParams();
            int ll = lp.leftMargin + x;
            l = ll;
            r = l + item.getMeasuredWidth();
            y = maxHt - item.getMeasuredHeight();
            item.layout(l, y, r, y + item.getMeasuredHeight());
            x = r + lp.rightMargin;
            log.error("");
        }
        // Content right edge plus right padding minus the visible width, e.g. children ending at
        // 700 with padding 10 in a 480 wide strip give 230.
        this.maxScroll = getPaddingRight() + x - getMeasuredWidth();
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        log.error("WDCNT:" + this.maxScroll);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED specs let each child take its natural size regardless of the strip's width.
        final int cWidthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.UNSPECIFIED);
        final int cHeightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.UNSPECIFIED);

        int cnt = getChildCount();
        int cWidth = 0;
        int mxHt = 0;
        for (int i = 0; i < cnt; ++i) {
            View chd = getChildAt(i);
            if (chd.getVisibility() == View.GONE) {
                continue;
            }
            chd.measure(cWidthSpec, cHeightSpec);
            int tmp = chd.getMeasuredHeight();
            LayoutParams lp = (LayoutParams) chd.getLayoutParams();
            // A missing LayoutParams is treated as zero margins.
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            mxHt = tmp > mxHt ? tmp : mxHt;
            cWidth += chd.getMeasuredWidth() + (lp.leftMargin + lp.rightMargin);
        }

        // An exact height overrides the tallest child's height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            mxHt = mHeight;
        }

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(mWidth, mxHt);
        }
        else {
            // Without an exact width, the strip is as wide as its content but no wider than the
            // offered size.
            cWidth = cWidth < mWidth ? cWidth : mWidth;
            setMeasuredDimension(cWidth, mxHt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        log.error("on touching " + touching + "   " + isScrolling);
        scheduleCheckUp();
        final float x = event.getX();
        final float y = event.getY();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.abortAnimation();
            downPoint.set(x, y);
            touchDown = true;
            isScrolling = false;
            break;
        case MotionEvent.ACTION_UP:
            touchDown = false;
            // The velocity unit is pixels per 10 ms, and the shift multiplies it by 16 to get a
            // fling distance, e.g. 3 becomes 48.
            velocityTracker.computeCurrentVelocity(10);
            flingOrSnap((int) (velocityTracker.getXVelocity()) << 4);
            break;
        case MotionEvent.ACTION_MOVE:
            if ((!isScrolling) && (!isNear(downPoint.x, x))) {
                isScrolling = true;
            }
            // Moving the finger left raises scrollX by the distance since the last event;
            // scrolling is not limited while dragging, and the snap-back fixes the overshoot.
            scrollBy((int) (lastPoint.x - x), 0);
            break;
        }
        lastPoint.set(x, y);
        invalidate();
        return true;
    }

    public void setHandler(Handler handler) {
        // Setting null disables the delayed snap-back check.
        this.handler = handler;
    }

    public void setOnChildCLickLis(View.OnClickListener lis) {
        // Only children present now get the listener; children added later do not.
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            getChildAt(i).setOnClickListener(lis);
        }
    }

}
