/*
 * Tracks the vertical direction of the current finger drag so a drawer can ask, through isAtTop,
 * whether this scroll view gives up the gesture. dispatchTouchEvent records the start Y on down,
 * updates the direction on each move and clears it on up, always passing the event on to
 * ScrollView. isAtTop reads that direction and may clear it.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Hands out scroll state to a drawer through DrawerView.ScrollTarget, based on the direction of the
 * current drag.
 */
public class AcceptScrollView extends ScrollView implements DrawerView.ScrollTarget {

    private float touchStartY;
    private int scrollDirection;

    public AcceptScrollView(Context context) {
        this(context, null);
    }

    public AcceptScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AcceptScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = y;
                scrollDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is measured against the down position, not the previous move: 1 means
                // the finger is below where it started, -1 above, and an equal Y keeps the last
                // value.
                if (y > touchStartY) scrollDirection = 1;
                else if (y < touchStartY) scrollDirection = -1;
                break;
            case MotionEvent.ACTION_UP:
                scrollDirection = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isAtTop() {
        // Returns false only while the finger has moved down from its start and the content sits
        // at its top. It then clears the direction, so the next call returns true until another
        // move sets it again.
        if (scrollDirection != 0 && getScrollY() <= 0 && scrollDirection == 1) {
            scrollDirection = 0;
            return false;
        } else return true;
    }

}
