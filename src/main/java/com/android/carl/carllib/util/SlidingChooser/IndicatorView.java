/*
 * Draws a row of dots, one per count, with the dot at selectedPosition drawn larger. onMeasure
 * derives the larger radius, the vertical center and the size; onLayout places each dot's x
 * center; onDraw paints them. setCount calls requestLayout so the first two rerun before the next
 * draw. Default sizes are dp values turned into pixels with the screen density.
 */
package com.android.carl.carllib.util.SlidingChooser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    float density;

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initialize();
    }

    public int count = 0;
    public int selectedPosition = 0;
    /**
     * Nothing is drawn unless this is positive and count exceeds 1.
     */
    public int hasData = 0;

    protected int marginLeft = 0;

    private void initialize() {
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The color is read once here; changing the color field later does not affect the paint.
        mPaint.setColor(color);
        // Field initializers have already run, so the defaults of 2 dp and 6 dp become 4 px and 12
        // px at density 2; selectedRadius is recomputed in onMeasure.
        this.normalRadius *= density;
        this.spacing *= density;
    }

    private Paint mPaint;
    protected int marginTop = 0;
    protected int marginRight = 0;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (count > 1 && hasData > 0)
            for (int i = 0; i < count; i++) {
                int radius = i == selectedPosition ? selectedRadius : normalRadius;
                // circleCenters holds count entries as of the last onLayout; setCount requests a
                // new layout, which runs before the next draw.
                canvas.drawCircle(circleCenters[i], centerY, radius, mPaint);
            }
    }

    int color = Color.WHITE;
    int spacing = 6;
    int normalRadius = 2;
    int selectedRadius = 4;
    int centerY = 0;

    int[] circleCenters;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With padding 0, radius 4 and spacing 12 the step is 20, giving centers 4, 24 and 44 for
        // three dots.
        circleCenters = new int[count];
        int startx = this.getPaddingLeft();
        int currentCenter = normalRadius;
        int step = (normalRadius << 1) + spacing;

        for (int i = 0; i < count; ++i) {
            int center = startx + currentCenter;
            circleCenters[i] = center;
            currentCenter += step;
        }

    }

    float scaleRate = 1.5f;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = this.getPaddingTop() + this.getPaddingBottom();
        int w = this.getPaddingLeft() + this.getPaddingRight();
        // The padding sums are raised to at least 2 px before the dot sizes are added.
        if (h < 2)
            h = 2;
        if (w < 2)
            w = 2;
        // With the default rate 1.5 a radius of 4 gives 6; a rate below 1 would shrink it, so it
        // is raised to the normal radius plus 1 dp.
        selectedRadius = (int) (normalRadius * scaleRate);
        if (selectedRadius < normalRadius)
            selectedRadius = (int) (normalRadius + 1 * density);

        h += selectedRadius + selectedRadius;
        // For three dots of radius 4 with spacing 12 the content width is 24 + 24 = 48, added to
        // the padding.
        w += normalRadius * 2 * count + spacing * (count - 1);

        // Places the row so the largest dot touches the top padding.
        centerY = this.getPaddingTop() + selectedRadius;
        setMeasuredDimension(w, h);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    /**
     * Takes dp; no layout is requested, so the new size applies at the next measure, as does a new
     * scale rate.
     */
    public void setDoitRadus(int radus) {
        this.normalRadius = (int) (radus * density);
    }

    public void setDoitSpacing(int spacing) {
        this.spacing = (int) (spacing * density);
    }

    public void setPosition(int position) {
        // Ignored while count is 1 or less, matching onDraw, which draws nothing then.
        if (count > 1) {
            this.selectedPosition = position;
            this.invalidate();
        }
    }

    public void setScaleRate(float scale) {
        scaleRate = scale;
    }
}
