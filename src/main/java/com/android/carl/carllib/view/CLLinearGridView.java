/*
 * Arranges children in rows of cols columns, filled from a BaseAdapter or from XML. onMeasure
 * picks one of three strategies from the incoming specs, and each one stores every child's
 * position and size in its LayoutParams. onLayout only replays those stored values, so layout
 * depends on a measure pass having run first. The data set observer rebuilds children through
 * syncWithAdapter when the adapter changes. Item clicks go through one shared listener that
 * reports the child's id, or its index when the child has no id.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;

/**
 * Positions are decided while measuring; see LayoutParams.posX and posY.
 */
public class CLLinearGridView extends ViewGroup {

    public static interface OnItemClickListener {
        public void onItemClick(View child, int index);
    }

    /**
     * Source of child views; it is null until setAdapter receives a non-null adapter, and the
     * observer is only registered then.
     */
    BaseAdapter adapter;

    /**
     * Children per row. 0 is resolved at measure time to the child count, putting every child in
     * one row and overwriting this field.
     */
    private int cols = 3;
    // 0: top, 1: centered vertically, 2: bottom, 3 and above: rows share the available height evenly
    private int gravity = 0;
    OnItemClickListener itemClickListener;
    /**
     * The single listener shared by the grid and its children; null when no item listener is set.
     */
    OnClickListener clickListener;

    /**
     * onChanged rebuilds children from the adapter, while onInvalidated keeps the current children
     * and only asks for redraw and relayout.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            syncWithAdapter();
        }

        @Override
        public void onInvalidated() {
            invalidate();
            requestLayout();
        }
    };

    public CLLinearGridView(Context context) {
        super(context);
        PackageAuthorizer.getInstance().checkAuthorized();
    }

    public CLLinearGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PackageAuthorizer.getInstance().checkAuthorized();

        // Only the cols and lingravity attributes are read; any attribute not set keeps the field
        // defaults above.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.CLLinearGridView);

        final int cols = R.styleable.CLLinearGridView_cols;
        final int gravity = R.styleable.CLLinearGridView_lingravity;

        final int count = array.getIndexCount();

        for (int pos = 0; pos < count; pos++) {
            final int index = array.getIndex(pos);
            if (index == cols) {
                this.cols = array.getInt(index, 3);
            } else if (index == gravity) {
                this.gravity = array.getInt(index, 0);
            }
        }

        array.recycle();
    }

    /**
     * Used when the width is known but the height is 0 or unspecified. Children are measured no
     * wider than one column with free height, each row is as tall as its tallest child including
     * vertical margins, and the grid's height is the sum of its rows.
     */
    private void measureGrid(int width, int widthMode) {
        int count = getChildCount();

        if (count == 0) {
            return;
        }

        if (cols == 0) {
            cols = count;
        }

        // E.g. width 330 with no padding and 3 columns gives columnWidth 110; 7 children give 2
        // full rows plus 1 for the remainder, so 3 rows.
        int columnWidth = (width - getPaddingLeft() - getPaddingRight())
                / cols;
        int rows = (count / cols);

        if (count % cols > 0) {
            rows++;
        }

        if (rows < 1) {
            rows = 1;
        }

        int childWidthSpec = 0;
        int childHeightSpec = 0;

        childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.AT_MOST);
        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        measureChildren(childWidthSpec, childHeightSpec);

        int currentChild = 0;
        int posY = getPaddingTop();
        int posX = getPaddingLeft();

        int[] rowHeights = new int[rows];

