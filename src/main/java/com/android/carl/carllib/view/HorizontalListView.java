/*
 * A horizontally scrolling AdapterView that keeps as children only the adapter items that fit in
 * its width. It adds items at either edge as they scroll in, and parks views that scroll out in a
 * map so the adapter can reuse them. Touches go through a GestureDetector: drags add to currentX,
 * flings start a Scroller, and each then requests layout. onLayout clamps currentX to
 * 0..maxScrollX and turns the change since prevScrollX into a shift dx. It then drops children
 * that leave, fills both edges and moves every child by dx, reposting itself while the Scroller
 * still runs. Every child is measured to the one size onMeasure takes from a single item.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HorizontalListView extends AdapterView<ListAdapter> {

    public boolean enabled = true;
    protected ListAdapter mAdapter;
    /**
     * Adapter position just before the first child, so child i shows item leftIndex + 1 + i; -1
     * makes child 0 item 0.
     */
    private int leftIndex = -1;
    /**
     * Adapter position of the next item to add on the right, one past the last child.
     */
    private int rightIndex = 0;
    /**
     * Largest allowed scroll; it stays unbounded until fillRight adds the adapter's last item and
     * computes it.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child; removing a child on the left adds its width, adding one
     * on the left subtracts it, and positionChildren adds dx.
     */
    private int offsetX = 0;
    /**
     * Scroll position applied by the last layout; onLayout shifts children by prevScrollX -
     * currentX.
     */
    protected int prevScrollX;
    /**
     * Fixed item size from onMeasure, passed as EXACTLY specs to every child in
     * addAndMeasureChild.
     */
    int childWidth;
    int childHeight;


    /**
     * Parked views keyed by view id (key 0 in onMeasure), so views with equal ids replace one
     * another; access is guarded by viewLock.
     */
    private HashMap<Integer, View> recycledViews = new HashMap<Integer, View>();
    /**
     * Target scroll position, written by drags, flings and the clamp in onLayout.
     */
    protected int currentX;
    protected Scroller mScroller;
    private boolean dataChanged = false;

    /**
     * onChanged rebuilds the children at the current scroll, while onInvalidated resets scroll
     * state and removes every child.
     */
    private DataSetObserver mAdapterObserver = new DataSetObserver() {
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            recalculateLayout();
        }

        public void onInvalidated() {
            resetList();
            invalidate();
            requestLayout();
        }
    };
    private GestureDetector mGestureDetector;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Compares raw screen coordinates of the event with the child's on-screen bounds, so both
        // sides use the same frame.
        private boolean isTouchInView(MotionEvent ee, View v) {
            Rect rect = new Rect();
            int[] paramArrayOfInt = new int[2];
            v.getLocationOnScreen(paramArrayOfInt);
            int left = paramArrayOfInt[0];
            int right = left + v.getWidth();
            int top = paramArrayOfInt[1];
            int bottom = top + v.getHeight();
            rect.set(left, top, right, bottom);
            return rect.contains((int) ee.getRawX(), (int) ee.getRawY());
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return handleDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is the previous minus the current finger x, so dragging left raises
                // currentX and brings later items in.
                currentX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reports the first child under the finger, at position leftIndex + 1 + i: with
            // leftIndex 4, the third child (i 2) is position 7.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!isTouchInView(e, child)) continue;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(HorizontalListView.this, child, leftIndex + 1 + i, mAdapter.getItemId(leftIndex + 1 + i));
                }
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftIndex + 1 + i, mAdapter.getItemId(leftIndex + 1 + i));
                }
                break;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isTouchInView(e, child)) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftIndex + 1 + i, mAdapter.getItemId(leftIndex + 1 + i));
                    }
                    break;
                }
            }
        }

    };

    Object viewLock = new Object();
    private Runnable layoutRunnable;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    /**
     * Returns scroll state to the start and creates a fresh Scroller, GestureDetector and layout
     * runnable; children are left as they are.
     */
    private synchronized void reset() {
        leftIndex = -1;
        rightIndex = 0;
        offsetX = 0;
        maxScrollX = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        prevScrollX = 0;
        currentX = 0;
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // Posted by onLayout while the Scroller is still running, so each frame lays out again at
        // the next scroll position.
        layoutRunnable = new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        };
    }

    /**
     * Fills from the last child's right edge, then from the first child's left edge. With no
     * children getChildAt returns null, so filling starts at 0.
     */
    private void adjustChildren(int dx) {
        View child = getChildAt(getChildCount() - 1);
        fillRight(child != null ? child.getRight() : 0, dx);

        child = getChildAt(0);
        fillLeft(child != null ? child.getLeft() : 0, dx);
    }

    /**
     * Edges are pre-shift coordinates, so rightEdge + dx is tested against the width. Adding the
     * last item fixes maxScrollX = prevScrollX + rightEdge - width: with prevScrollX 100,
     * rightEdge 1300 and width 1080 that gives 320.
     */
    private void fillRight(int rightEdge, int dx) {
        while (rightEdge + dx < getWidth() && rightIndex < mAdapter.getCount()) {
            View recycled = getRecycledView(rightIndex);
            Log.e("BRK", recycledViews.size() + " sz of rmd que" + "  " + (recycled == null));
            if (recycled != null)
                Log.e("BRK", recycled.getId() + "  id");
            View child = mAdapter.getView(rightIndex, recycled, this);
            addAndMeasureChild(child, -1);
            Log.e("BRK1", " child count " + getChildCount());
            rightEdge += child.getMeasuredWidth();
            if (rightIndex == mAdapter.getCount() - 1)
                maxScrollX = prevScrollX + rightEdge - getWidth();
            // Content narrower than the view would give a negative limit; 0 keeps it from
            // scrolling.
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }
            rightIndex++;
        }
    }

    /**
     * viewPos -1 appends and 0 prepends; the child's own params do not change its size, which is
     * always childWidth by childHeight.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Maps params to specs: MATCH_PARENT or FILL_PARENT gives EXACTLY the parent size,
     * WRAP_CONTENT gives AT_MOST it, a fixed size gives EXACTLY that size, and no params gives
     * AT_MOST for both.
     */
    private void measureItem(View child, int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Get the LayoutParams of the child
        LayoutParams layoutParams = child.getLayoutParams();
        int childHeightSpec;
        int childWidthSpec;
        if (layoutParams != null) {
            if (layoutParams.width == LayoutParams.MATCH_PARENT || layoutParams.width == LayoutParams.FILL_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            }

            if (layoutParams.height == LayoutParams.MATCH_PARENT || layoutParams.height == LayoutParams.FILL_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            }
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        }
        child.measure(childWidthSpec, childHeightSpec);

    }

    private synchronized void resetList() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Each child removed on the left adds its width to offsetX and raises leftIndex, so the next
     * child keeps its place. Each removed on the right lowers rightIndex. This runs before
     * adjustChildren so filling starts from the surviving edges.
     */
    private void removeNonVisible(int dx) {
        View child = getChildAt(0);
        Log.e("BRK", "remove non visible<<<<<<<<<<<<<<<<<<<<<<<<<<" );
        int counter =0;
        while (child != null && child.getRight() + dx <= 0) {
            offsetX += child.getMeasuredWidth();
            synchronized (viewLock) {
                recycledViews.put(child.getId(), child);
            }
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
            counter++;
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            synchronized (viewLock) {
                recycledViews.put(child.getId(), child);
            }
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
            counter++;
        }
        Log.e("BRK", "remove non visible>>>>>>>>>>>>>>>>>>>>>>> " + counter );
    }

    /**
     * Prepends items leftIndex, leftIndex - 1 and so on while the shifted left edge is still
     * inside the view. offsetX moves left by each width, so the new first child sits left of the
     * old one.
     */
    private void fillLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftIndex >= 0) {
            View recycled = getRecycledView(rightIndex);
            Log.e("BRK", recycledViews.size() + " sz of rmd que" + "  " + (recycled == null));
            if (recycled != null)
                Log.e("BRK", recycled.getId() + "  id");
            View child = mAdapter.getView(leftIndex, recycled, this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftIndex--;
            offsetX -= child.getMeasuredWidth();
        }
    }

    /**
     * Rebuilds all children for scroll prevScrollX from the fixed childWidth. It returns with no
     * children when the adapter is empty or nothing is measured yet.
     */
    private void recalculateLayout() {
        removeAllViewsInLayout();
        int offset = prevScrollX;
        int count = mAdapter.getCount();


        if (count == 0 || childWidth == 0) return;

        // E.g. offset 450 with childWidth 200 starts at item 2.
        int firstIndex = offset / childWidth;
        // Items run past the right edge, so fill rightwards: with width 1000, offset 450 and
        // childWidth 200, (1000 + 450) / 200 = 7, so ten items take this branch.
        if (count > (getMeasuredWidth() + offset) / childWidth) {
            rightIndex = firstIndex;
            leftIndex = firstIndex - 1;
            fillRight(offsetX, 0);
        } else {
            int maxx = count * childWidth;
            if (maxx < getWidth()) {
                offsetX = 0;
                rightIndex = 0;
                leftIndex = -1;
                fillRight(0, 0);
            } else {
                // Jumps to the end at once: a zero-length startScroll, then abortAnimation, leaves
                // getCurrX at maxx - width.
                mScroller = new Scroller(getContext());
                mScroller.startScroll(offset, 0, maxx - getWidth() - offset, 0, 0);
                mScroller.setFinalX(maxx - getWidth());
                mScroller.abortAnimation();
                currentX = maxx - getWidth();
                prevScrollX = currentX;
                maxScrollX = prevScrollX;
                // fillLeft subtracts each width from this, starting at the right edge.
                offsetX = getMeasuredWidth();
                leftIndex = count - 1;
                rightIndex = count;
                fillLeft(getWidth(), 0);
            }
        }

        positionChildren(0);
        invalidate();
    }

    /**
     * Adds dx to offsetX before placing, so the shift persists; children are laid edge to edge
     * from there.
     */
    private void positionChildren(int dx) {
        Log.e("BRK"," child count" +getChildCount());
        if (getChildCount() > 0) {
            offsetX += dx;
            int left = offsetX;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    /**
     * Prefers the view parked under pos, then under -1 (View.NO_ID, used by views without an id),
     * then any entry; it returns null only when the map is empty.
     */
    private View getRecycledView(int pos) {
        synchronized (viewLock) {
            if (recycledViews.size() == 0) return null;
            View child = recycledViews.remove(pos);
            if(child == null){
                child = recycledViews.remove(-1);
            }
            if(child == null){
            Set<Integer> childKeys = recycledViews.keySet();
            Log.e("BRK","size of cached views " +childKeys.size());
            Iterator<Integer> iter = childKeys.iterator();
            if(iter.hasNext()) {
                int key = iter.next();
                child = recycledViews.remove(key);
            }}
            return child;
        }
    }

    /**
     * Stops any running fling so a touch halts scrolling.
     */
    protected boolean handleDown(MotionEvent e) {
        mScroller.forceFinished(true);
        return true;
    }


    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontalListView.this) {
            // Velocity is negated because a leftward swipe, negative velocity, must raise the
            // scroll; the result stays in 0..maxScrollX.
            mScroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see each event first, then the detector sees it too, so scrolling and item taps
        // work over child views.
        boolean handled = super.dispatchTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled;
    }


    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mAdapterObserver);
        resetList();
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("RKK", "mScroller sx " + mScroller.getCurrX() + "    " + prevScrollX);
        int dx;
        if (mAdapter != null) {
            if (dataChanged) {
            }

            if (mScroller.computeScrollOffset()) {
                currentX = mScroller.getCurrX();
            }

            // Both clamps also stop the Scroller, so a fling that hits an end stops reposting
            // layouts.
            if (currentX <= 0) {
                currentX = 0;
                mScroller.forceFinished(true);
            }
            if (currentX >= maxScrollX) {
                currentX = maxScrollX;
                mScroller.forceFinished(true);
            }
            // E.g. prevScrollX 300 and currentX 340 give dx -40, moving every child 40 pixels
            // left.
            dx = prevScrollX-currentX;
            removeNonVisible(dx);
            adjustChildren(dx);
            positionChildren(dx);

            prevScrollX = currentX;

            if (!mScroller.isFinished()) post(layoutRunnable);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (mAdapter != null && mAdapter.getCount() > 0) {
            View child = getChildAt(0);
            if (child != null) {
                measureItem(child, widthMeasureSpec, heightMeasureSpec);
                childHeight = child.getMeasuredHeight();
                childWidth = child.getMeasuredWidth();
                setMeasuredDimension(widthSize, childHeight);
            } else {
                child = getRecycledView(0);
                if (child == null) {
                    child = mAdapter.getView(0, null, this);
                    synchronized (viewLock) {
                        recycledViews.put(0, child);
                    }
                }
                measureItem(child, widthMeasureSpec, heightMeasureSpec);
                childHeight = child.getMeasuredHeight();
                childWidth = child.getMeasuredWidth();
                setMeasuredDimension(widthSize, childHeight);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void removeAllViewsInLayout() {
        synchronized (viewLock) {
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                if (child != null) {
                    recycledViews.put(child.getId(), child);
                    removeViewInLayout(child);
                }
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }
}
