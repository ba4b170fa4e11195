/*
 * Lays out child views in a single row when orientation is 0, or in a column for any other value,
 * and scrolls them with its own offsets instead of the View scroll position. Measuring sums child
 * sizes plus margins into contentSize. onLayout then places each non-GONE child, records its
 * rectangle in laidOutItems and the items array, and derives maxScroll and scrollAlign.
 * dispatchDraw translates the canvas by the offsets and draws only children whose index falls in a
 * range found by binary search over items. Touches go through a TouchGestureDetector whose
 * callbacks drag, fling with a Scroller and, once motion stops, move the tracked selection and
 * notify a listener.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TouchGestureDetector;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The container is the listener of its own gesture detector, so dispatchTouchEvent drives onDown,
 * onScroll, onVelocity and onTap below rather than relying on the framework's normal child
 * dispatch.
 */
public class CLContainer extends ViewGroup implements TouchGestureDetector.GestureListener {

    /**
     * onDown calls onTouchDown when a touch begins, and onVelocity calls onTouchUp when the
     * detector reports a release velocity.
     */
    static public interface TouchEventCallback {
        public void onTouchUp();
        public void onTouchDown();
    }

    /**
     * Cross-axis placement in a horizontal layout: 0 is top, 2 is bottom and any other value is
     * centered. The constructor folds the XML values 3 and 4 into 0 and 2.
     */
    protected int gravity;
    /**
     * 0 lays out and scrolls horizontally; every other value means vertical.
     */
    protected int orientation;
    /**
     * computeScrollRange also reads it for both orientations: when content is shorter than the
     * view, 1 centers it and 2 pushes it to the far end.
     */
    int crossGravity;//竖直方向布局时的横向对齐

    /**
     * Passed to the gesture detector together with its pixel threshold.
     */
    protected float density;
    /**
     * Holds the bounds of each non-GONE child in layout order and is rebuilt by onLayout. items is
     * its array copy, used for binary search, so the two are kept in step; removeItem rebuilds
     * items when an entry is dropped.
     */
    LinkedList<LayoutBounds> laidOutItems = new LinkedList<LayoutBounds>();
    protected LayoutBounds[] items;

    TouchGestureDetector gestureHelper;

    /**
     * Scroll position in content pixels. The overridden scrollTo and scrollBy never touch View's
     * own scroll fields, so content moves only through the canvas translation in dispatchDraw and
     * the coordinate shifts applied to touches and dirty rectangles.
     */
    int scrollOffsetX;
    int scrollOffsetY;

    /**
     * Largest main-axis offset: contentSize minus the measured main-axis size, clamped to 0. A
     * value of 0 also makes onLayout clear scrollable.
     */
    protected int maxScroll;

    /**
     * Main-axis size of all children including margins, plus padding, set in the measure pass and
     * read by computeScrollRange.
     */
    int contentSize;

    Scroller scroller;

    /**
     * Half-open range [x, y) of item indices to draw, reused on every draw. When findItemIndex
     * returns -1, the previous values stay in place.
     */
    Point visibleRange = new Point();

    /**
     * Fling duration is animationDuration times max(1, |distance| * speedFactor). Distances up to
     * 500 pixels take 300 ms, and a 1000 pixel distance takes 600 ms.
     */
    float speedFactor = 0.002f;
    int animationDuration = 300;
    private TouchEventCallback touchCallback;

    /**
     * A zero or negative shift subtracted from the layout start, so that short content is centered
     * or end-aligned. Example: contentSize 200 in a 300 pixel view gives maxScroll -100;
     * crossGravity 1 then gives scrollAlign -50, which moves the children 50 pixels inward.
     */
    protected int scrollAlign;

    /**
     * Set in onLayout when maxScroll is above 0. It gates both dragging in onScroll and flinging
     * in onVelocity.
     */
    boolean scrollable;

    public interface OnSelectionChangedListener {
        public void onSelectionChanged(int sel);
    }

    protected OnSelectionChangedListener selectionListener;
    
    /**
     * Child index of the selected view, kept in step with selectionStart and selectionEnd.
     */
    protected int currentSelection = 0;
    /**
     * Main-axis start and end of the selected child in content coordinates. MIN_VALUE means unset,
     * in which case initSelection takes them from child 0.
     */
    int selectionStart = Integer.MIN_VALUE;
    int selectionEnd = Integer.MIN_VALUE;
    
    /**
     * True while a Scroller animation started by this class runs. onScrollFinished uses it to run
     * updateSelection once and then clears it.
     */
    boolean scrolling;
    
    /**
     * When false, dispatchTouchEvent bypasses the gesture detector and passes events to the
     * default child dispatch with the offset applied.
     */
    boolean touchable = true;

    /**
     * The value of touchable saved when a fling starts; onScrollFinished restores it. Touches are
     * therefore blocked during the animation unless acceptTouchWhenScroll is set.
     */
    boolean savedTouchable;
    boolean acceptTouchWhenScroll;
    /**
     * When true, flings leave touchable alone, and a touch-down during an animation aborts the
     * animation instead of being refused.
     */
    public void setAcceptTouchWhenScroll(boolean flag){
        acceptTouchWhenScroll = flag;
    }

