/*
 * A RecyclerView that hands pull-to-refresh drawing, touch handling and layout to a
 * PullToRefreshController. The controller gets this view in both constructor arguments, and a
 * CircularProgressDrawable colored from a resource array. The Refreshable methods forward listener
 * and refreshing state to the controller and report a final offset of 100dp in pixels.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.DisplayUtils;
import com.android.carl.carllib.util.refresh.PullToRefreshController;
import com.android.carl.carllib.util.refresh.Refreshable;

public class PullRefreshRecyclerView extends RecyclerView implements Refreshable {
    PullToRefreshController refreshController;

    int finalOffset;

    public PullRefreshRecyclerView(Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRefresh();
    }

    private void initRefresh() {
        // Converts 100dp to pixels for the current screen density.
        finalOffset = DisplayUtils.dpToPx(getContext(), 100);
        refreshController = new PullToRefreshController(this, this);
        CircularProgressDrawable drawable = new CircularProgressDrawable(getContext(), this);
        drawable.setColorSchemeColors(getContext().getResources().getIntArray(R.array.google_colors));
        refreshController.setRefreshDrawable(drawable);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The controller stays null until initRefresh runs after super(), so every delegate checks
        // it first.
        if (refreshController != null) {
            // drawOverscroll runs before the children are drawn and restoreCanvas runs after them.
            // These two calls are a pair around super.dispatchDraw and must keep this order.
            refreshController.drawOverscroll(canvas);
        }
        super.dispatchDraw(canvas);
        if (refreshController != null) {
            refreshController.restoreCanvas(canvas);
        }
    }


    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        if (refreshController != null) {
            refreshController.setRefreshListener(listener);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshController != null) {
            refreshController.setRefreshing(refreshing);
        }
    }

    @Override
    public int getFinalOffset() {
        return finalOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds tighter than ||, so the controller sees the event first. The list's own
        // handling runs only when the controller does not take the event.
        return refreshController != null && refreshController.onInterceptTouch(ev)
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (refreshController != null) {
            // Lets the controller place its own elements after RecyclerView has laid out its
            // children.
            refreshController.layoutChildren(l, t, r, b);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works like interception: the list's own touch handling runs only when the controller
        // returns false.
        return refreshController != null && refreshController.onTouchEvent(event)
                || super.onTouchEvent(event);
    }

    public void setLoadMoreStatus(int status) {
    }

}