        // In AT_MOST width mode the columns shrink to the widest child including its horizontal
        // margins instead of an even share of the width.
        if (widthMode == MeasureSpec.AT_MOST) {
            int maxWidth = 0;
            int rowHeight = 0;
            int rowIndex = 0;
            int rowCount = 0;
            int childHeight = 0;
            int childMaxMargin = 0;
            int childTotalWidth = 0;

            while (currentChild < count) {
                View item = getChildAt(currentChild);
                LayoutParams linParams = (LayoutParams) item.getLayoutParams();

                childTotalWidth = linParams.leftMargin + item.getMeasuredWidth() + linParams.rightMargin;

                if(maxWidth < childTotalWidth) {
                    maxWidth = childTotalWidth;
                }

                childHeight = linParams.topMargin + item.getMeasuredHeight();
                childMaxMargin = linParams.bottomMargin;

                childHeight += childMaxMargin;

                if (rowHeight < childHeight) {
                    rowHeight = childHeight;
                }

                currentChild++;
                rowCount++;

                // if end of row
                if (rowCount % cols == 0) {
                    rowHeights[rowIndex] = rowHeight;
                    rowIndex++;
                    rowHeight = 0;
                }
            }

            // columns take the width of the widest child
            columnWidth = maxWidth;

            // A partial last row never reaches the end-of-row check inside the loop, so its height
            // is stored here.
            int rem = currentChild % cols;

            if (rem != 0) {
                rowHeights[rowHeights.length - 1] = rowHeight;
            }
        } else {
            int rowHeight = 0;
            int rowIndex = 0;
            int rowCount = 0;
            int childHeight = 0;
            int childMaxMargin = 0;

            while (currentChild < count) {
                View item = getChildAt(currentChild);
                LayoutParams linParams = (LayoutParams) item.getLayoutParams();

                childHeight = linParams.topMargin + item.getMeasuredHeight();
                childMaxMargin = linParams.bottomMargin;

                childHeight += childMaxMargin;

                if (rowHeight < childHeight) {
                    rowHeight = childHeight;
                }

                currentChild++;
                rowCount++;

                // if end of row
                if (rowCount % cols == 0) {
                    rowHeights[rowIndex] = rowHeight;
                    rowIndex++;
                    rowHeight = 0;
                }
            }

            int rem = currentChild % cols;

            if (rem != 0) {
                rowHeights[rowHeights.length - 1] = rowHeight;
            }
        }

        currentChild = 0;
        int rowIndex = 0;

        while (currentChild < count) {
            int rh = rowHeights[rowIndex];
            rowIndex++;

            // Each child is centred in its column cell and vertically in its row by its measured
            // height; the row height includes margins, so they count toward the centring room. A
            // null child means the last row is partial.
            for (int i = 0; i < cols; i++) {
                View item = getChildAt(currentChild + i);

                if (item == null) {
                    break;
                }

                int childWidth = item.getMeasuredWidth();

                LayoutParams lp = (LayoutParams) item.getLayoutParams();

                int childHeight = item.getMeasuredHeight();

                lp.posX = posX + ((columnWidth - childWidth) >> 1) + (i * columnWidth);

                lp.width = childWidth;
                lp.posY = posY + ((rh - childHeight) >> 1);

                lp.height = item.getMeasuredHeight();
            }

            posY += rh;
            currentChild += cols;
        }

