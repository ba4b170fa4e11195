/*
 * Draws a half-ring progress gauge with optional left, right and bottom captions and a three-frame
 * bitmap animation in the middle. onMeasure picks one of three fixed sizes and padding sets from
 * the smaller offered dimension, and onDraw derives the arc bounds from those paddings before
 * drawing the background arc, the progress sweep, the captions and the current frame. setProgress
 * and the text setters only store values and request a redraw. The animation reschedules itself
 * once a second until stop is called.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.android.carl.Media.R;

public class ProgressArcView extends View {
    int arcInset;
    RectF arcRect;
    Paint arcPaint;
    Paint bgArcPaint;
    String bottomText;
    private int bottomPadding;
    /**
     * Keeps at most one pending animation step, even though onDraw may run many times a second.
     */
    boolean frameDue;
    int frameIndex;
    Bitmap[] frames;
    String leftText;
    String rightText;
    int ringSize;
    private int sidePadding;
    boolean stopped;
    int sweepAngle;
    Paint textPaint;
    private int topPadding;

    public ProgressArcView(Context context) {
        super(context);
        this.sweepAngle = 0;
        this.frameIndex = 0;
        initPaints();
    }

    private void drawArc(Canvas canvas) {
        // Both arcs start at 180 degrees, the left end; the background covers the whole top half,
        // and the progress arc sweeps sweepAngle degrees clockwise toward the right end.
        canvas.drawArc(this.arcRect, 180.0f, 180.0f, false, this.bgArcPaint);
        canvas.drawArc(this.arcRect, 180.0f, (float) this.sweepAngle, false, this.arcPaint);
    }

    private void initPaints() {
        // A flag value of 1 is Paint.ANTI_ALIAS_FLAG.
        this.bgArcPaint = new Paint(1);
        this.bgArcPaint.setStyle(Paint.Style.STROKE);
        this.bgArcPaint.setStrokeWidth(28);
        this.bgArcPaint.setColor(-15566929);
        this.bgArcPaint.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.INNER));
        this.arcPaint = new Paint(1);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(20);
        this.arcPaint.setColor(-61150);
        this.arcPaint.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.INNER));
        this.arcRect = new RectF();
        this.textPaint = new Paint();
        this.textPaint.setColor(-16777216);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStrokeWidth(3.0f);
        this.frames = new Bitmap[3];
        Resources resources = getContext().getResources();
        this.frames[0] = BitmapFactory.decodeResource(resources, R.drawable.freeze_1);
        this.frames[1] = BitmapFactory.decodeResource(resources, R.drawable.freeze_2);
        this.frames[2] = BitmapFactory.decodeResource(resources, R.drawable.freeze_3);
        // frameDue starts out true so that the first draw schedules the first animation step.
        this.frameDue = true;
    }

    private void drawLeftText(Canvas canvas) {
        String text2 = this.leftText;
        if (text2 == null) {
            return;
        }
        this.textPaint.setTextSize(20.0f);
        this.textPaint.measureText(text2);
        float h = (float) this.getTextHeight();
        // The baseline at (text height + topPadding) / 2 places the caption in the band above the
        // arc, flush with half the side padding on the left.
        canvas.drawText(text2, this.sidePadding / 2, (int) ((h + this.topPadding) / 2f), this.textPaint);
    }

    private void drawRightText(Canvas canvas) {
        String text2 = this.rightText;
        if (text2 == null) {
            return;
        }
        this.textPaint.setTextSize(20.0f);
        float w = this.textPaint.measureText(text2);
        float h = (float) this.getTextHeight();
        // The caption is right-aligned: x is the width, minus half the side padding, minus the
        // measured text width.
        canvas.drawText(text2, (int) (this.getMeasuredWidth() - this.sidePadding / 2 - w), (int) ((h + this.topPadding) / 2f), this.textPaint);
    }

    private int getTextHeight() {
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        this.textPaint.getFontMetrics(fontMetrics);
        // Adds 2 pixels of spacing to the font's ascent-to-descent height.
        return (int) (fontMetrics.descent - fontMetrics.ascent + 2f);
    }

    private void drawFrame(Canvas canvas) {
        // frameIndex keeps growing; the modulo cycles it through frames 0, 1 and 2.
        int index = this.frameIndex % 3;
        Bitmap frame = this.frames[index];
        float w = frame.getWidth();
        float h = frame.getHeight();
        canvas.drawBitmap(frame, (int) ((this.getMeasuredWidth() - w) / 2f), (int) (this.getMeasuredHeight() - h) / 2,
                this.textPaint);
        System.currentTimeMillis();
        // schedule the next animation frame once per second
        if (this.frameDue) {
            // The posted step advances the frame, marks the next step as due and redraws, and that
            // redraw posts the following step. After stop, no redraw is requested and frameDue
            // stays false, so the chain ends.
            this.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!ProgressArcView.this.stopped) {
                        ProgressArcView.this.frameIndex++;
                        ProgressArcView.this.frameDue = true;
                        ProgressArcView.this.postInvalidate();
                    }
                }

            }, 1000);
            this.frameDue = false;
        }
    }

    private void drawBottomText(Canvas canvas) {
        String text2 = this.bottomText;
        if (text2 == null) {
            return;
        }
        this.textPaint.setTextSize(20.0f);
        float w = this.textPaint.measureText(text2);
        float h = (float) this.getTextHeight();
        int left = this.getMeasuredWidth();
        // The text is centred horizontally, and its baseline sits half a text height below the top
        // of the bottom padding band.
        canvas.drawText(text2, (int) ((left - w) / 2f),
                (int) ((float) (this.getMeasuredHeight() - this.bottomPadding) + h / 2f), this.textPaint);
    }

    public void stop() {
        this.stopped = true;
    }

    public void setProgress(int done, int total) {
        // Integer math: 3 of 4 gives 135 degrees. A total of 0 throws ArithmeticException.
        this.sweepAngle = done * 180 / total;
        this.setTextButtom(done + "/" + total);
        this.postInvalidate();
    }

    public void setProgress(long done, long total) {
        // Multiplying in long before dividing keeps large counts from overflowing; unlike the int
        // version, this leaves the bottom caption unchanged.
        this.sweepAngle = (int) (180L * done / total);
        this.postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int n2 = this.getMeasuredWidth();
        int n3 = this.getMeasuredHeight();
        int n4 = this.topPadding;
        // The arc rectangle is twice as tall as the space between the paddings, so only its top
        // half shows. Example: height 140 with paddings 25 and 15 gives a bottom of 225 and a
        // centre line at 125, which is the top of the bottom padding.
        int n5 = n4 + (n3 - this.bottomPadding - this.topPadding) * 2;
        this.arcRect.set((float) this.sidePadding, (float) this.topPadding, (float) (n2 - this.sidePadding), (float) n5);
        this.drawArc(canvas);
        this.drawLeftText(canvas);
        this.drawRightText(canvas);
        this.drawBottomText(canvas);
        this.drawFrame(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the smaller offered size matters, and the measure spec modes are ignored. Example:
        // 300 selects the smallest tier, 280 by 140.
        int mheight = width < height ? width : height;
        if (mheight < 320) {
            width = 280;
            this.arcInset = 10;
            this.ringSize = 15;
            this.sidePadding = 15;
            this.bottomPadding = 15;
            this.topPadding = 25;
            height = this.bottomPadding + 100 + this.topPadding;
        } else if (mheight < 480) {
            width = 410;
            this.arcInset = 15;
            this.ringSize = 26;
            this.sidePadding = 30;
            this.bottomPadding = 26;
            this.topPadding = 35;
            height = this.bottomPadding + 150 + this.topPadding;
        } else {
            width = 470;
            this.arcInset = 20;
            this.ringSize = 28;
            this.sidePadding = 35;
            this.bottomPadding = 28;
            // The largest tier comes out as 470 by 28 + 170 + 40 = 238.
            height = this.bottomPadding + 170;
            this.topPadding = 40;
            height += this.topPadding;
        }
        this.setMeasuredDimension(width, height);
    }

    public void setTextButtom(String string) {
        this.bottomText = string;
        this.postInvalidate();
    }

    public void setTextLeft(String string) {
        this.leftText = string;
        this.postInvalidate();
    }

    public void setTextRight(String string) {
        this.rightText = string;
        this.postInvalidate();
    }

}
