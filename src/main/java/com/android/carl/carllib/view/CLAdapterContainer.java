/*
 * Shows the items of a BaseAdapter in a row (orientation 0) or a column, where every slot gets the
 * size measured from one item view. onMeasure measures that view to set itemWidth, itemHeight and
 * the per-item stride, and the layoutChildren methods queue one LayoutBounds per item. populate
 * then binds views only for the visible range and stores each child's adapter position in its view
 * id. Views are reused through two holder lists, attachedViews and recycledViews, which keep weak
 * references to views with the data object each shows. A touch-down sets interrupted so later
 * populate passes stop early; the next fling clears it.
 */
package com.android.carl.carllib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.carl.carllib.util.TagLogger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class CLAdapterContainer extends CLContainer {

    /**
     * Set by onLayout once an adapter is present; setAdapter uses it to choose between notifying
     * the data set and just reading the count.
     */
    boolean hasLaidOut = false;
    /**
     * Set by every onLayout; makes the next populate run even if the range is unchanged, and
     * re-measure children whose layout is requested. A completed populate clears it.
     */
    boolean needsFullLayout;
    /**
     * Set by the data observer while holding this object's monitor, before onDataChanged runs.
     */
    boolean dataChanged;
    /**
     * Set when the adapter count differs from itemCount. onLayout passes it on as changed and
     * clears it; initSelection re-slots views when it is set, and the selection updates notify
     * even if the index is the same.
     */
    boolean countChanged;
    /**
     * Makes populate and obtainItemView rebind kept views through adapter.getView instead of only
     * placing them. A completed populate clears it after marking recycled holders dirty.
     */
    boolean forceRelayout;
    /**
     * EXACTLY specs of the measured item size, used to measure every bound view.
     */
    int heightSpec;
    int measuredHint;
    int widthSpec;

    /**
     * Visible range of the last completed populate. Both are reset to -1 to force a rebuild, since
     * the clamped range never starts below 0 and so can never equal -1.
     */
    int lastRangeStart = -1;
    int lastRangeEnd = -1;

    /**
     * Measured size of one item; 0 means not measured yet, so populate does nothing and
     * onDataChanged asks for a layout.
     */
    int itemWidth;
    int itemHeight;
    /**
     * After onMeasure these hold the item's two margins plus its size, the stride between slots.
     * Example: margins 4 and 4 with width 100 give 108.
     */
    int horizontalMargin;
    int verticalMargin;

    /**
     * busy is set when populate returns early because interrupted is set; interrupted is set by
     * onDown and cleared by onVelocity.
     */
    boolean busy;
    boolean interrupted;
    /**
     * Extent along the scroll axis covered by bound children; getMaxVelocity limits a fling by it.
     */
    int minOffset;
    int maxOffset;
    /**
     * Set in initSelection: edgeStart is a quarter of the measured size along the scroll axis,
     * edgeEnd the rest, and edgeThreshold is 3 times density plus 1 (density 2 gives 7).
     */
    int edgeThreshold;
    int edgeStart;
    int edgeEnd;

    BaseAdapter adapter;
    /**
     * Cached adapter count; find*Range clamp the visible range to it.
     */
    int itemCount = 0;
    /**
     * When true, the get*Bounds overrides defer to the superclass.
     */
    boolean useSuperRange;

    public LayoutChangeListener layoutListener;
    public ScrollChangeListener scrollListener;
    /**
     * When true, populate binds positions even outside 0..itemCount.
     */
    protected boolean keepAll;
    /**
     * Layout params of the measured item; its margins space the slots and pad the end of the
     * content.
     */
    CLContainer.LayoutParams defaultParams;
    /**
     * Runs from 1 to 0 and drives animateLayout, which slides moved views into their new slots.
     */
    ValueAnimator scrollAnimator;


    /**
     * Guards findRecycledView and removeAllViewsInLayout.
     */
    Object recycleLock = new Object();
    /**
     * Slot bounds whose tag holds the view being animated into it.
     */
    LinkedList<LayoutBounds> animatingItems = new LinkedList<>();
    boolean animateEnabled = true;
    /**
     * onChanged marks the data changed and relays out through onDataChanged; onInvalidated only
     * redraws and requests a layout.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized (CLAdapterContainer.this) {
                dataChanged = true;
            }
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            invalidate();
            requestLayout();
        }
    };

    /**
     * Runs a non-reusing populate on the handler; onDown removes any pending copy.
     */
    Runnable populateTask = new Runnable() {
        @Override
        public void run() {
            populate(false);
        }
    };
    Handler handler;
    /**
     * Holders for views that are detached and waiting for reuse, and for views that are children
     * now. Holders whose view has been collected are dropped when met.
     */
    LinkedList<CLAdapterContainer.RecycledView> recycledViews;
    LinkedList<CLAdapterContainer.RecycledView> attachedViews;

    /**
     * Filled by each populate: x is the first position and y one past the last, as the indexing
     * orders[order - x] with length y - x shows.
     */
    Point visibleRange;

    public CLAdapterContainer(Context context, AttributeSet attrs) {
        // initFields runs after the superclass constructor and creates the animator, handler and
        // holder lists that the other methods use.
        super(context, attrs);
        initFields();

    }

    @Override
    protected void onScrollFinished() {
        // Once the scroll settles, a populate binds the views for the final range and drops the
        // rest.
        super.onScrollFinished();
        clearItemViews();
    }

    /**
     * items must hold a bound for position; the view is placed at its precomputed slot without
     * measuring.
     */
    protected void layoutItem(View item, int position) {
        LayoutBounds pos = items[position];
        item.layout(pos.left, pos.top, pos.right, pos.bottom);
    }

    /**
     * Binds item views for the visible range, reusing the children that fell out of it.
     */
    protected void populate(boolean reuse) {
        // Cleared here and set again only by an early return on interrupt.
        busy = false;

        System.currentTimeMillis();
        // Nothing can be placed until an item has been measured and slots exist.
        if (adapter == null || itemWidth == 0 || itemHeight == 0 || items == null || items.length == 0) {
            return;
        }

        computeHorizontalVisibleRange(visibleRange);

        // With the same range and no pending layout, the children already match.
        if (!needsFullLayout && visibleRange.x == lastRangeStart && visibleRange.y == lastRangeEnd) {
            return;
        }

        // left and right collect the smallest start and largest end of bound views along the
        // scroll axis (top and bottom when vertical).
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;

        int childCount = getChildCount();
        int size = visibleRange.y - visibleRange.x;

        // A 1 at orders[i] means position x + i already has a child.
        int[] orders = new int[size];

        int index = 0;
        // Collects children outside the range and second children for the same position; index
        // counts how many are stored.
        View[] recyclable = new View[childCount];

        for (int i = 0; i < childCount; i++) {
            // Stops mid-pass, only widening minOffset/maxOffset, and leaves lastRangeStart/End as
            // they were so the next call redoes the work.
            if (interrupted) {
                if (left < minOffset) {
                    minOffset = left;
                }
                if (right > maxOffset) {
                    maxOffset = right;
                }
                busy = true;
                return;
            }

            View child = getChildAt(i);
            int order = child.getId();
            // The check on orders sends a second child with the same id to recyclable, so each
            // position keeps one child.
            if (order >= visibleRange.x && order < visibleRange.y
                    && orders[order - visibleRange.x] != 1) {
                orders[order - visibleRange.x] = 1;
                if (order == itemCount) {

                    TagLogger.logDebug(this, "erro");
                }
                // A forced pass asks the adapter again; otherwise only views with a pending layout
                // request are re-measured and placed.
                if (forceRelayout) {
                    rebindItemView(child, order);
                } else if (needsFullLayout) {
                    relayoutIfNeeded(child, order);
                }

                if (orientation == 0) {
                    if (child.getLeft() < left) {
                        left = child.getLeft();
                    }
                    if (child.getRight() > right) {
                        right = child.getRight();
                    }
                } else {
                    if (child.getTop() < left) {
                        left = child.getTop();
                    }
                    if (child.getBottom() > right) {
                        right = child.getBottom();
                    }
                }
            } else {
                recyclable[index++] = child;
            }

        }

        // Fills each position with no child: first from recycledViews, then from the nearest
        // leftover child, and only then with a new adapter view.
        for (int i = 0, oSize = orders.length; i < oSize; i++) {
            if (interrupted) {
                if (left < minOffset) {
                    minOffset = left;
                }
                if (right > maxOffset) {
                    maxOffset = right;
                }
                busy = true;
                return;
            }
            if (orders[i] == 0) {
                int order = visibleRange.x + i;
                if (keepAll || order < itemCount && order >= 0) {
                    View view = obtainItemView(order, new int[]{0});
                    if (view == null) {
                        // obtainItemView returns null only when recycledViews holds no live view.
                        View recycledView = pickClosestView(recyclable, index, order);
                        if (recycledView != null) {
                            view = bindItemView(recycledView, order, reuse);
                        } else {
                            view = createItemView(order);
                        }
                    }
                    if (orientation == 0) {
                        if (view.getLeft() < left) {
                            left = view.getLeft();
                        }
                        if (view.getRight() > right) {
                            right = view.getRight();
                        }
                    } else {
                        if (view.getTop() < left) {
                            left = view.getTop();
                        }
                        if (view.getBottom() > right) {
                            right = view.getBottom();
                        }
                    }
                }
            }
        }

        // Leftover children that were not reused are detached; removeView moves their holders to
        // recycledViews.
        while (index > 0) {
            if (recyclable[--index] != null) {
                removeView(recyclable[index]);
            }
        }
        if (forceRelayout) {
            // Recycled holders bound before this forced pass are marked so reuse rebinds them.
            markRecycledDirty();
        }
        needsFullLayout = false;
        forceRelayout = false;

        // Recorded only after a full pass, so an interrupted pass is repeated next time.
        lastRangeStart = visibleRange.x;
        lastRangeEnd = visibleRange.y;
        // Skipped when no view was seen, keeping the previous extent. Example: children from 14 to
        // 330 give minOffset 14 and maxOffset 330.
        if (left < right) {
            minOffset = left;
            maxOffset = right;
        }

    }

    @Override
    protected void getHorizontalBounds(int[] bounds) {
        if (useSuperRange) {
            super.getHorizontalBounds(bounds);
            return;
        }
        int widthSize = getMeasuredWidth();
        int childrenRange = getTTChildrenRange() - widthSize;
        if (childrenRange < 0) {
            bounds[0] = getOffsetX();
            bounds[1] = bounds[0] + widthSize;
        } else {
            int offset = getOffsetX();
            int ext = (widthSize << 1);
            if (childrenRange >= ext) {
                childrenRange = ext;
            }
            bounds[0] = offset - childrenRange;
            bounds[1] = offset + widthSize + childrenRange;
        }
    }

    @Override
    protected void findHorizontalRange(int[] bounds, Point point) {
        super.findHorizontalRange(bounds, point);
        // Clamps the superclass range to valid positions 0..itemCount.
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.y > itemCount) {
            point.y = itemCount;
        }
    }

    @Override
    public boolean onDown(float x, float y) {
        boolean result = false;
        if (touchable) {
            // onScrollAborted runs its populate here, before interrupted is set below.
            if (scrolling) {
                scroller.abortAnimation();
                onScrollAborted();
                scrolling = false;
            }
            handler.removeCallbacks(populateTask);
            // Any populate before the next fling returns at its first loop step.
            interrupted = true;
            result = super.onDown(x, y);
        }
        return result;
    }

    @Override
    @Deprecated
    public void addView(View child) {
    }

    /**
     * Maps a display position to the adapter position passed to getItem and getView; the identity
     * here.
     */
    protected int mapPosition(int order) {
        return order;
    }

    @Override
    protected int getItemOrder(View view, int index) {
        // Child ids hold item positions, set at every bind.
        return view.getId();
    }

    @Override
    protected void onScrollAborted() {
        super.onScrollAborted();
        // populate(true) reuses leftover children as they are, without calling the adapter; the
        // flags set after it make the next populate rebind every view.
        populate(true);
        forceRelayout = true;
        lastRangeStart = -1;
        lastRangeEnd = -1;
    }

    @Override
    protected void getVerticalBounds(int[] bounds) {
        if (useSuperRange) {
            super.getVerticalBounds(bounds);
            return;
        }
        int heightSize = getMeasuredHeight();
        // Same window as getHorizontalBounds along the vertical axis: the viewport widened by the
        // overflow, capped at twice the height.
        int childrenRange = getTTChildrenRange() - heightSize;
        if (childrenRange < 0) {
            bounds[0] = getOffsetY();
            bounds[1] = bounds[0] + heightSize;
        } else {
            int offset = getOffsetY();
            int ext = (heightSize << 1);
            if (childrenRange >= ext) {
                childrenRange = ext;
            }
            bounds[0] = offset - childrenRange;
            bounds[1] = offset + heightSize + childrenRange;
        }
    }

    @Override
    protected void findVerticalRange(int[] bounds, Point point) {
        super.findVerticalRange(bounds, point);
        // Clamps the superclass range to valid positions 0..itemCount.
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.y > itemCount) {
            point.y = itemCount;
        }
    }

    protected void clearItemViews() {
        // A non-reusing populate removes children outside the current range.
        populate(false);
    }

    @Override
    public void onVelocity(float velocityX, float velocityY) {
        // Re-enables populate, which onDown had stopped.
        interrupted = false;
        super.onVelocity(velocityX, velocityY);
    }


    /**
     * Compute the horizontal extent of the horizontal scrollbar's thumb within the horizontal range.
     *
     * @return the horizontal extent of the scrollbar's thumb
     */
    @Override
    public int computeHorizontalScrollExtent() {
        // Thumb size is a quarter of the width, whatever the content length.
        return getWidth() >> 2;
    }

    /**
     * Compute the horizontal offset of the horizontal scrollbar's thumb within the horizontal scroll range.
     *
     * @return the horizontal offset of the scrollbar's thumb
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        return scrollOffsetX;
    }

    /**
     * Compute the horizontal range that this view represents.
     *
     * @return the total horizontal range represented by this view
     */
    @Override
    public int computeHorizontalScrollRange() {
        return maxScroll;
    }

    @Override
    public int computeVerticalScrollExtent() {
        // Thumb size is a quarter of the height, whatever the content length.
        return getHeight() >> 2;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return scrollOffsetY;
    }

    @Override
    public int computeVerticalScrollRange() {
        return maxScroll;
    }

    protected void onDataChanged() {
        // A null adapter counts as 0 items.
        int count = adapter != null ? adapter.getCount() : 0;
        if (count != itemCount) {
            itemCount = count;
            countChanged = true;
        }

        // Without a measured item size, a layout pass is needed so onMeasure can measure an item;
        // with 0 items there is nothing to measure and the relayout below runs instead.
        if (itemWidth == 0 || itemHeight == 0) {
            if (itemCount != 0) {
                requestLayout();
                return;
            }
        } else {
            if (orientation == 0) {

                boolean shouldResetScrollX = false;
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    // Resets scrolling when the parent wraps its content or all items fit in the
                    // parent. Example: 3 items with stride 108 take 324, less than a parent width
                    // of 400.
                    shouldResetScrollX = parent.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                            || itemCount * horizontalMargin < parent.getWidth();
                }
                // Resets the scroll and marks everything for rebinding, then lets a new layout
                // pass rebuild the slots.
                if (countChanged && shouldResetScrollX) {
                    setScrollX(0);
                    lastRangeStart = -1;
                    lastRangeEnd = -1;
                    forceRelayout = true;
                    requestLayout();
                    return;
                }
            } else {

                boolean shouldResetScrollY = false;
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    // Same test along the vertical axis, using the stride and the parent's height.
                    shouldResetScrollY = parent.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                            || itemCount * verticalMargin < parent.getHeight();
                }
                if (countChanged && shouldResetScrollY) {
                    setScrollY(0);
                    lastRangeStart = -1;
                    lastRangeEnd = -1;
                    forceRelayout = true;
                    requestLayout();
                    return;
                }
            }
        }
        // Otherwise slots are rebuilt in place and every visible view is rebound at the current
        // scroll position.
        forceRelayout = true;
        onLayout(countChanged, 0, 0, 0, 0);
        applyScrollDelta(0, 0);
        invalidate();
    }

    @Override
    protected void initSelection() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if ((lastWidth != width || lastHeight != height) && layoutListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutListener.onLayoutChanged(width, height);
                }
            }, 100L);
        }

        if (orientation == 0) {
            edgeStart = getMeasuredWidth() >> 2;
            edgeThreshold = (int) (density * 3.0f) + 1;
            edgeEnd = getMeasuredWidth() - edgeStart;
        } else {
            edgeStart = getMeasuredHeight() >> 2;
            edgeThreshold = (int) (density * 3.0f) + 1;
            edgeEnd = getMeasuredHeight() - edgeStart;
        }

        // After a count change, existing views are moved or animated to the slots of their data
        // before populate fills the gaps.
        if (countChanged) {
            layoutItems();
        }
        populate(false);
        refreshScrollBars();
        updateSelection();
    }

    @Override
    public int getMaxVelocity(float velocityX, float velocityY) {
        int maxVelocity;
        if (orientation == 0) {
            if (velocityX < 0) {
                maxVelocity = maxOffset - getOffsetX() - getMeasuredWidth();
            } else {
                maxVelocity = getOffsetX() - minOffset;
            }
        } else {
            if (velocityY < 0) {
                maxVelocity = maxOffset - getOffsetY() - getMeasuredHeight();
            } else {
                maxVelocity = getOffsetY() - minOffset;
            }
        }
        return maxVelocity <= 0 ? 0 : maxVelocity;
    }

    @Override
    protected void computeScrollRange() {
        if (items != null && items.length > 0) {
            if (orientation == 0) {
                contentSize = items[items.length - 1].right;
            } else {
                contentSize = items[items.length - 1].bottom;
            }
            if (defaultParams != null) {
                if (orientation == 0) {
                    contentSize += defaultParams.rightMargin + getPaddingRight();
                } else {
                    contentSize += defaultParams.bottomMargin + getPaddingBottom();
                }
            }
        }
        super.computeScrollRange();
    }

    @Override
    protected void layoutChildrenHorizontal() {
        // Each slot advances by leftMargin, itemWidth and rightMargin from the left padding,
        // shifted by scrollAlign. Example: padding 10, margins 4, width 100 put slot 0 at 14..114
        // and slot 1 at 122..222.
        int x = getPaddingLeft() - scrollAlign;
        final int bottom = getMeasuredHeight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = bottom - getPaddingBottom();
        final int count = itemCount;
        if (defaultParams == null) {
            defaultParams = createDefaultLayoutParams();
        }
        for (int i = 0; i < count; i++) {
            x += defaultParams.leftMargin;

            int right = x + itemWidth;
            int top;
            LayoutBounds item = new LayoutBounds(itemWidth, itemHeight);
            // Gravity 0 aligns to the top padding, 2 to the bottom padding, and any other value
            // centres the slot in the full height.
            switch (gravity) {
                case 0: {
                    item.setTopLeft(x, paddingTop);
                    break;
                }
                case 2: {
                    item.setTopLeft(x, paddingBottom - itemHeight);
                    break;
                }
                default: {
                    top = (bottom - itemHeight) >> 1;
                    item.setTopLeft(x, top);
                    break;
                }
            }

            x = right + defaultParams.rightMargin;
            laidOutItems.addLast(item);
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Stride times item count, the total length of the content along the scroll axis.
     */
    protected int getTTChildrenRange() {
        return orientation == 0 ? horizontalMargin * itemCount
                : verticalMargin * itemCount;
    }

    @Override
    protected void layoutChildrenVertical() {
        int y = getPaddingTop() - scrollAlign;
        int width = getMeasuredWidth();
        int count = itemCount;
        int paddingLeft = getPaddingLeft();
        int paddingRight = width - getPaddingRight();
        int thisWidth = paddingRight - paddingLeft;
        if (defaultParams == null) {
            defaultParams = createDefaultLayoutParams();
        }
        for (int i = 0; i < count; i++) {
            y += defaultParams.topMargin;
            int bottom = y + itemHeight;
            int left;
            // Narrows itemWidth itself to the space inside the padding, so later slots and
            // measures use the narrowed width.
            itemWidth = itemWidth < thisWidth ? itemWidth : thisWidth;
            LayoutBounds item = new LayoutBounds(itemWidth, itemHeight);
            // Gravity 0 aligns to the left padding, 2 to the right padding, and any other value
            // centres the slot in the full width.
            switch (gravity) {
                case 0: {
                    item.setTopLeft(paddingLeft, y);
                    break;
                }
                case 2: {
                    item.setTopLeft(paddingRight - itemWidth, y);
                    break;
                }
                default: {
                    left = (width - itemWidth) >> 1;
                    item.setTopLeft(left, y);
                    break;
                }
            }
            y = bottom + defaultParams.bottomMargin;
            laidOutItems.addLast(item);
        }
    }

    @Override
    protected void updateSelectionVertical() {

        // The selection is the slot under the top edge: offset 230, padding 10 and stride 108 give
        // index 2. A zero stride skips the update.
        if (verticalMargin != 0) {
            int index = (getOffsetY() - getPaddingTop()) / verticalMargin;
            if (currentSelection != index || countChanged) {
                currentSelection = index;
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(index);
                }
                refreshScrollBars();
            }

        }
    }

    @Override
    protected void updateSelectionHorizontal() {
        if (horizontalMargin != 0) {
            // Same slot arithmetic along x; listeners fire on a new index, or on any count change.
            int index = (getOffsetX() - getPaddingLeft()) / horizontalMargin;
            if (currentSelection != index || countChanged) {
                currentSelection = index;
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(index);
                }
                refreshScrollBars();
            }

        }
    }

    protected void refreshScrollBars() {
        // Shows the scrollbars for 200 ms when either is enabled.
        if (isHorizontalScrollBarEnabled() || isVerticalScrollBarEnabled()) {
            awakenScrollBars(200);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the holder lists are emptied; the child views stay attached.
        attachedViews.clear();
        recycledViews.clear();
    }

    @Override
    protected int countLaidOutChildren() {
        // Bounds are kept per adapter item, not per attached child; countChanged marks changes.
        return items.length;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {

        // Slots and flags are updated only with an adapter; changed is combined with countChanged
        // so a count change rebuilds the slots.
        System.currentTimeMillis();
        if (adapter != null) {
            super.onLayout(changed | countChanged, left, top, width, height);
            // Makes the next populate recheck every child against the new slots.
            needsFullLayout = true;
            countChanged = false;
            hasLaidOut = true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lastMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int lastMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // measuredHint ends up holding the height size.
        measuredHint = lastMeasuredWidth;
        measuredHint = lastMeasuredHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (adapter != null) {
            int count = adapter.getCount();
            // With no items the stride and item size are zeroed, so populate and onDataChanged
            // treat the size as unmeasured.
            if (count == 0) {

                horizontalMargin = 0;
                verticalMargin = 0;
                itemWidth = 0;
                itemHeight = 0;
                applyMeasuredSize(lastMeasuredWidth, lastMeasuredHeight,
                        widthMode, heightMode);
            } else {
                // The first child is measured if present; otherwise a recycled view, or a fresh
                // adapter view for position 0 that is not attached.
                View item = getChildAt(0);
                if (item != null) {
                    measureItem(item, widthMeasureSpec, heightMeasureSpec);
                    itemHeight = item.getMeasuredHeight();
                    itemWidth = item.getMeasuredWidth();
                    // measureItem has set these to the margin sums, so adding the size makes them
                    // the stride.
                    horizontalMargin += itemWidth;
                    verticalMargin += itemHeight;
                    widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    defaultParams = convertLayoutParams(item.getLayoutParams());
                    applyMeasuredSize(lastMeasuredWidth, lastMeasuredHeight,
                            widthMode, heightMode);
                } else {
                    View view = findRecycledView(adapter.getItem(0));
                    if (view == null) {
                        view = adapter.getView(0, null, this);
                        removeItem(view);
                    }
                    measureItem(view, widthMeasureSpec, heightMeasureSpec);
                    itemHeight = view.getMeasuredHeight();
                    itemWidth = view.getMeasuredWidth();
                    horizontalMargin += itemWidth;
                    verticalMargin += itemHeight;
                    widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                    heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    applyMeasuredSize(lastMeasuredWidth, lastMeasuredHeight,
                            widthMode, heightMode);
                    defaultParams = convertLayoutParams(view.getLayoutParams());
                }

            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void removeAllViewsInLayout() {
        // Moves the holder of each child to recycledViews before all children are detached.
        synchronized (recycleLock) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    removeItem(child);
                }
            }
            super.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View child) {
        // Detaches the child and moves its holder to recycledViews.
        removeViewInLayout(child);
        removeItem(child);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // A null adapter is ignored and the current one stays.
        if (adapter != null) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(dataObserver);
            }
            this.adapter = adapter;
            this.adapter.registerDataSetObserver(dataObserver);
            if (hasLaidOut) {
                // notifyDataSetChanged reaches dataObserver, so onDataChanged reads the new count
                // and relays out.
                this.adapter.notifyDataSetChanged();
            } else {
                itemCount = this.adapter.getCount();
            }
        }
    }

    public void setLayoutChangeLis(LayoutChangeListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setScrollChangeLis(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    @Override
    public void setSelection(int position) {

        // Scrolls just enough to show the slot: a slot wider than the viewport is aligned to its
        // start. Example: slot 500..600 with viewport 200..500 scrolls by 600 - 500 = 100.
        if (items != null && position >= 0 && position < items.length) {
            LayoutBounds pos = items[position];

            if (orientation == 0) {
                int left = pos.left;
                int right = pos.right;

                currentSelection = position;
                selectionStart = left;
                selectionEnd = right;
                int w = getMeasuredWidth();
                int screenLeft = getOffsetX();
                int screenRight = screenLeft + w;
                if (pos.width() >= w) {
                    smoothScrollBy(left - screenLeft, 0);
                } else if (left > screenRight) {
                    smoothScrollBy(right - screenRight, 0);
                } else if (right < screenLeft) {
                    smoothScrollBy(left - screenLeft, 0);
                } else if (left < screenLeft) {
                    smoothScrollBy(left - screenLeft, 0);
                } else if (right > screenRight) {
                    smoothScrollBy(right - screenRight, 0);
                }
            } else {
                int top = pos.top;
                int bottom = pos.bottom;
                currentSelection = position;
                selectionStart = top;
                selectionEnd = bottom;
                int h = getMeasuredHeight();
                int screenTop = getOffsetY();
                int screenBottom = screenTop + h;
                if (pos.height() >= h) {
                    smoothScrollBy(0, top - screenTop);
                } else if (top > screenBottom) {
                    smoothScrollBy(0, bottom - screenBottom);
                } else if (bottom < screenTop) {
                    smoothScrollBy(0, top - screenTop);
                } else if (top < screenTop) {
                    smoothScrollBy(0, top - screenTop);
                } else if (bottom > screenBottom) {
                    smoothScrollBy(0, bottom - screenBottom);
                }
            }
        }
    }

    /**
     * Reuses a holder from recycledViews. A holder whose data is the same object is reattached as
     * is and rebound only if forced or dirty. Otherwise the holder whose old id is farthest from
     * position is taken and rebound when its data differs. Returns null only if no holder has a
     * live view.
     */
    private View obtainItemView(int position, int[] hintType) {
        Iterator<RecycledView> it = recycledViews.iterator();
        int pos = mapPosition(position);
        Object data = adapter.getItem(pos);
        int diff = Integer.MIN_VALUE;
        RecycledView recycle = null;
        while (it.hasNext()) {
            RecycledView holder = it.next();
            View holderView = holder.getView();
            if (holderView == null) {
                it.remove();
                continue;
            }
            if (data == holder.data) {
                holderView.setId(position);
                LayoutParams from = convertLayoutParams(holderView.getLayoutParams());
                addViewInLayout(holderView, -1, from);
                it.remove();
                attachedViews.add(holder);
                if (forceRelayout || holder.dirty) {
                    holder.dirty = false;
                    rebindItemView(holderView, position);
                } else {
                    layoutItem(holderView, position);
                }
                return holderView;
            }
            // Ids of recycled views keep the last position they were bound to.
            int curDiff = Math.abs(holderView.getId() - position);
            if (curDiff > diff) {
                diff = curDiff;
                recycle = holder;
            }
        }

        if (recycle != null) {
            recycledViews.remove(recycle);
            if (recycle != null) {
                View view = recycle.getView();
                if (view != null) {
                    view.setId(position);
                    LayoutParams from = convertLayoutParams(view.getLayoutParams());
                    addViewInLayout(view, -1, from);
                    // Identity comparison: an equal but different data object still causes a
                    // rebind.
                    boolean rebind = forceRelayout || recycle.dirty || recycle.data != data;
                    recycle.data = data;
                    attachedViews.add(recycle);
                    if (rebind) {

                        rebindItemView(view, position);
                        recycle.dirty = false;
                    } else {
                        layoutItem(view, position);
                    }
                    return view;
                }
            }
        }
        return null;
    }

    private View bindItemView(View target, int position, boolean reuse) {
        int pos = mapPosition(position);
        Object data = adapter.getItem(pos);
        // With reuse the target is kept without asking the adapter; its holder only takes the new
        // data.
        View view = reuse ? target : adapter.getView(pos, target, this);
        if (view == target) {
            updateRecycled(data, view, attachedViews);
        } else {
            removeItem(target);
            target.setId(-1);
            attachedViews.add(new RecycledView(data, view));
            removeViewInLayout(target);
            LayoutParams from = convertLayoutParams(target.getLayoutParams());
            addViewInLayout(view, -1, from);
        }

        // Only views with a pending layout request are measured again before they are placed.
        if (view.isLayoutRequested()) {
            view.measure(widthSpec, heightSpec);
        }
        layoutItem(view, position);
        view.setId(position);
        return view;
    }

    /**
     * Under recycleLock, prefers a holder whose data equals the given object; otherwise pops
     * holders from the front until one has a live view. Returns null when none does.
     */
    private View findRecycledView(Object data) {
        View recycle = null;
        synchronized (recycleLock) {
            if (recycledViews.size() == 0) {
                return null;
            }
            if (data != null) {
                if ((recycle = findRecycledByData(recycledViews, data)) != null) {
                    return recycle;
                }
            }
            while (recycledViews.size() > 0) {
                recycle = recycledViews.pop().getView();
                if (recycle != null) {
                    return recycle;
                }
            }
            return recycle;
        }
    }

    /**
     * Matches with equals, unlike the identity checks elsewhere, and removes the matched holder
     * even if its view has been collected.
     */
    private View findRecycledByData(LinkedList<RecycledView> recycles,
                                    Object data) {
        if (data == null) {
            return null;
        }
        Iterator<RecycledView> it = recycles.iterator();
        while (it.hasNext()) {
            RecycledView holder = it.next();
            if (data.equals(holder.data)) {
                View view = holder.getView();
                it.remove();
                return view;
            }
        }
        return null;
    }

    /**
     * Picks among leftover children by their ids. Past the highest id it takes the lowest-id view;
     * otherwise it takes the highest-id view. Example: ids 3..8 and position 1 give 1 - 3 = -2,
     * not greater than 8 - 1 = 7, so the id 8 view is taken. The pick is nulled in the array so it
     * is not removed afterward.
     */
    private View pickClosestView(View[] views, int size, int position) {
        int oldestPos = Integer.MAX_VALUE;
        int lastestPos = Integer.MIN_VALUE;
        int oldestIndex = -1;
        int lastestIndex = -1;
        View pick = null;
        for (int i = 0; i < size; i++) {
            if (views[i] != null) {
                int id = views[i].getId();
                if (id < oldestPos) {
                    oldestPos = id;
                    oldestIndex = i;
                }
                if (id > lastestPos) {
                    lastestPos = id;
                    lastestIndex = i;
                }
            }
        }
        if (oldestIndex != -1 && lastestIndex != -1) {
            if (position > lastestPos) {
                pick = views[oldestIndex];
                views[oldestIndex] = null;
            } else if (position < oldestPos) {
                if (position - oldestPos > lastestPos - position) {
                    pick = views[oldestIndex];
                    views[oldestIndex] = null;
                } else {
                    pick = views[lastestIndex];
                    views[lastestIndex] = null;
                }
            } else {
                pick = views[lastestIndex];
                views[lastestIndex] = null;
            }
        }
        return pick;
    }

    private void applyMeasuredSize(int lastMeasuredWidth,
                                   int lastMeasuredHeight, int widthMode, int heightMode) {
        // Along the scroll axis, a 0 size becomes stride times count plus padding, and a size that
        // is not EXACTLY is shrunk to that. Example: 10 items with stride 108 and padding 10 + 10
        // give 1100; AT_MOST 720 stays 720, AT_MOST 1200 becomes 1100.
        int resultWidth = lastMeasuredWidth;
        if (orientation == 0) {
            if (lastMeasuredWidth == 0) {
                resultWidth = horizontalMargin * itemCount + getPaddingLeft()
                        + getPaddingRight();
            } else if (lastMeasuredWidth > 0 && widthMode != MeasureSpec.EXACTLY) {
                int tempWidth = horizontalMargin * itemCount + getPaddingLeft()
                        + getPaddingRight();
                if (tempWidth < lastMeasuredWidth) {
                    resultWidth = tempWidth;
                }
            }
            // The cross axis uses one stride plus padding under the same rules.
            int resultHeight = lastMeasuredHeight;
            if (lastMeasuredHeight == 0) {
                resultHeight = verticalMargin + getPaddingTop()
                        + getPaddingBottom();
            } else if (lastMeasuredHeight > 0 && heightMode != MeasureSpec.EXACTLY) {
                int tempHeight = verticalMargin + getPaddingTop()
                        + getPaddingBottom();
                if (tempHeight < lastMeasuredHeight) {
                    resultHeight = tempHeight;
                }
            }
            setMeasuredDimension(resultWidth, resultHeight);
        } else {
            // Vertical: the same rules with the axes swapped.
            int resultHeight = lastMeasuredHeight;
            if (lastMeasuredHeight == 0) {
                resultHeight = verticalMargin * itemCount + getPaddingTop()
                        + getPaddingBottom();
            } else if (lastMeasuredHeight > 0 && heightMode != MeasureSpec.EXACTLY) {
                int tempHeight = verticalMargin * itemCount + getPaddingTop()
                        + getPaddingBottom();
                if (tempHeight < resultHeight) {
                    resultHeight = tempHeight;
                }
            }

            if (lastMeasuredWidth == 0) {
                resultWidth = horizontalMargin + getPaddingLeft()
                        + getPaddingRight();
            } else if (lastMeasuredWidth > 0 && widthMode != MeasureSpec.EXACTLY) {
                int tempWidth = horizontalMargin + getPaddingLeft()
                        + getPaddingRight();
                if (tempWidth < lastMeasuredWidth) {
                    resultWidth = tempWidth;
                }
            }
            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    /**
     * Moves the holder for target from attachedViews to recycledViews; nothing happens if no
     * holder matches.
     */
    private void removeItem(View target) {
        if (target == null) {
            return;
        }
        Iterator<RecycledView> iterator = attachedViews.iterator();
        RecycledView remove = null;
        while (iterator.hasNext()) {
            RecycledView holder = iterator.next();
            View holderTarget = holder.getView();
            if (target != holderTarget) {
                continue;
            }
            remove = holder;
            if (holderTarget != null) {
                iterator.remove();
                break;
            } else {
                iterator.remove();
            }
        }
        if (remove != null) {
            recycledViews.add(remove);
        }
    }

    private void measureItem(View item, int widthMeasureSpec,
                             int heightMeasureSpec) {
        int childWidth, childHeight;

        if (item != null) {
            // Space inside the padding, less the item's margins on the cross axis.
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft() - getPaddingRight();
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec)
                    - getPaddingTop() - getPaddingBottom();
            CLContainer.LayoutParams lp = convertLayoutParams(item.getLayoutParams());
            if (orientation == 1) {
                availableWidth -= lp.leftMargin + lp.rightMargin;
            } else {
                availableHeight -= lp.topMargin + lp.bottomMargin;
            }
            // These become the margin sums here; onMeasure adds the item size afterward.
            horizontalMargin = lp.leftMargin + lp.rightMargin;
            verticalMargin = lp.topMargin + lp.bottomMargin;

            // MATCH_PARENT gets the available space exactly, WRAP_CONTENT is unbounded, and a
            // fixed size is used exactly.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidth = MeasureSpec.makeMeasureSpec(availableWidth,
                        MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidth = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
            } else {
                childWidth = MeasureSpec
                        .makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeight = MeasureSpec.makeMeasureSpec(availableHeight,
                        MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeight = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
            } else {
                childHeight = MeasureSpec.makeMeasureSpec(lp.height,
                        MeasureSpec.EXACTLY);
            }
            item.measure(childWidth, childHeight);
        }
    }

    /**
     * Records new data on the holder of target; the list is left alone if no holder matches.
     */
    private void updateRecycled(Object data, View target, LinkedList<RecycledView> recycleBin) {
        if (target == null) {
            return;
        }
        Iterator<RecycledView> iterator = recycleBin.iterator();
        while (iterator.hasNext()) {
            RecycledView holder = iterator.next();
            View holderTarget = holder.getView();
            if (target != holderTarget) {
                continue;
            }
            if (target != null) {
                holder.data = data;
                return;
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Asks the adapter for a new view with no convertView, registers it in attachedViews,
     * attaches, measures and places it.
     */
    private View createItemView(int position) {
        int pos = mapPosition(position);
        Object data = adapter.getItem(pos);

        View item = adapter.getView(pos, null, this);
        RecycledView holder = new RecycledView(data, item);
        attachedViews.add(holder);
        item.setId(position);
        LayoutParams from = convertLayoutParams(item.getLayoutParams());
        addViewInLayout(item, -1, from);
        item.measure(widthSpec, heightSpec);
        layoutItem(item, position);
        item.setDrawingCacheEnabled(true);
        return item;
    }

    /**
     * Lays out each tagged view at the bounds scaleOffsetTo computes for progress. At progress 0,
     * the end of the 1 to 0 animation, the tags and the list are cleared.
     */
    private void animateLayout(float progress) {

        Iterator<LayoutBounds> it = animatingItems.iterator();
        LayoutBounds tempPos = new LayoutBounds();
        while (it.hasNext()) {
            LayoutBounds pos = it.next();
            if (pos.tag != null) {
                pos.scaleOffsetTo(tempPos, progress);
                ((View) pos.tag).layout(tempPos.left, tempPos.top, tempPos.right,
                        tempPos.bottom);
            }
        }
        invalidate();
        if (progress == 0) {
            for (LayoutBounds p : animatingItems) {
                if (p.tag != null) {
                    p.tag = null;
                }
            }
            animatingItems.clear();
        }
    }

    /**
     * Measures and places the child only when it has requested a layout.
     */
    private void relayoutIfNeeded(View target, int position) {
        if (target.isLayoutRequested()) {
            target.measure(widthSpec, heightSpec);
            layoutItem(target, position);
        }
    }

    /**
     * Always asks the adapter with target as convertView; if another view comes back it replaces
     * target as the child and in the holder lists.
     */
    private void rebindItemView(View target, int position) {
        int pos = mapPosition(position);
        Object data = adapter.getItem(pos);
        View view = adapter.getView(pos, target, this);
        if (view != target) {
            removeItem(target);
            target.setId(-1);
            attachedViews.add(new RecycledView(data, view));
            removeViewInLayout(target);
            LayoutParams from = convertLayoutParams(target.getLayoutParams());
            addViewInLayout(view, -1, from);
            TagLogger.logError(this, "rm add new view in relayout ");
        }
        if (view.isLayoutRequested()) {
            view.measure(widthSpec, heightSpec);
        }
        layoutItem(view, position);
        view.setId(position);
    }

    private void initFields() {
        // Runs from 1 to 0 so animateLayout receives 0 as its final call.
        scrollAnimator = ValueAnimator.ofFloat(1f, 0f);
        scrollAnimator.setDuration(animationDuration);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                animateLayout(progress);
            }
        });

        // Created on the constructing thread, so it needs that thread's Looper.
        handler = new Handler();

        if (isHorizontalScrollBarEnabled() || isVerticalScrollBarEnabled()) {
            if (getBackground() == null) {
                setBackgroundColor(0);
            }
        }
        setTouchable(true);
        visibleRange = new Point();
        setAcceptTouchWhenScroll(true);
        recycledViews = new LinkedList<>();
        attachedViews = new LinkedList<>();
    }


    /**
     * After a count change, finds each attached view's data in the adapter by identity and moves
     * the view to that item's slot, animating the offset when enabled. Views whose data is gone
     * are detached and their holders recycled.
     */
    private void layoutItems() {
        // With no items, or a null first item, every child is detached instead.
        if (itemCount == 0 || adapter.getItem(0) == null) {
            removeAllViewsInLayout();
        } else {
            // A running slide is stopped and its views snapped to their targets before new offsets
            // are measured from the views' current positions.
            cancelLayoutAnimation();
            Iterator<RecycledView> iterator = attachedViews.iterator();
            while (iterator.hasNext()) {
                RecycledView holder = iterator.next();
                View view = holder.getView();
                Object data = holder.data;
                if (view == null) {
                    iterator.remove();
                    continue;
                }
                boolean found = false;
                int count = adapter.getCount();
                for (int index = 0; index < count; index++) {
                    if (data != adapter.getItem(index)) {
                        continue;
                    }
                    found = true;
                    view.setId(index);
                    LayoutBounds layoutPos = items[index];
                    if (animateEnabled) {
                        int offsetX = view.getLeft() - layoutPos.left;
                        int offsetY = view.getTop() - layoutPos.top;
                        // Queued only when setPendingOffset reports true; the slot keeps the view
                        // in its tag until the animation ends.
                        if (layoutPos.setPendingOffset(offsetX, offsetY)) {
                            animatingItems.add(layoutPos);
                            layoutPos.key = index;
                            layoutPos.setTag(view);
                        }
                    } else {
                        view.layout(layoutPos.left, layoutPos.top, layoutPos.right,
                                layoutPos.bottom);
                    }
                    break;
                }
                if (!found) {
                    removeViewInLayout(view);
                    iterator.remove();
                    recycledViews.add(holder);
                }
            }
            if (animateEnabled && animatingItems.size() > 0) {
                scrollAnimator.start();
            }
        }
    }

    /**
     * Stops the animator and places every still-tagged view at its final slot.
     */
    private void cancelLayoutAnimation() {
        if (animateEnabled) {
            scrollAnimator.cancel();
            for (LayoutBounds pos : animatingItems) {
                if (pos.tag != null) {
                    View view = (View) pos.tag;
                    pos.tag = null;
                    view.layout(pos.left, pos.top, pos.right, pos.bottom);
                }
            }
        }
    }

    /**
     * Dirty holders are rebound when obtainItemView reuses them.
     */
    private void markRecycledDirty() {
        Iterator<RecycledView> iterator = recycledViews.iterator();
        while (iterator.hasNext()) {
            RecycledView holder = iterator.next();
            holder.dirty = true;
        }
    }

    /**
     * Turns the drawing cache on or off for every child that is not GONE.
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View layout = getChildAt(i);
            if (layout.getVisibility() != GONE) {
                layout.setDrawingCacheEnabled(enabled);
            }
        }
    }


    /**
     * Called 100 ms after a layout pass in which the measured size changed, with the new size.
     */
    public interface LayoutChangeListener {

        void onLayoutChanged(int measureWidth, int measureHeight);

    }

    public interface ScrollChangeListener {

    }

    /**
     * Links a view, held weakly so the holder does not keep it alive, to the adapter data it last
     * showed. dirty means the next reuse must rebind it.
     */
    class RecycledView {

        WeakReference<View> viewRef;
        boolean dirty;
        Object data;

        RecycledView(Object data, View view) {
            viewRef = new WeakReference<View>(view);
            this.data = data;
        }

        public View getView() {
            return viewRef.get();
        }

    }


}
