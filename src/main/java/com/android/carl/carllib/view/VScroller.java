/*
 * Draws an array of strings as a one-line picker that scrolls along one axis. With orientation 0,
 * measureVertical and drawHorizontalItem place the items side by side; any other orientation
 * stacks them. scrollOffset is the single position, in pixels along that axis. Dragging changes it
 * directly; on release flingTo starts a Scroller, and computeScroll follows the Scroller until it
 * lands on a multiple of itemSize, then reports that item. onMeasure derives itemSize, maxScroll
 * and the view size from the text, onLayout places each string in its cell, and onDraw draws only
 * the cells near the offset.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;

public class VScroller extends View {

    int viewWidth = 100;
    int viewHeight = 150;
    Scroller scroller;
    /**
     * A value of k * itemSize selects item k. During a drag it can go below 0 or past maxScroll,
     * and flingTo then pulls it back.
     */
    int scrollOffset;
    SelectionListener changeListener;
    int maxScroll;
    String[] items;
    int orientation;
    VelocityTracker velocityTracker;
    PointF downTouch;
    PointF lastTouch;
    int itemSize;
    TagLogger logger = new TagLogger("VScroller:");
    /**
     * Updated by the draw methods to the item whose cell lies fully inside the view, so it
     * reflects the last draw.
     */
    private int selectionId;
    Point[] itemPoints;
    boolean laidOut;
    Paint textPaint;
    float textSize = 25;
    int selectedColor = 0xFFFFFFFF;
    int normalColor = 0x85FFFFFF;
    int textGap = 2;
    /**
     * The fraction of itemSize shown on each side of the central cell, which makes the view (1 + 2
     * * extraPart) cells long.
     */
    float extraPart = 0.4f;// part of item size;
    float density = 1;

    Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VScroller);
        textSize = (int) arr.getDimension(R.styleable.VScroller_textSize, 25);
        orientation = arr.getInt(R.styleable.VScroller_orentation, 0);
        int t = arr.getColor(R.styleable.VScroller_textColor, 0x00ffffff);
        // The selected colour forces the alpha to opaque; the normal colour keeps the RGB and puts
        // a fixed lower alpha in the top byte.
        selectedColor = 0xff000000 | t;
        normalColor = t & 0x00ffffff | 0x85000000;
        textGap = (int) Math.ceil(arr.getDimension(R.styleable.VScroller_textGap, 2));
        // The attribute is in tenths: 4 becomes 0.4.
        extraPart = arr.getInt(R.styleable.VScroller_exPart, 4) * 1.0f / 10;
        arr.recycle();
        init();
    }

    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;
        laidOut = false;
        scroller = new Scroller(getContext());
        lastTouch = new PointF();
        downTouch = new PointF();
        velocityTracker = VelocityTracker.obtain();
        // The default background applies only when the attributes set none.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.date_frame_norm);
        }
        textPaint = new Paint();
        textPaint.setStrokeWidth(5 * density);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }

    private void moveOffset(int offset) {
        scrollOffset = scrollOffset + offset;
    }

    /**
     * Ignores the measure specs. Example: textGap 2 gives n = 4; a font height of 30 with no
     * padding gives a height of 34; widest text 100 gives itemSize 104; extraPart 0.4 gives width
     * 187. Three quarters of 187 is 140, so the height is raised to 140.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getFontMetrics(fontMetrics);
        int n = textGap << 1;
        viewHeight = (int) (getPaddingTop() + getPaddingBottom()
                + n + Math.abs(fontMetrics.descent - fontMetrics.ascent));
        float max = 0;
        for (String s : items) {
            float tmp = textPaint.measureText(s);
            if (tmp > max) {
                max = tmp;
            }
        }
        itemSize = (int) (max + n);
        viewWidth = (int) ((1 + 2 * extraPart) * itemSize);
        int tmp = (viewWidth * 3) >> 2;
        if (viewHeight < tmp) {
            viewHeight = tmp;
        }
        // Re-measuring resets the scroll to the selected cell, dropping any partial offset.
        scrollOffset = selectionId * itemSize;
        maxScroll = (items.length - 1) * itemSize;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void drawHorizontalItem(Canvas canvas, int index) {
        if (items == null || index < 0 || index >= items.length) {
            return;
        }
        // The cell's leading edge relative to the view. Example: itemSize 104, margin 41,
        // scrollOffset 208. Index 2 lands at 41, inside 0 through 83, so it is selected. Index 3
        // lands at 145 and gets the normal colour.
        int offset = itemSize * index + (int) (extraPart * itemSize) - scrollOffset;
        if (offset < viewWidth && offset >= -itemSize) {
            canvas.save();
            canvas.translate(offset, 0);
            if (offset < 0 || offset > viewWidth - itemSize) {
                textPaint.setColor(normalColor);
            } else {
                textPaint.setColor(selectedColor);
                selectionId = index;
            }
            canvas.drawText(items[index], itemPoints[index].x, itemPoints[index].y, textPaint);
            canvas.restore();

        }

    }
    private void layoutItems() {
        if (items != null) {
            Rect r=new Rect();
            int index = 0;
            for (String s : items) {
                textPaint.getTextBounds(s, 0, s.length(), r);
                // Reuses existing Point objects and creates one where a slot is null. itemPoints
                // must already have at least items.length slots.
                Point db = itemPoints[index];
                if (db == null) {
                    itemPoints[index] = new Point();
                    db = itemPoints[index];
                }
                if (orientation==0) {
                    // Centres the text along its cell and puts the baseline at half of the cross
                    // size plus the text height.
                    db.set(((itemSize - r.width()) >> 1), (viewHeight + r.height()) >> 1);
                } else {
                    db.set(((viewWidth - r.width()) >> 1), (itemSize + r.height()) >> 1);
                }
                index++;

            }
        }

    }

    private void flingTo(int velocity) {
        // An offset outside 0 through maxScroll springs back to the nearest end over 500 ms,
        // whatever the velocity.
        if (scrollOffset < 0) {
            scroller.startScroll(0, scrollOffset, 0, -scrollOffset, 500);
        } else if (scrollOffset > maxScroll) {
            scroller.startScroll(0, scrollOffset, 0, maxScroll - scrollOffset, 500);
        } else {
            logger.error(" roll::::::" + scrollOffset + "   " + velocity + "   " + maxScroll);
            // Otherwise the velocity is clamped so that snapTo's target, scrollOffset - velocity,
            // stays in range. Example: offset 300, maxScroll 416, velocity -200. tmp is -116, so
            // the velocity becomes -116 and the target is 416.
            if (velocity < 0) {
                int tmp = scrollOffset - maxScroll;
                if (velocity <= tmp) {
                    velocity = tmp;
                }

            } else if (velocity > 0) {
                if (velocity >= scrollOffset) {
                    velocity = scrollOffset;
                }
            }
            snapTo(velocity);
        }

    }

    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getFontMetrics(fontMetrics);
        int n = textGap << 1;
        // In this mode itemSize is the text height plus both gaps, and the width comes from the
        // widest string.
        itemSize = (int) (n + Math.abs(fontMetrics.descent - fontMetrics.ascent));
        float max = 0;
        for (String s : items) {
            float tmp = textPaint.measureText(s);
            if (tmp > max) {
                max = tmp;
            }
        }
        viewWidth = (int) (getPaddingLeft() + getPaddingRight() + max + n);
        viewHeight = (int) ((1 + 2 * extraPart) * itemSize);
        int tmp = (viewHeight * 3) >> 2;
        if (viewWidth < tmp) {
            viewWidth = tmp;
        }
        scrollOffset = selectionId * itemSize;
        maxScroll = (items.length - 1) * itemSize;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void drawVerticalItem(Canvas canvas, int index) {
        if (items == null || index < 0 || index >= items.length) {
            return;
        }
        // Works like drawHorizontalItem, along y instead of x.
        int offset = itemSize * index + (int) (extraPart * itemSize) - scrollOffset;
        if (offset < viewHeight && offset >= -itemSize) {
            canvas.save();
            canvas.translate(0, offset);
            if (offset < 0 || offset > viewHeight - itemSize) {
                textPaint.setColor(normalColor);
            } else {
                textPaint.setColor(selectedColor);
                selectionId = index;
            }
            canvas.drawText(items[index], itemPoints[index].x, itemPoints[index].y, textPaint);
            canvas.restore();

        }

    }

    /**
     * Rounds to the nearest cell; an exact half rounds down. Example: offset 250, velocity 0,
     * itemSize 104 gives 2.40, so the target is 208 and the scroll is -42.
     */
    private void snapTo(int velocity) {
        float target = (scrollOffset - velocity) * 1.0f / itemSize;
        int di = (int) target;
        float ex = target - di;
        if (ex > 0.5) {
            di++;
        }
        target = di * itemSize;
        scroller.startScroll(0, scrollOffset, 0, (int) (target - scrollOffset), 500);

    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            // When the Scroller reaches its end, the animation stops and the item at offset /
            // itemSize is reported; 208 / 104 gives item 2.
            if (scrollOffset == scroller.getFinalY()) {
                scroller.abortAnimation();
                if (changeListener != null) {
                    int i = scrollOffset / itemSize;
                    changeListener.onSelectionChanged(items[i]);
                }
            }
            // Keeps frames coming while the Scroller runs, and each frame calls computeScroll
            // again.
            invalidate();
        }

    }

    public String getSelection() {
        int id = getSelectionId();
        // Returns null when the last drawn selection lies outside the array.
        if (id < items.length && id >= 0) {
            return items[id];
        } else {
            return null;
        }

    }

    public int getSelectionId() {
        return selectionId;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (items == null) {
            return;
        }
        // Picks the range of cells that can be visible. Example: offset 208, itemSize 104,
        // extraPart 0.4. Start is 166.4 / 104, truncated to 1, and end is 353.6 / 104, truncated
        // to 3. Indices outside the array are rejected by the draw methods.
        int start = (int) ((scrollOffset - extraPart * itemSize) / itemSize);
        int end = (int) ((scrollOffset + (1 + extraPart) * itemSize) / itemSize);
        if (orientation==0) {
            while (start<=end) {
                drawHorizontalItem(canvas, start);
                start++;
            }
        } else {
            while (start<=end) {
                drawVerticalItem(canvas, start);
                start++;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setTextSize checks this flag to decide whether a new layout is needed.
        laidOut = true;
        layoutItems();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (items != null && items.length != 0) {
            if (orientation==0) {
                measureVertical(widthMeasureSpec, heightMeasureSpec);
            } else {
                measureHorizontal(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int scroll;
        int velocity;
        logger.error("scrolly:" + scrollOffset);
        // Every event is added, including the first one, so the velocity at ACTION_UP covers the
        // recent movement.
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downTouch.set(x, y);
                logger.error("down.....");
                break;
            case MotionEvent.ACTION_MOVE:
                logger.error("moving.....");
                if (orientation==0) {
                    // The previous point minus the current one: moving the finger left by 10 px
                    // raises the offset by 10.
                    scroll = (int) (lastTouch.x - x);
                } else {
                    scroll = (int) (lastTouch.y - y);
                }
                moveOffset(scroll);
                break;
            case MotionEvent.ACTION_UP:
                logger.error("up.....");
                // The velocity is in pixels per 10 ms, multiplied by 16 through the shift, then
                // used as a pixel distance. Example: 5 px per 10 ms becomes 80 px.
                velocityTracker.computeCurrentVelocity(10);
                if (orientation==0) {
                    velocity = (int) velocityTracker.getXVelocity();
                } else {
                    velocity = (int) velocityTracker.getYVelocity();
                }
                logger.error("action up----------------:   " + velocity);
                flingTo(velocity << 4);
                break;

        }
        // The point is set after every event, including ACTION_DOWN, so the first move is measured
        // from the down point.
        lastTouch.set(x, y);
        invalidate();
        return true;
    }


    public void setBG(int drawable) {
        setBackgroundResource(drawable);
    }


    public void setExPart(int i) {
        // Takes effect at the next measure.
        this.extraPart = i * 0.1f;
    }



    public void setOrentation(int orentation) {
        // Any nonzero value becomes 1.
        if (orentation == 0) {
            this.orientation = 0;
        } else {
            this.orientation = 1;
        }
    }

    public void setTextColor(int color) {
        selectedColor = 0xff000000 | color;
        // Keeps the RGB and sets fixed alpha bytes for the selected and normal colours.
        normalColor = color & 0x00ffffff | 0x15000000;
        if (!laidOut) {
            invalidate();
        }

    }


    public void setTextPadding(int p) {
        this.textGap = p;
    }


    /**
     * If the view was already laid out, clearing the flag and requesting layout makes itemSize and
     * the view size get recomputed.
     */
    public void setTextSize(int size) {
        textSize = size;
        textPaint.setTextSize(textSize);
        if (laidOut) {
            laidOut = false;
            requestLayout();
        }

    }

    public void setVScrollerChangedListener(SelectionListener listener) {
        this.changeListener = listener;
    }

    public interface SelectionListener {
        void onSelectionChanged(String s);
    }

}
