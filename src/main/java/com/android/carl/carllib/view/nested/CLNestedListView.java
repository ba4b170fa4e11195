/*
 * Lets a ListView act as a nested-scrolling child so that a parent can take part of a vertical
 * drag. On Lollipop and later the nested-scroll methods go to the framework View; on earlier
 * versions they go to a NestedScrollingChildHelper. dispatchTouchEvent records the down point and
 * looks up the nearest CLNestedContainer ancestor. It then passes the event to ListView directly,
 * or first through handleTouch, which starts a nested scroll once the finger passes the touch slop
 * and offers each move's delta to the parent. touchDownY, lastTouchY and isDragging carry the
 * gesture state from one event to the next.
 */
package com.android.carl.carllib.view.nested;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * {@link ListView} 嵌套滑动
 */
public class CLNestedListView extends ListView implements NestedScrollingChild {
    /**
     * Y of the down point; while dragging it is shifted by the parent's window offset so distances
     * stay measured in this view's moved coordinates.
     */
    float touchDownY;
    float touchDownX;
    /**
     * Y of the previous event; the difference to the current y is the per-move delta offered to
     * the parent.
     */
    float lastTouchY;
    /**
     * Minimum distance from the down point before a move counts as a drag.
     */
    int touchSlop;
    boolean isDragging;
    NestedScrollingChildHelper nestedHelper;
    /**
     * Reusable out-arrays for dispatchNestedPreScroll; index 1 holds the vertical value.
     */
    int[] scrollConsumed = new int[2];
    int[] windowOffset = new int[2];
    int[] scrollOffset = new int[2];
    /**
     * Nearest ancestor whose class is exactly CLNestedContainer, or null when there is none;
     * refreshed on every down event.
     */
    CLNestedContainer nestedContainer;
    boolean useNativeNesting;

    /**
     * True when the down point hit no list position, such as the empty area below the last row;
     * such gestures take the manual path even on Lollipop.
     */
    private boolean touchOutsideItems;

    public CLNestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at construction: the helper exists only when this is false, and every delegating
        // method below relies on that.
        useNativeNesting = isLollipopOrLater();
        if(!useNativeNesting) {
            // Created before the next line, because the compat call can come back into the
            // overridden setNestedScrollingEnabled, which needs the helper on the pre-Lollipop
            // path.
            nestedHelper = new NestedScrollingChildHelper(this);
        }
        ViewCompat.setNestedScrollingEnabled(this, true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setLongClickable(false);
    }

    private void onTouchDown(MotionEvent event) {
        findNestedContainer(this);
        isDragging = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        touchDownY = y;
        touchDownX = x;

        if (pointToPosition(x, y) == AdapterView.INVALID_POSITION) {
            touchOutsideItems = true;
        } else {
            touchOutsideItems = false;
        }
    }

    private void handleTouch(MotionEvent event, int action) {
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownY = y;
                isDragging = false;

            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Total distance from the down point, not from the last event. With a slop of 8, a
                // down at y=100 and a move to y=110 give dy=10, so dragging starts.
                int dy = (int) (y - touchDownY);

                if (!isDragging) {
                    if (dy > 0 && dy > touchSlop) {
                        isDragging = true;
                        ViewCompat.startNestedScroll(this, ViewCompat.SCROLL_AXIS_VERTICAL);
                    } else if (dy < 0 && dy < -touchSlop) {
                        isDragging = true;
                        ViewCompat.startNestedScroll(this, ViewCompat.SCROLL_AXIS_VERTICAL);
                    }
                }

                if (isDragging) {
                    // On the native path the nested scroll is started again on every dragging
                    // move; the framework call returns at once if a parent is already attached.
                    if(useNativeNesting)
                        ViewCompat.startNestedScroll(this, ViewCompat.SCROLL_AXIS_VERTICAL);

                    // lastTouchY - y is positive when the finger moves up. Going from 110 to 104
                    // offers 6 px of upward scroll to the parent first.
                    if (ViewCompat.dispatchNestedPreScroll(this,0, (int) (lastTouchY - y), scrollConsumed, scrollOffset)) {
                        // If the parent moved this view in the window, both values are shifted by
                        // that offset so the next delta does not count the view's own movement as
                        // finger movement.
                        touchDownY -= scrollOffset[1];
                        y -= scrollOffset[1];
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                ViewCompat.stopNestedScroll(this);
            }
            break;
        }
        // Runs for every action, so it stores the offset-adjusted y that the next move compares
        // against.
        lastTouchY = y;
    }

    private void findNestedContainer(View child) {
        // A ListView is a ViewGroup and so a ViewParent, so the walk starts at this view itself.
        // The exact class test skips subclasses of CLNestedContainer.
        ViewParent parent = child instanceof ViewParent ? (ViewParent) child : child.getParent();
        while (parent != null && parent.getClass() != CLNestedContainer.class) {
            parent = parent.getParent();
        }
        nestedContainer = (CLNestedContainer) parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
            // Replaces the integer-truncated value that onTouchDown stored with the unrounded y.
            touchDownY = event.getY();
            isDragging = false;
        }

        boolean dispatched = false;
        // A touch that starts on an item under Lollipop or later is left to ListView's own
        // nested-scroll handling; every other case is tracked by handleTouch first.
        if (useNativeNesting && !touchOutsideItems) {
            dispatched = super.dispatchTouchEvent(event);
        } else {
            handleTouch(event, action);
            try {
                dispatched = super.dispatchTouchEvent(event);
            } catch (Exception e) {
            }
            if (isDragging) {
                event.setAction(action);
            }
        }

        return dispatched;
    }

    private int getTopInWindow() {
        // Fills windowOffset with this view's position in the window and returns the vertical
        // part.
        getLocationInWindow(windowOffset);
        return windowOffset[1];
    }

    /**
     * Each nested-scroll method below picks the framework View or the helper by useNativeNesting.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if(useNativeNesting) {
            super.setNestedScrollingEnabled(enabled);
        } else {
            nestedHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return useNativeNesting ? super.isNestedScrollingEnabled() : nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return useNativeNesting ? super.startNestedScroll(axes) : nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        if(useNativeNesting) {
            super.stopNestedScroll();
        } else {
            nestedHelper.stopNestedScroll();
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return useNativeNesting ? super.hasNestedScrollingParent() : nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return useNativeNesting ? super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow) : nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return useNativeNesting ? super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow) : nestedHelper.dispatchNestedPreScroll
                (dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return useNativeNesting ? super.dispatchNestedFling(velocityX, velocityY, consumed) : nestedHelper.dispatchNestedFling(velocityX,
                velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return useNativeNesting ? super.dispatchNestedPreFling(velocityX, velocityY) : nestedHelper.dispatchNestedPreFling(velocityX,
                velocityY);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
