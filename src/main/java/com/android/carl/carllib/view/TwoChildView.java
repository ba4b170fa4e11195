/*
 * Shows exactly two children as two pages side by side, each one view width wide, and switches
 * between them by horizontal scrolling. Each touch first goes to a TouchGestureDetector, whose
 * listener drags the content with scrollBy. When the finger lifts, the listener picks a page from
 * the velocity or from how far the content has moved, and animates there through scrollToPage.
 * Every scrollTo, and every scrollBy that stays in range, recomputes the matrix of an indicator
 * bitmap that dispatchDraw paints over the children. onMeasure must run first, because it sets
 * pageWidth, and the scroll clamping, the indicator ratio and the page checks all depend on it.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TouchGestureDetector;

public class TwoChildView extends ViewGroup {
    protected TouchGestureDetector gesture;
    ValueAnimator scrollAnimator;
    /**
     * Holds the children's result for the latest event, so that onTap ignores a tap that a child
     * already consumed.
     */
    boolean touchHandled;
    int animStartX;
    int targetPage;
    private float density;
    int indicatorCenterX;
    int indicatorCenterY;
    /**
     * True when the detector accepted ACTION_DOWN; the later events of that gesture reach the
     * detector only while this is true.
     */
    boolean gestureActive;
    protected int currentPage;
    String tag = "TwoChildView";
    TagLogger logger = new TagLogger("CLSwitcher:");

    int indicatorMargin = 2;
    int minWidth;
    int indicatorMinX;
    /**
     * Set to the measured width. Scroll runs from 0 to pageWidth: 0 is page 0 and pageWidth is
     * page 1.
     */
    int pageWidth;
    Paint indicatorPaint;
    boolean indicatorHidden;
    int indicatorMaxX;
    /**
     * The indicator travels from indicatorMaxX down to indicatorMinX as the scroll goes from 0 to
     * pageWidth.
     */
    int indicatorRange;
    int indicatorY;
    Matrix indicatorMatrix;
    Bitmap indicatorBitmap;
    Point indicatorPoint;
    PageListener pageListener;
    /**
     * A value of 1 puts the indicator at the top margin; any other value puts it at the bottom.
     */
    int indicatorGravity;

    public TwoChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setGuseture(density);
        // A compound multiply on an int truncates the result. At density 2.75 the margin 2 becomes
        // 5, not 5.5.
        indicatorMargin *= density;
        indicatorMatrix = new Matrix();
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPoint = new Point();
    }

    /**
     * Example: pageWidth 1000, scrollX 500, indicatorMaxX 900, range 850. The ratio is 0.5, so
     * indicatorX is 900 - 425 = 475 and the bitmap is rotated 90 degrees about its centre.
     * setRotate resets the matrix first, so translations never pile up across calls.
     */
    private void updateIndicator() {
        int x = getScrollX();
        float ratio = x * 1.0f / pageWidth; // 0~1
        int indicatorX = (int) (indicatorMaxX - indicatorRange * ratio);
        // the indicator turns by half a circle while scrolling to the second page
        indicatorMatrix.setRotate(ratio * 180, (float) indicatorCenterX,(float) indicatorCenterY);
        if (indicatorGravity == 1) {
            // Adding the scroll x keeps the indicator at the same place on screen while the
            // content under it moves.
            indicatorPoint.set(x + indicatorX, indicatorMargin);
            indicatorMatrix.postTranslate(indicatorPoint.x, indicatorPoint.y);

        } else {
            indicatorPoint.set(x + indicatorX, indicatorY);
            indicatorMatrix.postTranslate(indicatorPoint.x, indicatorPoint.y);
        }
    }

    /**
     * Repeated calls with the page already current do nothing, so the listener hears about real
     * changes only.
     */
    private void notifyPageChanged(int page) {
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onPageChanged(page);
            }
        }

    }

    /**
     * One animator is reused for every call, running 300 ms from the current scroll to pageIndex *
     * pageWidth. Example: page 1 with pageWidth 1080 from scroll 300 animates 300 to 1080.
     */
    public void scrollToPage(int pageIndex) {
        int x = getScrollX();
        int width = pageIndex * pageWidth;
        animStartX = x;
        targetPage = pageIndex;
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator.ofInt(x, width);
            scrollAnimator.setDuration(300);
        } else {
            if (scrollAnimator.isRunning()) {
                scrollAnimator.cancel();

            }
            // Each call adds fresh listeners, so the old ones are removed here; otherwise every
            // earlier call's callbacks would fire too.
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.setIntValues(x, width);
        }
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The page is read from the actual scroll, not from targetPage. A stop anywhere
                // between 0 and pageWidth reports no page.
                int x = getScrollX();
                if (x == 0) {
                    notifyPageChanged(0);
                } else if (x == pageWidth) {
                    notifyPageChanged(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                    // Goes through the overridden scrollTo, so the indicator follows every frame.
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                    invalidate();
            }
        });
        scrollAnimator.start();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!indicatorHidden) {
            canvas.drawBitmap(indicatorBitmap, indicatorMatrix, indicatorPaint);
        }
    }

    /**
     * The detector sees each event before the children do. Returning true always keeps this view
     * receiving the rest of the gesture, even when no child wants it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && gesture != null) {
            gestureActive = gesture.onTouchEvent(ev);
        }else if (gestureActive) {
            gesture.onTouchEvent(ev);
        }
        touchHandled = super.dispatchTouchEvent(ev);
        return true;
    }

    public int getCurrentPage() {
        return currentPage;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Setting the field to null makes onLayout decode the bitmap again if the view is attached
        // once more.
        if (indicatorBitmap!=null) {
            indicatorBitmap.recycle();
            indicatorBitmap=null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // With fewer than two children nothing is placed and the indicator values are not
        // computed.
        if (getChildCount() < 2) {
            return;
        }
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        child1.layout(paddingLeft, paddingTop, paddingLeft + child1.getMeasuredWidth(),
                paddingTop + child1.getMeasuredHeight());
        // The second page starts one full view width after the first.
        int x = paddingLeft + getMeasuredWidth();
        child2.layout(x, paddingTop, x + child2.getMeasuredWidth(),
                paddingTop + child2.getMeasuredHeight());
        if (!indicatorHidden) {
            if(indicatorBitmap==null) {
                // The bitmap is decoded once, on the first layout that shows the indicator. A
                // shift right by 1 halves each size: a 48x32 bitmap rotates about (24, 16).
                indicatorBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.indicator);
                indicatorCenterX = indicatorBitmap.getWidth() >> 1;
                indicatorCenterY = indicatorBitmap.getHeight() >> 1;
            }
            indicatorMinX = paddingLeft + indicatorMargin;
            // Example: width 1080, right padding 0, margin 4, bitmap width 48 gives 1028. With
            // left padding 0, indicatorMinX is 4 and the range is 1024.
            indicatorMaxX = getMeasuredWidth() - paddingRight - indicatorMargin - indicatorBitmap.getWidth();
            indicatorRange = indicatorMaxX - indicatorMinX;
            indicatorY = (getMeasuredHeight() - paddingBottom
                    - indicatorMargin - indicatorBitmap.getHeight());

            // Brings the matrix up to date with the current scroll before the first draw.
            updateIndicator();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() < 2) {
            // With fewer than two children the indicator is hidden for good, because this sets the
            // same flag that setIndicatorVisibility sets.
            setIndicatorVisibility(true);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (getChildCount() > 2) {
                View child1 = getChildAt(0);
                View child2 = getChildAt(1);
                // Keeps only the first two children. addViewInLayout re-adds them without
                // requesting another layout during measure.
                removeAllViews();
                addViewInLayout(child1, 0, null);
                addViewInLayout(child2, 1, null);

            }
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            // Spec sizes are used whatever the mode. The spec width becomes both the view size and
            // pageWidth, and both children are measured exactly to the size left after padding.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            pageWidth=width;
            // Children get the width left after padding, while pages stay spaced by the full width
            // set into pageWidth above.
            width = width - (paddingLeft + paddingRight);
            height = height - (paddingTop + paddingBottom);
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);
            int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            measureChild(child1, newWidthSpec, newHeightSpec);
            measureChild(child2, newWidthSpec, newHeightSpec);
        }
    }

    /**
     * Clamps the horizontal scroll to 0 through pageWidth. Example: pageWidth 1000, scroll 980, x
     * 50: 1030 is out of range, so the scroll snaps to 1000. A call with x of 0 is ignored
     * whatever y is.
     */
    @Override
    public void scrollBy(int x, int y) {
        int originX = getScrollX();
        if (x != 0) {
            if (x < 0) {
                if (originX == 0) {
                    return;
                }
                if (originX + x < 0) {
                    scrollTo(0, 0);
                    return;
                }
                super.scrollBy(x, y);
            } else if (x > 0) {
                if (originX == pageWidth) {
                    return;
                }
                if (originX + x > pageWidth) {
                    scrollTo(pageWidth, 0);
                    return;
                }
                super.scrollBy(x, y);
            }
            // Skipped while pageWidth is 0, before any measure, because the ratio in
            // updateIndicator divides by it.
            if (pageWidth != 0) {
                updateIndicator();
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // No clamping happens here, unlike in scrollBy.
        super.scrollTo(x, y);
        if (pageWidth != 0) {
            updateIndicator();
        }
    }

    /**
     * A subclass can override this to install a different detector.
     */
    protected void setGuseture(float density) {
        gesture = new TouchGestureDetector(35, density);
        gesture.setListener(new TouchGestureDetector.GestureListener() {

            @Override
            public boolean onDown(float x, float y) {
                // Returning true is what sets gestureActive on ACTION_DOWN, so the later events
                // reach this listener.
                return true;
            }

            @Override
            public void onScroll(float distanceX, float distanceY) {
                    scrollBy((int) distanceX, 0);
                    invalidate();

            }

            @Override
            public void onFling(int vx, int vy) {

            }

            @Override
            public void onVelocity(float vx, float vy) {
                int x;
                // A fast swipe settles on the page it heads toward.
                if (vx > 0.3f) {
                    scrollToPage(0);

                } else if (vx < -0.3f) {
                    scrollToPage(1);
                } else {
                    x = getScrollX();
                    // Otherwise the choice depends on position, and leaving either page takes more
                    // than a third of a page of drag. Example: pageWidth 900. From page 0, a
                    // scroll above 300 goes to page 1; from page 1, a scroll below 600 goes back.
                    // If currentPage is neither 0 nor 1, nothing moves.
                    if (currentPage == 0) {
                        if (x > pageWidth / 3) {
                            scrollToPage(1);
                        } else {
                            scrollToPage(0);
                        }

                    } else if (currentPage == 1) {
                        if (x < pageWidth * 2 / 3) {
                            scrollToPage(0);
                        } else {
                            scrollToPage(1);
                        }
                    }
                }
            }

            @Override
            public int getMaxVelocity(float x, float y) {
                // Reports the measured width for any touch point.
                return getMeasuredWidth();
            }

            @Override
            public void onPointerCountChange(int count) {

            }

            @Override
            public void onScale(PointF point, float sf) {

            }

            @Override
            public void onLongPress(float x, float y) {

            }

            @Override
            public void onTap(float x, float y) {
                // A tap counts only when no child handled it, the indicator is shown, and y falls
                // inside the indicator's vertical band.
                if (!touchHandled&&!indicatorHidden&&y>indicatorPoint.y&&y<indicatorPoint.y+indicatorBitmap.getHeight()) {
                    int scrollX=getScrollX();
                    if (scrollX==0) {
                        // On page 0 the tap must fall in the rightmost strip one bitmap wide. With
                        // pageWidth 1080 and a 48 px bitmap, that is x between 1032 and 1080. On
                        // page 1 the strip is the leftmost one.
                        if (x<pageWidth&&(x>pageWidth-indicatorBitmap.getWidth())){
                            scrollToPage(1);

                        }
                    }else if (scrollX==pageWidth) {
                        if (x > 0&&x<indicatorBitmap.getWidth()){
                            scrollToPage(0);
                        }
                    }
                }

            }
        });
    }




    /**
     * Takes effect at the next updateIndicator, which runs on the next scroll or layout.
     */
    public void setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
    }





    /**
     * Passing true hides the indicator; layout and tap handling also skip it while it is hidden.
     */
    public void setIndicatorVisibility(boolean hide) {
        indicatorHidden = hide;
    }


    public void setMinWD(int dw) {
        minWidth=dw;
    }
    /**
     * The listener is called after an animation settles exactly on a page other than the current
     * one.
     */
    public void setPageLis(PageListener pageListener) {
        this.pageListener=pageListener;
    }
    public interface PageListener{
        void onPageChanged(int page);
    }

}
