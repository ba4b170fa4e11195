/*
 * A ListView that also reports vertical drags to a nested-scrolling parent while keeping its own
 * scrolling. Each event's position becomes the reference for the next, so deltas are measured
 * between consecutive events rather than from the initial touch. A step larger than the touch slop
 * starts a vertical nested scroll and offers that step to the parent as a pre-scroll. Lifting the
 * finger stops the nested scroll, and every event is still passed to ListView.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class NestedListView extends ListView implements NestedScrollingChild {
    int scrollAxes;
    int touchSlop;
    float downX,downY;
    float touchX,touchY;
    float deltaX,deltaY;
    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop(){
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scrollAxes =0;
        scrollAxes |= ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        final int action = ev.getAction();
        touchX = ev.getX();
        touchY = ev.getY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = touchX - downX;
                deltaY = touchY - downY;
                // Only a single step longer than the touch slop on either axis is offered to the
                // parent; slower drags are left to the list alone.
                if(Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    startNestedScroll(scrollAxes);
                    // the parent is offered the vertical movement, positive when the finger moves up
                    dispatchNestedPreScroll(0, (int) -deltaY, null, null);
                }
                break;
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
            default:
                break;
        }
        // The reference point resets on every event, so the next delta counts only movement since
        // this one.
        downX = touchX;
        downY = touchY;
        // ListView's own touch handling scrolls, flings and selects items.
        return super.onTouchEvent(ev);
    }
}