    public CLContainer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads orientation, gravity and touchable from XML before init runs; attributes that are
     * absent keep the field defaults.
     */
    public CLContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CLContainer);
        final int N = a.getIndexCount();
        int value;
        for (int i = 0; i < N; i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.CLContainer_orientation) {
                orientation = a.getInt(index, 0);
            } else if(index == R.styleable.CLContainer_gravity) {
                // The default 1 means centered. 3 and 4 are mapped to 0 and 2, the top and bottom
                // codes that layoutChildrenHorizontal switches on.
                value = a.getInt(index, 1);
                if (value == 3) {
                    value = 0;
                } else if (value == 4) {
                    value = 2;
                }
                gravity = value;
            } else if (index == R.styleable.CLContainer_touchable) {
                boolean b = a.getBoolean(index, true);
                touchable = b;
            }
        }
        // The TypedArray is recycled only after every attribute has been copied out.
        a.recycle();
        init(context);
    }

    /**
     * 初始化配置
     * @param context
     */
    private void init(Context context) {
        TagLogger.logDebug(this, "ini called" + (PackageAuthorizer.getInstance() == null));
        PackageAuthorizer.getInstance().checkAuthorized();
        TagLogger.logDebug(this, "ini called");
        // The Scroller and the gesture detector are created here, so both constructors must reach
        // init before any touch or computeScroll call.
        scroller = new Scroller(getContext());
        density = context.getResources().getDisplayMetrics().density;
        int pixel = 35;
        gestureHelper = new TouchGestureDetector(pixel, density);
        // Routes the detector's callbacks back into this view's onDown, onScroll, onVelocity and
        // onTap.
        gestureHelper.setListener(this);
        setDrawingCacheEnabled(false);
    }

    /**
     * 移除子布局
     * @param child
     */
    private void removeItem(View child) {
        boolean removed = false;
        for (Iterator<LayoutBounds> itr = laidOutItems.iterator(); itr.hasNext();) {
            LayoutBounds bounds = itr.next();
            if (bounds.tag == child) {
                itr.remove();
                bounds.tag = null;
                removed = true;
                break;
            }
        }
        if (removed) {
            final int N = laidOutItems.size();
            // The tag of the discarded bounds is cleared above, so it no longer refers to a view.
            items = new LayoutBounds[N];
            laidOutItems.toArray(items);
        }
    }

    /**
     * 计算可见范围
     * @param visibleRange
     */
    private void computeVisibleRange(Point visibleRange) {
        int[] range = new int[2];
        if (orientation == 0) {
            computeHorizontalBounds(range);
            findHorizontalRange(range, visibleRange);
        } else {
            computeVerticalBounds(range);
            findVerticalRange(range, visibleRange);
        }
    }

    /**
     * 清空ItemViews
     */
    private void clearItemViews() {
        if (items != null) {
            for (LayoutBounds item : items) {
                item.tag = null;
            }
        }
    }

    /**
     * 测量子View的横向尺寸
     * @param HorizontalContentSize
     */
    private void measureHorizontalContent(int[] HorizontalContentSize) {
        int childCount = getChildCount();
        int width = 0;
        int maxHeight = 0;
        int childWidth = 0;
        int childHeight = 0;
        View child;
        CLContainer.LayoutParams lp;
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            ViewGroup.LayoutParams childLp = child.getLayoutParams();
            if (childLp == null) {
                lp = createDefaultLayoutParams();
            } else {
                lp = convertLayoutParams(childLp);
            }
            childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            width += childWidth;
            childHeight = child.getMeasuredHeight() + lp.topMargin;
            childHeight += lp.bottomMargin;
            if (childHeight > maxHeight) {
                maxHeight = childHeight;
            }
        }

        HorizontalContentSize[0] = width;
        HorizontalContentSize[1] = maxHeight;
    }

    /**
     * 测量纵向尺寸
     * @param verticalContentSize
     */
    private void measureVerticalContent(int[] verticalContentSize) {
        int childCount = getChildCount();
        int minWidth = 0;
        int height = 0;
        int childHeight = 0;
        int childWidth = 0;
        View child;
        CLContainer.LayoutParams lp;
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            ViewGroup.LayoutParams childLp = child.getLayoutParams();
            if (childLp == null) {
                lp = createDefaultLayoutParams();
            } else {
                lp = convertLayoutParams(childLp);
            }
            childHeight = child.getMeasuredHeight() + lp.topMargin;
            childHeight += lp.bottomMargin;
            height += childHeight;
            childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (childWidth > minWidth) {
                minWidth = childWidth;
            }
        }

        verticalContentSize[0] = minWidth;
        verticalContentSize[1] = height;
    }
    
    /**
     * Gives the viewport along x in content coordinates: the current offset and the offset plus
     * the measured width.
     */
    private void computeHorizontalBounds(int[] range) {
        final int minX = getOffsetX();
        final int maxX = minX + getMeasuredWidth();
        range[0] = minX;
        range[1] = maxX;
    }

    /**
     * Measures children with an unspecified height, so the column can be taller than the view,
     * then chooses the view's own size from the spec modes. The cross-axis width limits what
     * children may use.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int minHeight = 0;
        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A zero size is treated as unspecified, so a 0 EXACTLY spec sizes the view to its
        // content.
        if (widthSize == 0) {
            widthMode = MeasureSpec.UNSPECIFIED;
        }
        if (heightSize == 0) {
            heightMode = MeasureSpec.UNSPECIFIED;
        }

        int[] info = {0, 0};
        if (widthMode == MeasureSpec.UNSPECIFIED) {//宽尺寸未指定
            measureChildren(unspecifiedSpec, unspecifiedSpec);
            measureVerticalContent(info);
            maxWidth = info[0] + getPaddingLeft() + getPaddingRight();
        } else {
            // Under EXACTLY the view keeps the spec width, and children are offered that width
            // minus padding as an AT_MOST limit.
            if (widthMode == MeasureSpec.EXACTLY) {//宽尺寸精确要求
                maxWidth = widthSize;
                widthSize -= getPaddingLeft() + getPaddingRight();
                measureChildren(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), unspecifiedSpec);
                measureVerticalContent(info);
            } else {//AT_MOST
                // Under AT_MOST the width is the content width plus padding, capped at the limit.
                // Example: content 250 with 10 pixel padding on each side and a limit of 200 gives
                // 200.
                int childWidthSize = widthSize - getPaddingLeft() - getPaddingRight();
                measureChildren(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.AT_MOST), unspecifiedSpec);
                measureVerticalContent(info);
                maxWidth = info[0] + getPaddingLeft() + getPaddingRight();
                if (maxWidth > widthSize) {//超出指定最大值
                    maxWidth = widthSize;
                }
            }
        }

        // contentSize always comes from the summed heights, whatever the height mode. Example:
        // three 100 pixel children with 5 pixel margins in an EXACTLY 200 view give contentSize
        // 330 and, later, maxScroll 130.
        contentSize = info[1] + getPaddingTop() + getPaddingBottom();
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED://高尺寸未指定
                minHeight = contentSize;
                break;

            case MeasureSpec.EXACTLY://高尺寸精确要求
                minHeight = heightSize;
                break;

            case MeasureSpec.AT_MOST://高尺寸最大尺寸
                minHeight = contentSize;
                if (minHeight > heightSize) {//超出最大值
                    minHeight = heightSize;
                }
                break;

            default:
                minHeight = heightSize;
                break;
        }

        setMeasuredDimension(maxWidth, minHeight);
    }

    private void computeVerticalBounds(int[] range) {
        final int minY = getOffsetY();
        final int maxY = minY + getMeasuredHeight();
        range[0] = minY;
        range[1] = maxY;
    }

    /**
     * The row counterpart of measureVertical: children get an unspecified width and a height limit
     * from the spec, and contentSize is the summed widths plus horizontal padding.
     */
    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int minWidth = 0;
        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A zero size is treated as unspecified here too, so an empty spec measures to content.
        if (widthSize == 0) {
            widthMode = MeasureSpec.UNSPECIFIED;
        }
        if (heightSize == 0) {
            heightMode = MeasureSpec.UNSPECIFIED;
        }

        int[] info = {0, 0};
        if (heightMode == MeasureSpec.UNSPECIFIED) {//高尺寸未指定
            measureChildren(unspecifiedSpec, unspecifiedSpec);
            measureHorizontalContent(info);
            maxHeight = info[1] + getPaddingTop() + getPaddingBottom();
        } else {
            if (heightMode == MeasureSpec.EXACTLY) {//高尺寸精确要求
                maxHeight = heightSize;
                heightSize -= getPaddingTop() + getPaddingBottom();
                measureChildren(unspecifiedSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
                measureHorizontalContent(info);
            } else {//AT_MOST
                int childHeightSize = heightSize - getPaddingTop() - getPaddingBottom();
                measureChildren(unspecifiedSpec, MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.AT_MOST));
                measureHorizontalContent(info);
                maxHeight = info[1] + getPaddingTop() + getPaddingBottom();
                if (maxHeight > heightSize) {
                    maxHeight = heightSize;
                }
            }
        }

        // The measured width is clamped by the spec, but contentSize keeps the full row length so
        // that computeScrollRange can compute how far the row scrolls.
        contentSize = info[0] + getPaddingLeft() + getPaddingRight();
        switch(widthMode) {
            case MeasureSpec.UNSPECIFIED://宽尺寸未指定
                minWidth = contentSize;
                break;
                
            case MeasureSpec.EXACTLY://宽尺寸精确要求
                minWidth = widthSize;
                break;
                
            case MeasureSpec.AT_MOST://宽尺寸最大尺寸
                minWidth = contentSize;
                if (minWidth > widthSize) {
                    minWidth = widthSize;
                }
                break;
                
            default:
                minWidth = widthSize;
                break;
        }

        setMeasuredDimension(minWidth, maxHeight);
    }
    
    /**
     * Starts from an overlapping item, walks back while the previous item's right edge is at or
     * past start, and walks forward while the next item's left edge is at or before end. It then
     * stores the first index and one past the last. Example: items 0-100, 100-200, 200-300,
     * 300-400 and viewport 150-250 give (1, 3).
     */
    protected void findHorizontalRange(int[] range, Point sp) {
        int start = range[0];
        int end = range[1];
        int x = findItemIndex(start, end);
        if (x == -1) {
            return;
        }

        int maxIndex = items.length - 1;
        int i = x;
        for (; i > 0; --i) {
            if (items[i - 1].right < start) {
                break;
            }
        }

        int j = x;
        for (; j < maxIndex; ++j) {
            if (items[j + 1].left > end) {
                break;
            }
        }

        sp.set(i, j + 1);
    }

    /**
     * Same walk as findHorizontalRange, using the top and bottom edges. It relies on items being
     * ordered by increasing position, which the vertical layout produces.
     */
    protected void findVerticalRange(int[] range, Point sp) {
        int start = range[0];
        int end = range[1];
        int x = findItemIndex(start, end);
        if (x == -1) {
            return;
        }

        int maxIndex = items.length - 1;
        int i = x;
        for (; i > 0; --i) {
            if (items[i - 1].bottom < start) {
                break;
            }
        }

        int j = x;
        for (; j < maxIndex; ++j) {
            if (items[j + 1].top > end) {
                break;
            }
        }

        sp.set(i, j + 1);
    }

    /**
     * Same as computeVisibleRange, exposed to subclasses through the overridable
     * getHorizontalBounds and getVerticalBounds.
     */
    protected void computeHorizontalVisibleRange(Point sp) {
        int[] startAndEnd = new int[2];
        if (orientation == 0) {
            getHorizontalBounds(startAndEnd);
            findHorizontalRange(startAndEnd, sp);
        } else {
            getVerticalBounds(startAndEnd);
            findVerticalRange(startAndEnd, sp);
        }
    }

    protected void getHorizontalBounds(int[] range) {
        computeHorizontalBounds(range);
    }

    protected void getVerticalBounds(int[] range) {
        computeVerticalBounds(range);
    }

    /**
     * 查找与[start, end)相交的item位置，没有则返回-1
     */
    protected int findItemIndex(int start, int end) {
        // An empty or null items array, or an empty window, gives -1. The range finders then
        // return without touching the output point.
        if (items == null || items.length == 0 || start >= end) {
            return -1;
        }
        return orientation == 0 ? binarySearchHorizontal(start, end) : binarySearchVertical(start, end);
    }

    /**
     * Halves [left, right] by comparing the mid item's edges with the window and returns the first
     * mid that overlaps. Otherwise it returns left once the bounds meet or cross. Example: four
     * 100 pixel items and window 150-250 check mid 1 (100-200), which overlaps, so it returns 1.
     */
    protected int binarySearchHorizontal(int start, int end) {//二分查找横向的positon
        int left = 0;
        int right = items.length - 1;
        int mid = 0;
        while (left < right) {
            mid = (left + right) >> 1;
            LayoutBounds item = items[mid];

            if (item.right < start) {
                left = mid + 1;
            } else if(item.left > end) {
                right = mid - 1;
            } else {
                left = mid;
                break;
            }
        }
        return left;
    }

    /**
     * Vertical twin of binarySearchHorizontal. Touching edges count as overlap because the tests
     * are strict less-than and greater-than.
     */
    protected int binarySearchVertical(int start, int end) {//二分查找纵向的position
        int left = 0;
        int right = items.length - 1;
        int mid = 0;
        while (left < right) {
            mid = (left + right) >> 1;
            LayoutBounds item = items[mid];

            if (item.bottom < start) {
                left = mid + 1;
            } else if(item.top > end) {
                right = mid - 1;
            } else {
                left = mid;
                break;
            }
        }
        return left;
    }

    /**
     * Hook that onDown calls after stopping a running animation; empty here so that subclasses can
     * react.
     */
    protected void onScrollAborted() {

    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
        if (scrollable) {
            if (orientation == 0) {
                scrollBy((int)distanceX, 0);
            } else {
                scrollBy(0, (int)distanceY);
            }
        }
    }

    @Override
    public void onVelocity(float velocityX, float velocityY) {
        if (scrollable){
            applyScrollDelta(velocityX, velocityY);
        }
        if (touchCallback != null) {
            touchCallback.onTouchUp();
        }
    }
    
    @Override
    public int getMaxVelocity(float x, float y) {
        return orientation == 0 ? getMeasuredWidth() : getMeasuredHeight();
    }
    
    /**
     * The velocity is negated, and the start methods then use it directly as a pixel distance. If
     * scrolling is false after the call, meaning no animation is running, onScrollFinished runs
     * immediately instead of from computeScroll.
     */
    protected void applyScrollDelta(float dx, float dy) {
        if (orientation == 0) {
            startHorizontalScroll(-dx);
        } else {
            startVerticalScroll(-dy);
        }
        invalidate();//强制绘制
        if (!scrolling) {
            onScrollFinished();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (orientation == 0) {
                scrollTo(scroller.getCurrX(), 0);
                if (scroller.isFinished()) {
                    onScrollFinished();
                }
            } else {
                scrollTo(0, scroller.getCurrY());
                if (scroller.isFinished()) {
                    onScrollFinished();
                }
            }
            invalidate();//强制绘制
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int oldX = scrollOffsetX;
        int oldY = scrollOffsetY;

        scrollOffsetX = x;
        scrollOffsetY = y;

        onScrollChanged(scrollOffsetX, scrollOffsetY, oldX, oldY);

        if (!awakenScrollBars()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
    @Override
    public void scrollBy(int dx, int dy) {
        int oldX = scrollOffsetX;
        int oldY = scrollOffsetY;

        scrollOffsetX += dx;
        scrollOffsetY += dy;

        onScrollChanged(scrollOffsetX, scrollOffsetY, oldX, oldY);

        if (!awakenScrollBars()) {
            postInvalidate();
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return touchable;
    }

    /**
     * Maps a child position to the item index that dispatchDraw compares with visibleRange. It
     * returns the position unchanged unless a subclass overrides it.
     */
    protected int getItemOrder(View child, int position) {
        return position;
    }

    /**
     * Restores touchable unless acceptTouchWhenScroll is set, and runs updateSelection only when
     * an animation was in progress. Clearing scrolling makes the selection update happen once per
     * animation.
     */
    protected void onScrollFinished() {//速度滑动后
        if (!acceptTouchWhenScroll){
            setTouchable(savedTouchable);//回调时恢复有效性
        }
        if (scrolling) {
            updateSelection();
            scrolling = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchable) {
            boolean finishedSlideMove = gestureHelper.onTouchEvent(event);
            if (finishedSlideMove && touchedChild != null) {
                if (!gestureHelper.isMoved()) {
                    // Example: a touch at x 30 with offset 200 on a child whose left is 180
                    // arrives at x 50.
                    event.setLocation(event.getX() - touchedChild.getLeft() + getOffsetX(),
                            event.getY() - touchedChild.getTop() + getOffsetY());
                }
                touchedChild.dispatchTouchEvent(event);
            }
            return finishedSlideMove;
        } else {
            // With touch disabled, the event is shifted by the offset before the default dispatch,
            // so that hit tests run against the children's content-coordinate bounds.
            event.offsetLocation(getOffsetX(), getOffsetY());
            super.dispatchTouchEvent(event);
            event.offsetLocation(getOffsetX(), getOffsetY());
            return true;
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        dirty.offset(-getOffsetX(), -getOffsetY());
        return super.invalidateChildInParent(location, dirty);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || laidOutItems.size() == 0 || items == null
                || countLaidOutChildren() != items.length) {
            laidOutItems.clear();
            if (orientation == 0) {
                layoutChildrenHorizontal();
            } else {
                layoutChildrenVertical();
            }
            items = new LayoutBounds[laidOutItems.size()];
            laidOutItems.toArray(items);

            // Runs after the children are placed, so a scrollAlign computed here shows in
            // positions only on the next rebuilding pass.
            computeScrollRange();

            if (maxScroll <= 0) {
                scrollable = false;
            } else {
                scrollable = true;
            }
        }else if (items != null && items.length > 0){

            // Exact specs taken from the stored bounds keep each child in its recorded slot, so a
            // size change inside a child does not move its neighbours until a full rebuild.
            for (LayoutBounds b1 : items) {
                View sub = (View) b1.tag;
                if (sub!=null &&  sub.isLayoutRequested()) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(b1.width(), MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(b1.height(), MeasureSpec.EXACTLY);
                    sub.measure(widthSpec, heightSpec);
                    sub.layout(b1.left, b1.top, b1.right, b1.bottom);
                }
            }
        }

        // Called on every layout pass, so the selection is reconciled with the current offset even
        // when no rebuild happened.
        initSelection();
        lastWidth = getMeasuredWidth();
        lastHeight = getMeasuredHeight();
    }

    /**
     * Counts only non-GONE children, matching what the layout methods record into items.
     */
    protected int countLaidOutChildren() {
        int count = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Seeds the selection bounds from child 0 only while they are unset, then reconciles them with
     * the viewport. With no children it does nothing.
     */
    protected void initSelection() {
        View view = getChildAt(0);
        if (view != null) {
            if (selectionStart == Integer.MIN_VALUE || selectionEnd == Integer.MIN_VALUE) {
                if (orientation == 0) {
                    selectionStart = view.getLeft();
                    selectionEnd = view.getRight();
                } else {
                    selectionStart = view.getTop();
                    selectionEnd = view.getBottom();
                }
            }
            updateSelection();
        }
    }
    
    /**
     * Places non-GONE children left to right, starting at padding left minus scrollAlign, each one
     * after its left margin. The vertical position uses gravity within the height minus padding,
     * and top and bottom margins are ignored. Example: a 40 pixel child in a 100 pixel view with
     * no padding, centered, gets top 30.
     */
    protected void layoutChildrenHorizontal() {
        int offsetX = -scrollAlign;
        
        int availableHeight = getMeasuredHeight();
        int initialX = offsetX + getPaddingLeft();
        int initialY = getPaddingTop();
        availableHeight -= initialY;
        availableHeight -= getPaddingBottom();

        View child;
        LayoutBounds bounds;
        CLContainer.LayoutParams lp;

        int measuredWidth;
        int measuredHeight;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measuredWidth = child.getMeasuredWidth();
            measuredHeight = child.getMeasuredHeight();
            lp = convertLayoutParams(child.getLayoutParams());
            
            bounds = new LayoutBounds(measuredWidth, measuredHeight);
            switch (gravity) {
                case 0://顶部
                    bounds.setTopLeft(lp.leftMargin + initialX, initialY);
                    break;

                case 2://底部
                    bounds.setTopLeft(lp.leftMargin + initialX,
                            (initialY + availableHeight) - measuredHeight);
                    break;

                default://居中
                    bounds.setTopLeft(lp.leftMargin + initialX,
                            ((availableHeight - measuredHeight) >> 1) + initialY);
                    break;
            }
            // Advances past the child and both of its margins, so the next child starts after this
            // child's right margin plus its own left margin.
            initialX += measuredWidth + lp.leftMargin + lp.rightMargin;
            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            bounds.setTag(child);
            laidOutItems.addLast(bounds);
        }
    }

    /**
     * Stacks non-GONE children from padding top minus scrollAlign, clamping any child wider than
     * the inner width to that width. crossGravity picks the horizontal position. Example: a 200
     * pixel child in a 300 pixel inner width, right-aligned, starts at padding left plus 100.
     */
    protected void layoutChildrenVertical() {
        int offsetY = getPaddingTop() - scrollAlign + 0;
        int availableWidth = getMeasuredWidth();

        int initialX = getPaddingLeft() + 0;
        int initialY = offsetY;
        availableWidth -= getPaddingLeft();
        availableWidth -= getPaddingRight() + 0;

        View child;
        LayoutBounds bounds;
        CLContainer.LayoutParams lp;

        int measuredWidth;
        int measuredHeight;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measuredWidth = child.getMeasuredWidth();
            measuredHeight = child.getMeasuredHeight();
            if (measuredWidth >= availableWidth) {
                measuredWidth = availableWidth;
            }

            bounds = new LayoutBounds(measuredWidth, measuredHeight);
            lp = convertLayoutParams(child.getLayoutParams());
            switch (crossGravity) {
                case 0://靠左
                    bounds.setTopLeft(initialX, lp.topMargin + initialY);
                    break;

                case 2://靠右
                    bounds.setTopLeft(initialX + (availableWidth - measuredWidth),
                            lp.topMargin + initialY);
                    break;

                default://居中
                    bounds.setTopLeft(initialX + ((availableWidth - measuredWidth) >> 1),
                            lp.topMargin + initialY);
                    break;
            }
            // Advances past the child and both vertical margins; left and right margins do not
            // affect x in this orientation.
            initialY += measuredHeight + lp.topMargin + lp.bottomMargin;
            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            bounds.setTag(child);
            laidOutItems.addLast(bounds);
        }
    }

    /**
     * 计算滚动范围
     */
    protected void computeScrollRange() {
        if (orientation == 0) {//水平
            maxScroll = contentSize - getMeasuredWidth();//内容宽度减去父宽度==scrollOffset值
        } else {
            maxScroll = contentSize - getMeasuredHeight();//内容长度减去父长度==scrollOffset值
        }
        if (maxScroll < 0) {//未超过父范围
            if (crossGravity == 1) {
                scrollAlign = maxScroll >> 1;
            } else if (crossGravity == 2) {
                scrollAlign = maxScroll;
            } else {
                scrollAlign = 0;
            }
            maxScroll = 0;//不能滑动
        } else {//超过父范围
            scrollAlign = 0;
        }
    }

    /**
     * Offsets are in content pixels and grow as content moves toward the start edge.
     */
    public int getOffsetX() {
        return scrollOffsetX;
    }

    public int getOffsetY() {
        return scrollOffsetY;
    }

    /**
     * Treats velocityX as a pixel distance from the current offset. A target below 0, or any
     * target when maxScroll is 0, animates back to 0; a target past maxScroll animates to
     * maxScroll; otherwise the animation goes to the target unless it equals the current offset.
     * Every animation started here sets scrolling and, unless acceptTouchWhenScroll is set, saves
     * touchable and turns it off.
     */
    protected void startHorizontalScroll(float velocityX){
        int currentX = getOffsetX();
        int end = (int)(currentX + velocityX);
        int duration = animationDuration;
        if(end < 0 || maxScroll == 0) {
            Log.e("an hoz", "-" + currentX);
            // Example: offset 100 with velocity -300 aims at -200, so the animation covers -100
            // pixels; the factor 0.2 is raised to 1, giving 300 ms.
            int deX = -currentX;
            float sf = speedFactor;
            float factor = deX * sf;
            if (factor < 0) {
                factor = -factor;
            }
            if (factor < 1) {
                factor = 1;
            }
            duration = (int)(factor * duration);
            scroller.startScroll(currentX, 0, deX, 0, duration);
            scrolling = true;
            if (!acceptTouchWhenScroll){
                savedTouchable = touchable;
                setTouchable(false);
            }
        } else if(end > maxScroll) {
            // Example: maxScroll 600, offset 500 and velocity 800 aim at 1300, so only 100 pixels
            // are animated, in 300 ms.
            int deX = maxScroll - currentX;
            float factor = speedFactor * deX;
            if (factor < 0) {
                factor = -factor;
            }
            if (factor < 1) {
                factor = 1;
            }
            duration = (int)(factor * duration);
            scroller.startScroll(currentX, 0, deX, 0, duration);
            scrolling = true;
            if (!acceptTouchWhenScroll){
                savedTouchable = touchable;
                setTouchable(false);
            }
        } else if(end != currentX){
            int deX = end - currentX;
            float factor = speedFactor * deX;
            if (factor < 0) {
                factor = -factor;
            }
            if (factor < 1) {
                factor = 1;
            }
            duration = (int)(factor * duration);

            scroller.startScroll(currentX, 0, deX, 0, duration);
            scrolling = true;
            if (!acceptTouchWhenScroll){
                savedTouchable = touchable;
                setTouchable(false);
            }
        }
    }

    /**
     * Used by setSelection. It animates from both current offsets over the plain animationDuration
     * and sets scrolling so that updateSelection runs when it ends. It neither clamps the distance
     * nor saves touchable, and computeScroll applies only the main-axis part.
     */
    protected void smoothScrollBy(int byX, int byY) {//平滑的，光滑的
        scroller.startScroll(getOffsetX(), getOffsetY(), byX, byY, animationDuration);
        scrolling = true;
        invalidate();
    }

    /**
     * Vertical twin of startHorizontalScroll, with one difference: its last branch starts an
     * animation even for a zero distance, so scrolling is set for every call.
     */
    protected void startVerticalScroll(float velocityY) {
        int currentY = getOffsetY();
        int end = (int)(currentY + velocityY);
        int duration = animationDuration;

        if(end < 0 || maxScroll == 0){
            int deY = -currentY;
            float factor = speedFactor * deY;
            if (factor < 0) {
                factor = -factor;
            }
            if (factor < 1) {
                factor = 1;
            }
            duration = (int)(factor * duration);

            scroller.startScroll(0, currentY, 0, deY, duration);
            scrolling = true;
            if (!acceptTouchWhenScroll){
                savedTouchable = touchable;
                setTouchable(false);
            }
        }else if(end > maxScroll){
            int deY = maxScroll - currentY;
            float factor = speedFactor * deY;
            if (factor < 0) {
                factor = -factor;
            }
            if (factor < 1) {
                factor = 1;
            }
            duration = (int)(factor * duration);

            scroller.startScroll(0, currentY, 0, deY, duration);
            scrolling = true;
            if (!acceptTouchWhenScroll){
                savedTouchable = touchable;
                setTouchable(false);
            }
        }else{
            int deY = end - currentY;
            float factor = speedFactor * deY;
            if (factor < 0) {
                factor = -factor;
            }
            if (factor < 1) {
                factor = 1;
            }
            duration = (int)(factor * duration);

            scroller.startScroll(0, currentY, 0, deY, duration);
            scrolling = true;
            if (!acceptTouchWhenScroll){
                savedTouchable = touchable;
                setTouchable(false);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();

        canvas.save();
        canvas.translate(-scrollOffsetX, -scrollOffsetY);

        computeVisibleRange(visibleRange);

        int index;
        View child;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            index = getItemOrder(child, i);
            if (index >= visibleRange.x && index < visibleRange.y) {
                drawChild(canvas, child, drawingTime);
            }
        }

        canvas.restore();
    }

    /**
     * Measured size recorded at the end of each onLayout.
     */
    int lastWidth;
    int lastHeight;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == 0) {//水平
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        } else {//纵向
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * These layout-params hooks return CLContainer.LayoutParams, so margins are present when the
     * measure and layout code reads them.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return convertLayoutParams(lp);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        laidOutItems.clear();
        clearItemViews();
    }

    @Override
    public void removeView(View child) {
        super.removeView(child);
        removeItem(child);
    }

    @Override
    public void removeViewInLayout(View child) {
        super.removeViewInLayout(child);
        removeItem(child);
    }

    @Override
    public void removeViewAt(int index) {
        View child = getChildAt(index);
        if (child != null) {
            removeView(child);
        }
    }
    
    /**
     * wrap_content on both axes with a 5 pixel margin on each side; used whenever a child has no
     * layout params.
     */
    protected CLContainer.LayoutParams createDefaultLayoutParams() {
        CLContainer.LayoutParams lp = new CLContainer.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        return lp;
    }
    
    public CLContainer.LayoutParams createLayoutParams(AttributeSet attrs) {
        return new CLContainer.LayoutParams(getContext(), attrs);
    }

    /**
     * Returns existing CLContainer params unchanged and wraps other kinds through the
     * ViewGroup.LayoutParams copy constructor, which carries only width and height, so their
     * margins start at 0.
     */
    protected CLContainer.LayoutParams convertLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp == null) {
            return createDefaultLayoutParams();
        } else if (lp instanceof CLContainer.LayoutParams) {
            return (CLContainer.LayoutParams)lp;
        } else {
            return new CLContainer.LayoutParams(lp);
        }
    }

    /**
     * Only stores the value and requests no layout. Measure, layout, drawing and touch read it on
     * their next pass.
     */
    public void setOrentaion(int orentaion) {
        this.orientation = orentaion;//水平orientation = 0，其他为竖直
    }

    /**
     * Removes existing children, then adds one view per adapter position using getView(i, null,
     * this), so no views are recycled. addViewInLayout requests no layout itself, so requestLayout
     * is called only when the view already has a measured size. An empty adapter just leaves the
     * container empty.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (getChildCount() > 0) {
            removeAllViews();//第一次什么都为空白的不执行

        }
        int count = adapter.getCount();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                View item = adapter.getView(i, null, this);
                addViewInLayout(item, -1, convertLayoutParams(item.getLayoutParams()));
            }
            if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
                requestLayout();

            }
        }
    }

    public void setOnSelectionChangedLis(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    /**
     * Runs from onScrollFinished after animations and from initSelection on each layout.
     */
    protected void updateSelection() {
        if (orientation == 0) {
            updateSelectionHorizontal();
        } else {
            updateSelectionVertical();
        }
    }

    /**
     * Reconciles the selected child with the viewport [start, end). If the selection lies entirely
     * above the viewport, the method scans forward for the first child whose bottom passes start,
     * then takes the next child instead when its top-to-end distance exceeds the first child's
     * visible part. If the selection lies below, it scans backward in the same way. If it is only
     * partly cut off, it compares against one neighbour and moves a single step.
     */
    protected void updateSelectionVertical() {
        int start = getOffsetY();
        int end = start + getMeasuredHeight();

        if (selectionEnd < start) {//后移
            int childCount = getChildCount();
            boolean inited = false;
            int up = 0;
            // Example: viewport 1000-1400 with 100 pixel children from 0. Index 10 (1000-1100) is
            // found first, with up 100; index 11 then gives down 1400-1100 = 300, which is larger,
            // so 11 is selected.
            for (int i = currentSelection + 1; i < childCount; ++i) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (inited) {
                    int down = end - child.getTop();
                    if (down > up) {
                        selectionStart = child.getTop();
                        selectionEnd = child.getBottom();
                        currentSelection = i;
                    }
                    break;
                }
                int childEnd = child.getBottom();
                if (childEnd > start) {
                    selectionStart = child.getTop();
                    selectionEnd = childEnd;
                    currentSelection = i;
                    inited = true;
                    up = childEnd - start;
                }
            }

            // The listener is called even when no child matched and the index stayed the same.
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(currentSelection);
            }

        } else if (selectionStart > end) {//前移
            boolean inited = false;
            int up = 0;
            for (int i = currentSelection - 1; i >= 0; --i) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (inited) {
                    int down = child.getBottom() - start;
                    if (down > up) {
                        selectionStart = child.getTop();
                        selectionEnd = child.getBottom();
                        currentSelection = i;
                    }
                    break;
                }
                int childStart = child.getTop();
                if (childStart < end) {
                    selectionStart = child.getTop();
                    selectionEnd = child.getBottom();
                    currentSelection = i;
                    inited = true;
                    up = end - child.getTop();
                }
            }

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(currentSelection);
            }

        } else if(start > selectionStart || end < selectionEnd) {
            // Example: viewport 250-650 with the selection at 200-400 gives max 150. The next
            // child's top is at 400, so down is 250, and the selection advances by one.
            if (start > selectionStart) {
                int max = selectionEnd - start;
                View child = getChildAt(currentSelection + 1);
                if (child != null) {
                    int down = end - child.getTop();
                    if (down > max) {
                        selectionStart = child.getTop();
                        selectionEnd = child.getBottom();
                        currentSelection++;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(currentSelection);
                        }
                    }
                }
            } else if(end < selectionEnd) {
                int max = end - selectionStart;
                View child = getChildAt(currentSelection - 1);
                if (child != null) {
                    int up = child.getBottom() - start;
                    if (up > max) {
                        selectionStart = child.getTop();
                        selectionEnd = child.getBottom();
                        currentSelection--;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(currentSelection);
                        }
                    }
                }
            }
        }
    }

    /**
     * Horizontal twin of updateSelectionVertical, using left and right edges. Children are indexed
     * with getChildAt, so GONE children are also candidates.
     */
    protected void updateSelectionHorizontal() {
        int start = getOffsetX();
        int end = start + getMeasuredWidth();

        if ( selectionEnd < start ) {
            int childCount = getChildCount();
            boolean inited = false;
            int left = 0;
            for (int i = currentSelection + 1; i < childCount; ++i) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (inited) {
                    int max = end - child.getLeft();
                    if (max > left) {
                        selectionStart = child.getLeft();
                        selectionEnd =  child.getRight();
                        currentSelection = i;
                    }
                    break;
                }
                int childEnd = child.getRight();
                if (childEnd > start) {
                    selectionStart = child.getLeft();
                    selectionEnd = childEnd;
                    currentSelection = i;
                    inited = true;
                    left = childEnd - start;
                }
            }

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(currentSelection);
            }

        } else if ( selectionStart > end ) {
            boolean inited = false;
            int left = 0;
            for (int i = currentSelection - 1; i >= 0; --i) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (inited) {
                    int  max = child.getRight() - start;
                    if (max > left) {
                        selectionStart =  child.getLeft();
                        selectionEnd = child.getRight();
                        currentSelection = i;
                    }
                    break;
                }
                int childStart = child.getLeft();
                if (childStart < end) {
                    selectionStart = child.getLeft();
                    selectionEnd = child.getRight();
                    currentSelection = i;
                    inited = true;
                    left = end -  child.getLeft();
                }
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(currentSelection);
            }

        } else if(start > selectionStart || end < selectionEnd ) {
            // Example: viewport 250-650 with the selection at 200-400 gives max 150. The next
            // child starts at 400, so right is 250, and the selection moves to it.
            if ( start > selectionStart ) {
                int max = selectionEnd - start;
                View child = getChildAt(currentSelection + 1);
                if (child != null) {
                    int right = end - child.getLeft();
                    if (right > max) {
                        selectionStart = child.getLeft();
                        selectionEnd = child.getRight();
                        currentSelection++;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(currentSelection);
                        }
                    }
                }
            } else if( end < selectionEnd ) {
                int  max = end - selectionStart;
                View child = getChildAt(currentSelection - 1);
                if (child != null) {
                    int left = child.getRight() - start;
                    if (left > max) {
                        selectionStart = child.getLeft();
                        selectionEnd = child.getRight();
                        currentSelection--;
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(currentSelection);
                        }
                    }
                }
            }
        }
    }

    public void setTouchEventCallBack(TouchEventCallback cab){
        touchCallback = cab;
    }

    /**
     * The child under the last touch-down, found by onDown in content coordinates;
     * dispatchTouchEvent forwards later events to it.
     */
    View touchedChild;
    
    /**
     * Accepts only 0, 1 and 2; other values leave gravity unchanged. Unlike the XML attribute, 3
     * and 4 are not mapped, and no layout is requested.
     */
    public void setGravity(int g) {
        switch (g) {
            case 0:
                gravity = 0;
                break;
                
            case 1:
                gravity = 1;
                break;
                
            case 2:
                gravity = 2;
                break;

            default:
                break;
        }
    }

    /**
     * Stores crossGravity without checking it. The value affects horizontal alignment in a column
     * and scrollAlign in both orientations.
     */
    public void setGravityHon(int sc){
        crossGravity = sc;
    }

    /**
     * A quarter of the main-axis size; for example, an 800 pixel wide horizontal container returns
     * 200.
     */
    public int getVSUnit() {
        return (orientation == 0) ? (getMeasuredWidth() >> 2) : (getMeasuredHeight() >> 2);//orientation 表示横向滚动水平
    }

    public void setTouchable(boolean flag){
        touchable = flag;
    }
    
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public LayoutParams(int width, int height) {
            super(width, height);
        }
        
        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
        
    }

    @Override
    public void onTap(float x, float y) {
        performClick();
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    @Override
    public void onScale(PointF focusPoint, float scale) {

    }

    @Override
    public void onFling(int velocityX, int velocityY) {
    }

    @Override
    public boolean onDown(float x, float y) {
        if (scroller.computeScrollOffset()) {
            if (!acceptTouchWhenScroll)
                return false;
            scroller.abortAnimation();
            onScrollAborted();
        }

        touchedChild = findChildAt(x, y);
        if (touchCallback != null) {
            touchCallback.onTouchDown();
        }
        return touchedChild != null;
    }

    @Override
    public void onPointerCountChange(int count) {
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    /**
     * Adds the offset to turn view coordinates into content coordinates, then returns the first
     * child in child order whose bounds strictly contain the point; points on an edge match
     * nothing. Example: x 30 with offset 200 is tested at 230.
     */
    private View findChildAt(float x, float y) {
        float offsetX = x + getOffsetX();
        float offsetY = y + getOffsetY();
        int count = getChildCount();
        View v = null;
        for (int i = 0; i < count; ++i) {
            v = getChildAt(i);
            if (v == null) {
                continue;
            }
            int left = v.getLeft();
            int right = v.getRight();
            int top = v.getTop();
            int bottom = v.getBottom();
            if (left < offsetX && right > offsetX
                    && top < offsetY && bottom > offsetY) {
                return v;
            }
        }
        return null;
    }

    /**
     * Base duration for smoothScrollBy, and the value that flings scale by their distance factor.
     */
    public void setAnimationDuration(int duration){
        animationDuration = duration;
    }

    /**
     * Marks child p as selected at once and scrolls it into view. A child at least as large as the
     * viewport is aligned to the start. A smaller child past or overlapping the end has its end
     * moved to the viewport end, and one before or overlapping the start is aligned to the start.
     * Example: viewport 0-400 with a child at 350-500 scrolls by 100.
     */
    public void setSelection(int p){
        View child = getChildAt(p);
        if (child != null) {
            if (orientation == 0) {
                int l = child.getLeft();
                int r = child.getRight();
                currentSelection = p;
                selectionStart = l;
                selectionEnd = r;
                int w = getMeasuredWidth();
                int go = getOffsetX();
                int ex = go + w;
                if (child.getWidth() >= w) {
                    smoothScrollBy(l - go, 0);
                } else {
                    if (l > ex) {
                        smoothScrollBy(r - ex, 0);
                    } else if (r < go) {
                        smoothScrollBy(l - go, 0);
                    } else if (l < go) {
                        smoothScrollBy(l - go, 0);
                    } else if (r > ex) {
                        smoothScrollBy(r - ex, 0);
                    }
                }
            } else {
                int t = child.getTop();
                int b = child.getBottom();
                currentSelection = p;
                selectionStart = t;
                selectionEnd = b;
                int h = getMeasuredHeight();
                int to = getOffsetY();
                int eh = to + h;
                if (child.getHeight() >= h) {
                    smoothScrollBy(0, t - to);
                } else {
                    if (t > eh) {
                        smoothScrollBy(0, b - eh);
                    } else if (b < to) {
                        smoothScrollBy(0, t - to);
                    } else if (t < to) {
                        smoothScrollBy(0, t - to);
                    } else if (b > eh) {
                        smoothScrollBy(0, b - eh);
                    }
                }
            }
        }
    }

}
