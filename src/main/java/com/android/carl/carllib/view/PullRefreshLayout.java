package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.DisplayUtils;
import com.android.carl.carllib.util.refresh.PullToRefreshController;
import com.android.carl.carllib.util.refresh.Refreshable;

/**
 * A container whose content (a list) can be pulled down to refresh; the pull works as in
 * PullRefreshRecyclerView, through a PullToRefreshController.
 */
public class PullRefreshLayout extends FrameLayout implements Refreshable {
    PullToRefreshController refreshController;

    int finalOffset;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        finalOffset = DisplayUtils.dpToPx(context, 100);
        refreshController = new PullToRefreshController(this, this);
        CircularProgressDrawable drawable = new CircularProgressDrawable(context, this);
        drawable.setColorSchemeColors(context.getResources().getIntArray(R.array.google_colors));
        refreshController.setRefreshDrawable(drawable);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        refreshController.drawOverscroll(canvas);
        super.dispatchDraw(canvas);
        refreshController.restoreCanvas(canvas);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshController.setRefreshListener(listener);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshController.setRefreshing(refreshing);
    }

    /** With notify, the listener hears onRefreshStart once the indicator has settled. */
    public void setRefreshing(boolean refreshing, boolean notify) {
        refreshController.setRefreshingNotify(refreshing, notify);
    }

    @Override
    public int getFinalOffset() {
        return finalOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return refreshController.onInterceptTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshController.layoutChildren(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return refreshController.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