        // The width is recomputed from the column width, so in AT_MOST mode it can be narrower
        // than the width offered.
        setMeasuredDimension(cols * columnWidth + getPaddingLeft() + getPaddingRight(), posY + getPaddingBottom());
    }

    /**
     * Used when both sizes are known. Each row gets an even share of the height, children are
     * measured against one cell, and the row heights then come either from that share or from the
     * tallest child, depending on the modes and gravity.
     */
    private void measureGridExact(int width, int height, int widthMode, int heightMode) {
        int count = getChildCount();

        if (count == 0) {
            return;
        }

        if (cols == 0) {
            cols = count;
        }

        int widthAvailable = width - getPaddingLeft() - getPaddingRight();
        int heightAvailable = height - getPaddingTop() - getPaddingBottom();

        int columnWidth = widthAvailable / cols;
        int rows = (count / cols);

        TagLogger.logError(this, " % " + count % cols);

        if (count % cols != 0) {
            rows++;
        }

        if (rows < 1) {
            rows = 1;
        }

        // E.g. a height of 600 with no padding and 3 rows gives each row 200.
        int rowHeight = heightAvailable / rows;

        int currentChild = 0;
        int posY = getPaddingTop();
        int posX = getPaddingLeft();

        int count0 = getChildCount();

        for(int i = 0; i < count0; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams)child.getLayoutParams();

            // MATCH_PARENT takes the column width minus horizontal margins in the parent's width
            // mode, a positive size is exact, and anything else may be at most one column. Measure
            // overwrites lp.width and lp.height with measured pixels, so on later passes a
            // MATCH_PARENT child takes the exact branch.
            int childWidthSpec = lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(
                    columnWidth
                            - lp.leftMargin - lp.rightMargin, widthMode)
                    : lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.AT_MOST);

            // Same choice for height, except that MATCH_PARENT gets the full row height without
            // subtracting the vertical margins.
            int childHeightSpec = lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(rowHeight,
                    heightMode)
                    : lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.AT_MOST);

            child.measure(childWidthSpec, childHeightSpec);
        }

        int[] rowHeights = new int[rows];

        // Row heights come from the tallest child per row when the height is AT_MOST or gravity is
        // below 3; otherwise every row uses the even share. The loop also finds the widest child
        // for AT_MOST width.
        if (widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST || gravity < 3) {
            int maxWidth = 0;
            int maxRowHeight = 0;
            int rowIndex = 0;
            int rowCount = 0;
            int childHeight = 0;
            int childMaxMargin = 0;
            int childTotalWidth = 0;

            while (currentChild < count) {
                View item = getChildAt(currentChild);
                MarginLayoutParams linParams = (MarginLayoutParams) item.getLayoutParams();

                childTotalWidth = linParams.leftMargin + item.getMeasuredWidth() + linParams.rightMargin;

                if(widthMode == MeasureSpec.AT_MOST) {
                    if (maxWidth < childTotalWidth) {
                        maxWidth = childTotalWidth;
                    }
                }

                if(heightMode == MeasureSpec.AT_MOST || gravity < 3) {
                    childHeight = linParams.topMargin + item.getMeasuredHeight();
                    childMaxMargin = linParams.bottomMargin;

                    childHeight += childMaxMargin;

                    if (maxRowHeight < childHeight) {
                        maxRowHeight = childHeight;
                    }
                }

                currentChild++;
                rowCount++;

                // if end of row or last child
                if (rowCount % cols == 0 || currentChild == count) {
                    // Unlike measureGrid, the last child also ends a row here, so a partial last
                    // row is stored inside the loop.
                    rowHeights[rowIndex] = (heightMode == MeasureSpec.AT_MOST || gravity < 3) ? maxRowHeight : rowHeight;
                    rowIndex++;
                    maxRowHeight = 0;
                }
            }

            if(widthMode == MeasureSpec.AT_MOST) {
                columnWidth = maxWidth;
            }
        } else {

            for(int i = 0; i < rows; i++) {
                rowHeights[i] = rowHeight;
            }
        }

        // Extra vertical room is only distributed for EXACTLY or UNSPECIFIED heights. E.g. 600
        // available and rows totalling 360 shift the rows down 120 for gravity 1 and 240 for
        // gravity 2. Gravity 3 and above adds no shift because the rows already fill the height.
        if(heightMode != MeasureSpec.AT_MOST && gravity != 0) {
            int listHeight = 0;

            for(int i = 0; i < rows; i++ ) {
                listHeight += rowHeights[i];
            }

            if(gravity == 1) {
                posY += ((heightAvailable - listHeight) >> 1);
            } else if(gravity == 2){
                posY += heightAvailable - listHeight;
            }
        }

        currentChild = 0;
        int rowIndex = 0;

        while (currentChild < count) {
            int rh = rowHeights[rowIndex];
            rowIndex++;

            for (int i = 0; i < cols; i++) {
                View item = getChildAt(currentChild + i);

                if (item == null) {
                    break;
                }

                int childWidth = item.getMeasuredWidth();

                LayoutParams lp = (LayoutParams) item.getLayoutParams();

                // Here the child height includes its vertical margins, so centring within the row
                // is based on the full height with margins.
                int childHeight = item.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                lp.posX = posX + ((columnWidth - childWidth) >> 1) + (i * columnWidth);

                lp.width = childWidth;
                lp.posY = posY + ((rh - childHeight) >> 1);

                lp.height = item.getMeasuredHeight();
            }

            posY += rh;
            currentChild += cols;
        }

        // Exact specs are honoured as given; otherwise the size is derived from the columns and
        // the placed rows.
        int widthToUse = widthMode == MeasureSpec.EXACTLY ? width :
                 cols * columnWidth + getPaddingLeft() + getPaddingRight();

        int heightToUse = heightMode ==  MeasureSpec.EXACTLY ? height : posY + getPaddingBottom();

        setMeasuredDimension(widthToUse, heightToUse);
    }

    /**
     * Used when the width is 0 or unspecified: every child is measured at its natural size and
     * placed left to right with its margins, wrapping to a new line after each cols children.
     * Positions are set on the child directly and also recorded in LayoutParams for onLayout.
     */
    private void measureAndPlaceChildren() {
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = getChildCount();

        if (cols == 0) {
            cols = count;
        }

        int posX = getPaddingLeft();
        int posY = getPaddingTop();
        int totalWidth = 0;
        int maxRowHeight = 0;
        int childrenInRow = 0;
        int index = 0;

        while (index < count) {
            View child = getChildAt(index);
            child.measure(wSpec, hSpec);

            LayoutParams lp = (LayoutParams) child
                    .getLayoutParams();

            // E.g. with cols 2 and children 50 wide with 5-pixel side margins, the first child
            // starts at paddingLeft + 5 and the row ends at paddingLeft + 120, which becomes
            // totalWidth.
            int childPosX = posX + lp.leftMargin;
            child.setLeft(childPosX);
            child.setRight(childPosX + child.getMeasuredWidth());
            lp.posX = childPosX;
            lp.width = child.getMeasuredWidth();
            posX += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;

            int childPosY = posY + lp.topMargin;
            child.setTop(childPosY);
            child.setBottom(childPosY + child.getMeasuredHeight());
            lp.posY = childPosY;
            lp.height = child.getMeasuredHeight();

            int h = child.getMeasuredHeight() + lp.topMargin;
            int bottommargin = lp.bottomMargin;
            h += bottommargin;

            if (h > maxRowHeight) {
                maxRowHeight = h;
            }

            childrenInRow++;

            // Only a completed row updates totalWidth and moves posY down by the tallest height.
            if ((childrenInRow % cols) == 0) {
                if (posX > totalWidth) {
                    totalWidth = posX;
                }

                posY += maxRowHeight;
                posX = getPaddingLeft();
            }

            index++;
        }

        setMeasuredDimension(totalWidth + getPaddingRight(), posY
                + getPaddingBottom());
    }

    private void measureWrapContent() {
        measureAndPlaceChildren();
    }

    /**
     * Each existing child is passed to the adapter as its convertView, and a returned view is only
     * added when no child existed at that index, so the adapter must update existing children in
     * place. Children beyond the adapter's count are then removed.
     */
    private void syncWithAdapter() {
        int itemCount = adapter.getCount();

        int childCount = getChildCount();
        for (int index = 0; index < itemCount; index++) {
            View oldChild = getChildAt(index);
            View newChild = adapter.getView(index, oldChild, this);

            if (oldChild == null && newChild != null) {
                // Parameters that are not this grid's LayoutParams are converted, because measure
                // and onLayout cast every child's parameters to that type.
                ViewGroup.LayoutParams layoutParams = newChild.getLayoutParams();
                if (layoutParams instanceof LayoutParams) {
                    addViewInLayout(newChild, index, layoutParams);
                } else {
                    addViewInLayout(newChild, index, layoutParams == null ? createDefaultLayoutParams() : convertLayoutParams(layoutParams));
                }
            }
        }

        if (itemCount != childCount) {
            if (itemCount > childCount) {
                requestLayout();
            } else if (itemCount < childCount) {
                // Children are removed from the end backwards so the indexes still to be visited
                // stay valid.
                for (int index = childCount - 1; index >= itemCount; index--) {
                    removeViewInLayout(getChildAt(index));
                }

                requestLayout();
            }
        }
    }

    /**
     * Wrap-content size with a 5-pixel margin on every side, used for adapter views that carry no
     * parameters.
     */
    protected LayoutParams createDefaultLayoutParams() {
        LayoutParams linParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        linParams.leftMargin = 5;
        linParams.rightMargin = 5;
        linParams.topMargin = 5;
        linParams.bottomMargin = 5;

        return linParams;
    }

    public LayoutParams newLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams src) {
        return new LayoutParams(src);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    /**
     * These overrides make XML and added children carry this grid's LayoutParams, which the casts
     * in measure and onLayout rely on.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return convertLayoutParams(p);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Lays out each child at the posX, posY, width and height stored during the last measure; it
     * does nothing else.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            child.layout(lp.posX, lp.posY, lp.posX + lp.width, lp.posY + lp.height);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inherited measure sets a default size first; measureGrid and measureGridExact return
        // early with no children, leaving that size in place.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Choice of strategy: a width of 0 or an unspecified width flows children at their natural
        // size, a known width with a 0 or unspecified height fills columns with content heights,
        // and two known sizes use the cell-based exact measure.
        if(width == 0 && height == 0) {
            measureAndPlaceChildren();
        } else if(width == 0 || widthMode == MeasureSpec.UNSPECIFIED) {
            measureWrapContent();
        } else if(height == 0|| heightMode == MeasureSpec.UNSPECIFIED) {
            measureGrid(width, widthMode);
        } else {
            measureGridExact(width, height, widthMode, heightMode);
        }

    }

    /**
     * A null adapter is ignored and the current one is kept. Otherwise the old observer is
     * detached, all children are replaced with fresh views from the new adapter, and layout is
     * requested once at the end.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }
            this.adapter = adapter;
            adapter.registerDataSetObserver(dataSetObserver);
            removeAllViews();
            int childCount = adapter.getCount();
            if (childCount > 0) {
                for (int index = 0; index < childCount; index++) {
                    View child = adapter.getView(index, null, this);
                    ViewGroup.LayoutParams lp = child.getLayoutParams();

                    if (lp == null) {
                        lp = createDefaultLayoutParams();
                    } else if (!(lp instanceof LayoutParams)) {
                        lp = convertLayoutParams(lp);
                    }

                    // Layout requests are suppressed per child here because a single requestLayout
                    // follows the loop.
                    addViewInLayout(child, index, lp, true);
                }

                requestLayout();
            }
        }
    }

    /**
     * No relayout is requested, so callers must trigger one for the new column count to take
     * effect.
     */
    public void setCols(int cols) {
        this.cols = cols;
    }

    /**
     * Values follow the gravity field's comment; like setCols, this takes effect on the next
     * measure.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The listener is attached to the grid and to the children present now; children added later
     * by the adapter are not given it. Passing null only stops reports, because the listeners
     * already set stay on the views.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        if(listener != null) {
            int nChildren = getChildCount();

            clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {

                        int id = 0;

                        // A child without an id (-1) gets its index as its id, so later clicks
                        // report it directly. A view that is not a child, such as the grid itself,
                        // reports -1.
                        if(v.getId() == -1) {
                            int count = getChildCount();

                            id = -1;

                            for(int i = 0; i < count; i++) {
                                View cv = getChildAt(i);

                                if(v == cv) {
                                    id = i;
                                    v.setId(i);
                                    break;
                                }
                            }
                        }  else {

                            // A child that already has an id reports that id, not its position.
                            id = v.getId();
                        }

                        itemClickListener.onItemClick(v, id);
                    }
                }
            };

            setOnClickListener(clickListener);

            for (int i = 0; i < nChildren; i++) {
                View child = getChildAt(i);
                child.setOnClickListener(clickListener);
            }

        } else {
            clickListener = null;
        }
    }

    /**
     * Margin parameters plus the position worked out during measure; measure also overwrites width
     * and height with the child's measured size.
     */
    public static class LayoutParams extends MarginLayoutParams {

        int posX;
        int posY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
