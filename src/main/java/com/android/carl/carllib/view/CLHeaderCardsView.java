/*
 * Keeps a strip of the back card, headerHeight pixels wide, uncovered along the gravity edge while
 * the front card slides over the rest and shrinks toward 0.8 scale. onMeasure sizes that strip,
 * asking child 0 if it implements HeaderSizeProvider, and pushes child 1 off the edge with a
 * margin. computeSizes then derives slideRange and frontInset from the laid-out views. The layout
 * methods turn an offset into progress, scale and translation, and onDown routes touches by
 * checking positions against the header band or the back card's bounds.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.carl.carllib.util.TagLogger;

public class CLHeaderCardsView extends CLCardsView {

    /**
     * Lets the first child report how many pixels the header strip should take; onMeasure reads it
     * right after measuring that child.
     */
    public interface HeaderSizeProvider {
        public int getHeaderSize();
    }

    /**
     * Pixels of the back card left visible along the gravity edge; 0 makes computeSizes use the
     * inherited sizing instead.
     */
    int headerHeight;

    public CLHeaderCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * Defaults are an 80-pixel header on the top edge; onMeasure may still replace the height from
     * a HeaderSizeProvider child.
     */
    private void initDefaults() {
        setHeaderHeight(80);
        setGravity(Gravity.TOP);
    }

    @Override
    protected void computeSizes() {
        if (headerHeight == 0) {
            super.computeSizes();
        } else {
            // With a header the back card stays unscaled at its own position; only the front card
            // is shrunk.
            backScaleCurrent = 1.0f;
            backTranslateX = backView.getLeft();
            backTranslateY = backView.getTop();

            TagLogger.logDebug(this, "bt lay " + backView.getLeft() + "  " + backView.getRight());

            frontScale = 0.8f;

            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                // The front card travels the back card's size minus the header, e.g. width 500 and
                // header 80 give slideRange 420.
                slideRange = backView.getWidth() - headerHeight;
                // Half of what the scale removes across the other axis: height 400 at 0.8 loses
                // 80, and the shift halves it to 40.
                frontInset = (int) (frontView.getHeight() * (1.0f - frontScale));
                frontInset >>= 1;
            } else {
                slideRange = backView.getHeight() - headerHeight;
                frontInset = (int) (frontView.getWidth() * (1.0f - frontScale));
                frontInset >>= 1;
            }
        }
    }

    @Override
    public boolean onDown(float x, float y) {
        boolean cancel = false;
        // When closed, a touch strictly inside the header band goes to the back card and anything
        // else to the front card; a touch exactly on the band's edge goes to the front.
        if(offset == 0) {
            switch (gravity) {
                case Gravity.LEFT:
                    if (x > 0 && x < headerHeight) {
                        touchTarget = backView;
                    } else {
                        touchTarget = frontView;
                    }
                    break;
                case Gravity.RIGHT:
                    int parentWidth = getWidth();

                    if (x > parentWidth - headerHeight && x < parentWidth) {
                        touchTarget = backView;
                    } else {
                        touchTarget = frontView;
                    }
                    break;
                case Gravity.BOTTOM:
                    int parentHeight = getHeight();

                    if (y > parentHeight - headerHeight && y < parentHeight) {
                        touchTarget = backView;
                    } else {
                        touchTarget = frontView;
                    }
                    break;
                case Gravity.TOP:
                    if (y > 0 && y < headerHeight) {
                        touchTarget = backView;
                    } else {
                        touchTarget = frontView;
                    }
                    break;
            }
        } else if(offset == slideRange || offset == -slideRange) {
            if(x > backView.getLeft() && x < backView.getRight() && y < backView.getBottom() &&
                    y > backView.getTop()) {
                touchTarget = backView;
            } else {
                touchTarget = null;
                cancel = true;
            }
        }

        return cancel;
    }

    @Override
    protected void layoutRight(int offset) {
        this.offset = offset;

        // A negative offset gives positive progress: slideRange 420 and offset -210 give progress
        // 0.5 and frontScaleCurrent 0.5 + 0.5*0.8 = 0.9, so frontTranslateX = -210/0.9 = -233 and,
        // with frontInset 40, frontTranslateY = 20/0.9 = 22.
        progress = (-this.offset * 1.0f) / (slideRange);
        inverseProgress = 1 - progress;
        frontScaleCurrent = (inverseProgress + progress * frontScale);
        TagLogger.logError(this, "update rt " + offset + "  " + slideRange + "  " + frontScaleCurrent);

        frontTranslateX = (int) (this.offset / frontScaleCurrent);
        frontTranslateY = (int) ((frontInset * progress) / frontScaleCurrent);

        invalidate();
    }

    @Override
    protected void layoutLeft(int offset) {
        this.offset = offset;

        // Mirrors layoutRight: a positive offset gives positive progress, with the same division
        // by the current scale.
        progress = (this.offset * 1.0f) / (slideRange);
        inverseProgress = 1 - progress;
        frontScaleCurrent = (inverseProgress + progress * frontScale);
        frontTranslateX = (int) (this.offset / frontScaleCurrent);
        frontTranslateY = (int) ((frontInset * progress) / frontScaleCurrent);

        invalidate();
    }

    @Override
    protected void layoutBottom(int offset) {
        this.offset = offset;

        // Vertical counterpart of layoutRight: the offset drives Y and the inset drives X.
        progress = (-this.offset * 1.0f) / (slideRange);
        inverseProgress = 1 - progress;
        frontScaleCurrent = (inverseProgress + progress * frontScale);

        frontTranslateY = (int) (this.offset / frontScaleCurrent);
        frontTranslateX = (int) ((frontInset * progress) / frontScaleCurrent);

        TagLogger.logDebug(this, this.offset + "  sct  " + frontScaleCurrent + " scb  " + backScaleCurrent + "  " + frontTranslateY);
        invalidate();
    }

    @Override
    protected void layoutTop(int offset) {
        this.offset = offset;

        progress = (this.offset * 1.0f) / slideRange;
        inverseProgress = 1 - progress;
        frontScaleCurrent = (inverseProgress + progress * frontScale);
        frontTranslateY = (int) (this.offset / frontScaleCurrent);
        frontTranslateX = (int) ((frontInset * progress) / frontScaleCurrent);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only runs with exactly two children and a positive header; child 1's params must be
        // FrameLayout.LayoutParams or the cast throws.
        if(getChildCount() == 2 && headerHeight > 0) {
            View headerView = getChildAt(0);

            if(headerView instanceof HeaderSizeProvider) {
                headerView.measure(widthMeasureSpec, heightMeasureSpec);
                // The provider's value replaces headerHeight; if it is 0, this block is skipped on
                // every later measure.
                headerHeight = ((HeaderSizeProvider)headerView).getHeaderSize();
            }

            View frontView = getChildAt(1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frontView.getLayoutParams();

            // Only the margin on the gravity side is set, so the front card is laid out beside the
            // header strip instead of over it.
            switch (gravity) {
                case Gravity.LEFT:
                    params.leftMargin = headerHeight;
                    break;
                case Gravity.RIGHT:
                    params.rightMargin = headerHeight;
                    break;
                case Gravity.BOTTOM:
                    params.bottomMargin = headerHeight;
                    break;
                case Gravity.TOP:
                    params.topMargin = headerHeight;
                    break;
            }
        }
        // Runs after the margin change so this same pass measures the front card with it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }
}
