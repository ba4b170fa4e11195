/*
 * Draws on a gray background either the hint string, centered, or a horizontal line across the
 * middle, chosen by textMode. Its first measure pass sizes it to fit the hint at text size 200
 * plus a small margin. Layout then caches that size and halves the paint's text size for drawing.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TextPaginator;

public class PaintView extends View {
    boolean textMode;

    Paint paint;
    String hintText;
    TextPaginator textPainter;

    int cachedHeight = 0, cachedWidth = 0;
    int textSize = 200;
    int strokeWidth = 3;

    public PaintView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        paint = new Paint();
        hintText = getResources().getString(R.string.dia_edi_text_hint);
        textPainter = new TextPaginator(paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        if (textMode) {
            TextPaginator.TextLine textLine = textPainter.setSingleText(hintText);
            // setSingleText returns the line, and its left and baseline are read only after
            // alignLines has centered it in the view. That makes the order of these calls fixed.
            textPainter.alignLines(width, height,
                    Gravity.CENTER, Gravity.CENTER);
            canvas.drawText(hintText, textLine.left, textLine.baseline, paint);
        } else {
            // Centers the stroke, leaving room for its width plus 2. With height 100 and stroke 3,
            // center is (100 - 5) / 2 = 47. The line is inset 10 pixels from each side.
            int center = (height - ((int) paint.getStrokeWidth() + 2)) / 2;
            canvas.drawLine(10, center, width - 10, center, paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Halves the measuring size for drawing: 200 >> 1 gives 100.
        paint.setTextSize(textSize >> 1);// 初步计算应该的small字体大小.
        cachedWidth = getMeasuredWidth();
        cachedHeight = getMeasuredHeight();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once layout has cached a size, every later pass keeps it and ignores the measure specs.
        // Before that, the size comes from the hint drawn at the full textSize.
        if (cachedWidth != 0 && cachedHeight != 0) {
            setMeasuredDimension(cachedWidth, cachedHeight);
        } else {
            paint.setStrokeWidth(strokeWidth);
            paint.setTextSize(textSize);
            TextPaginator.TextLine textLine = textPainter.setSingleText(hintText);
            // Adds a 5 pixel margin to each dimension of the measured hint line.
            setMeasuredDimension(textLine.width + 5, textLine.height + 5);
        }
    }
}
