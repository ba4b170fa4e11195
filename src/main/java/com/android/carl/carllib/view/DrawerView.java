/*
 * Lays out a header, a content view stacked under it and a footer placed at the top, and moves the
 * header and content by one shared vertical offset driven by touch, flings and animations.
 * Positive offsets, up to contentHeight, slide header and content upward together and fade in the
 * background of the footer or custom title. Negative offsets, reachable when not pinned, pull down
 * a circular progress indicator that can start a refresh. dispatchTouchEvent decides per gesture
 * whether this view intercepts; intercepted events pass through a GestureDetector into onScroll
 * and scrollBy, and on release settle picks where to rest. OffsetAnimator, run by one of two
 * 0-to-1 ValueAnimators, interpolates the offset and the indicator position, and the shared
 * animating flag blocks new drags and animations until the running one ends. onMeasure must run
 * before onLayout, since it binds the children and computes the reservedHeight that onLayout turns
 * into contentHeight.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.refresh.Refreshable;

/**
 * Implements Refreshable so callers can drive the indicator through setRefreshing and get refresh
 * callbacks; the GestureDetector callbacks are this view's own methods.
 */
public class DrawerView extends ViewGroup implements GestureDetector.OnGestureListener, Refreshable {

    /**
     * Receives the overlay alpha each time it is recomputed, from 0 at offset 0 to 255 at
     * contentHeight; e.g. 127 halfway with contentHeight 600.
     */
    public interface AlphaCallback {
        void onAlphaChanged(int alpha);
    }

    /**
     * Implemented by the scrollable content; isAtTop is checked in dispatchTouchEvent while the
     * drawer is fully open to decide whether this view takes over the gesture.
     */
    public interface ScrollTarget {
        boolean isAtTop();
    }

    /** Target to compute scroll bounds. */
    ScrollTarget scrollView;
    /**
     * Id of {@link #scrollView} inside the content view; {@link #scrollView} is looked up with it
     * in onMeasure while it is not set.
     */
    int scrollViewId;
    /** Reference to the content view */

    View contentView;
    /** Reference to the header view. */
    View headerView;
    /** Reference to the to the optional title bar view. */
    View titleView;
    /** Id of the optional title bar view inside the header view. */
    int titleViewId;
    /** Reference to a footer view, if found. */
    View footerView;
    /** Gesture detector to enqueue touch events. */
    GestureDetector gestureDetector;
    /** The background of {@link #customTitleView}, or of {@link #footerView} if there is none. */
    Drawable background;
    /** Bounds of footer, relative to this viewgroup. */
    Rect footerRect;
    /** Bounds of header, relative to this viewgroup. */
    Rect headerRect;
    /** Bounds of content, relative to this viewgroup. */
    Rect contentRect;
    /** White paint. */
    Paint paint;
    /** Duration of animations. */
    final int animDuration = 300;
    /** Factor applied to the pull distance. */
    final float dragFactor = 0.5f;
    /**
     * True when the current gesture went down on the content view, so onTouchEvent forwards the
     * final up, or a cancel, to it.
     */
    boolean pressedOnContent;

    /**
     * The maximum vertical offset that can be reached when dragging from a pull down.
     */
    int maxPullDistance;
    /** Vertical offset of the indicator while refreshing. */
    int finalOffset;
    /** Pull distance needed to start refreshing. */
    int dragThreshold;
    /** Offset at which the drawer is fully opened. */
    int contentHeight;
    /** Interpolator of the animations. */
    private Interpolator interpolator;
    /** The offset registered on scroll */
    int offset;
    /** Offset at the time a touch begun. */
    int touchStartOffset;
    /** Custom title view, used instead of the footer view when set. */
    View customTitleView;
    /** Fraction of this view's height given to the header. */
    float overlayRate = 0.7f;
    /** Indicator used in pull to refresh */
    private CircularProgressDrawable indicator;
    /** Registered callback to invoke when refreshing starts. */
    private Refreshable.OnRefreshListener refreshListener;
    /** True if we're within the refresh state */
    boolean refreshing;
    /** Last y registered during the drag phase */
    float lastY;
    /** The y registered at the first ACTION_DOWN event.*/
    float downY;
    /** Y at which pulling the indicator started, -1 while not pulling. */
    float dragStartY;

    boolean secondaryTouch;
    /** True if we are reached the limit. */
    boolean limitReached;
    /** True if the pull to refresh is disabled. */
    boolean pinned;

    /** True if we're animating, to reject input. */
    boolean animating;

    /** True if this view handles the current gesture itself. */
    boolean touchIntercepted;
    /** Set to true on ACTION_DOWN in dispatchTouchEvent. */
    boolean touchActive;
    /** Touch target. */
    View touchTarget;
    /** Animator that moves the refresh indicator. */
    ValueAnimator refreshAnimator;
    /** Boolean to request a reset of this layout, useful when the content is replaced. */
    boolean needsReset;
    /** Animator that moves the drawer. */
    ValueAnimator dismissAnimator;
    /** Offsets applied by the running animator. */
    OffsetAnimator currentOffsetAnimation;
    /** Alpha callback */
    AlphaCallback alphaCallback;
    /** Height of title bar, footer and middle margins. */
    int reservedHeight;
    /** Set to true if a call to setRefreshingAnimated(true, true) has been made. */
    boolean notifyOnSettle;
    /** Slop used to cancel clicks while content is moving. */
    int touchSlop = 5;
    /** Closes the indicator if it is pulled out. */
    Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the offset is negative, that is while the pull area is exposed.
            if (offset < 0) {
                animateClose();
            }
        }
    };

    /**
     * Converts a dp value to pixels with the display density, truncating; e.g. 64 at density 2
     * gives 128.
     */
    private int dpToPx(int pixel) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, getContext().getResources().getDisplayMetrics());
    }

    public DrawerView(Context context) {
        super(context);
        initViews(context);
    }


    /**
     * Constructor called when loading the layout xml.
     */
    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Chooses where to rest after a release: a negative offset is judged by finishDrag, otherwise
     * the offset snaps to the nearer end. limitReached is cleared first so the next gesture is not
     * clamped even when this returns early.
     */
    private void settle(float y) {
        limitReached = false;
        if (animating || refreshing) return;
        // E.g. contentHeight 600 gives a median of 300, so 299 animates to 0 and 300 to 600.
        int median = contentHeight >> 1;
        if (offset < 0) {
            finishDrag(y);
        } else if (offset < median) {
            animateTo(0);
        } else {
            animateTo(contentHeight);
        }
    }

    /**
     * Propagate the vertical displacement to the subviews.
     *
     * @param dy - displacement since the last update
     * @param diff - displacement since the start of the gesture
     */
    private void scrollBy(int dy, float diff) {
        // Stays true only in the pull and limit branches, where the footer moves with the content
        // instead of the alpha being updated.
        boolean transformFooter = true;
        int nextOffset = offset + dy;
        // Once the pull limit is hit, limitReached keeps the offset pinned at -maxPullDistance for
        // every later scroll of the gesture, until onDown or settle clears it.
        if (nextOffset < -maxPullDistance || limitReached) {
            limitReached = true;
            dy = -maxPullDistance - offset;

        } else if (!pinned && nextOffset < 0) {
            // The first step past zero only brings the offset to exactly 0 and records where the
            // pull began, so later pull distances are measured from there.
            if (dragStartY == -1) {
                dy = 0 - offset;
                dragStartY = lastY;
            } else {
                // dy is left unchanged here, so the offset keeps going negative while the
                // indicator follows the distance since dragStartY.
                applyPull(diff);
            }
        } else if (nextOffset > contentHeight) {
            // Clamps at the fully open position; e.g. offset 580, dy 50 and contentHeight 600 give
            // dy 20.
            dy = contentHeight - offset;
            // Puts the footer back at the top if an earlier pull moved it.
            if (footerView.getTop() != 0) {
                footerView.layout(footerView.getLeft(), 0, footerView.getRight(), footerView.getHeight());
            }
            transformFooter = false;
        } else {
            if (footerView.getTop() != 0) {
                footerView.layout(footerView.getLeft(), 0, footerView.getRight(), footerView.getHeight());
            }
            transformFooter = false;
        }
        if (dy != 0) {
            offset += dy;
            // Header and content move up by dy, since GestureDetector reports distanceY as
            // previous minus current y, so a finger moving up gives a positive dy.
            contentView.layout(contentView.getLeft(), contentView.getTop() - dy,
                    contentView.getRight(), contentView.getBottom() - dy);
            headerView.layout(headerView.getLeft(), headerView.getTop() - dy,
                    headerView.getRight(), headerView.getBottom() - dy);
            if (!transformFooter || dragStartY == -1) {
                // Alpha grows linearly with the offset; contentHeight 600 and offset 300 give 127.
                int alpha = ((255 * offset) / contentHeight);
                if (alphaCallback != null) {
                    alphaCallback.onAlphaChanged(alpha);
                }
                if (background != null) {
                    background.setAlpha(alpha);
                }
            } else {
                footerView.layout(footerView.getLeft(), footerView.getTop() - dy,
                        footerView.getRight(), footerView.getBottom() - dy
                );
            }
        }
    }

    /** Perform the actual view initialization. */
    private void initViews(Context context) {
        // The refresh threshold and the indicator's resting offset share 64dp, and the pull limit
        // is 2.5 times that; e.g. 128px at density 2 gives a 320px limit.
        finalOffset = dragThreshold = dpToPx(64);
        maxPullDistance = (int) (finalOffset * 2.5f);
        if (pinned) maxPullDistance = 0;
        gestureDetector = new GestureDetector(context, this);
        // With long press off, a slow held drag still reaches onScroll.
        gestureDetector.setIsLongpressEnabled(false);
        interpolator = new DecelerateInterpolator(2);
        // The platform touch slop replaces the default of 5 used to tell clicks from drags.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint = new Paint();
        paint.setColor(0xffffffff);
        footerRect = new Rect();
        headerRect = new Rect();
        contentRect = new Rect();
        indicator = new CircularProgressDrawable(context, this);
        // Nothing is drawn in onDraw; the indicator is painted in dispatchDraw, which still runs
        // for a ViewGroup.
        setWillNotDraw(true);
        // Both animators run from 0 to 1 and only feed currentOffsetAnimation, which holds the
        // real start and end values; refreshAnimator serves indicator moves and dismissAnimator
        // drawer moves.
        refreshAnimator = ValueAnimator.ofFloat(0, 1.0f);
        refreshAnimator.setDuration(animDuration);
        refreshAnimator.setInterpolator(interpolator);
        refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (currentOffsetAnimation != null) {
                    float percent = (Float) animation.getAnimatedValue();

                    currentOffsetAnimation.applyProgress(percent);
                }
            }
        });
        int[] rawa = context.getResources().getIntArray(R.array.google_colors);
        indicator.setColorSchemeColors(rawa);
        refreshAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A settled refresh starts the spinner and, only if notify was requested, tells
                // the listener 200ms later; a close stops the spinner and calls onRefresh.
                if (refreshing) {
                    indicator.startAnimating();
                    invalidate();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (notifyOnSettle && refreshListener != null)
                                refreshListener.onRefreshStart(DrawerView.this);
                        }
                    }, 200);

                } else {
                    indicator.stop();
                    if (refreshListener != null) refreshListener.onRefresh();
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


        dismissAnimator = ValueAnimator.ofFloat(0, 1.0f);

        dismissAnimator.setDuration(animDuration);
        dismissAnimator.setInterpolator(interpolator);

        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (currentOffsetAnimation != null) {
                    float percent = (Float) animation.getAnimatedValue();

                    currentOffsetAnimation.applyProgress(percent);
                }
            }
        });
    }




    /**
     * Writes the child's left, top, right and bottom into coords in this view's coordinates by
     * adding the left and top of each ancestor up to this view; if this view is not an ancestor,
     * the values stay relative to the child's own parent. E.g. a child at top 20 inside a parent
     * at top 700 gives top 720.
     */
    private void getRelativeBounds(View child, int[] coords) {
        ViewParent currentParent = child.getParent();
        coords[0] = child.getLeft();
        coords[1] = child.getTop();
        coords[2] = child.getRight();
        coords[3] = child.getBottom();
        int cumulativeLeft = 0, cumulativeTop = 0;
        while (currentParent != null && currentParent != this) {
            View parent = (View) currentParent;
            cumulativeLeft += parent.getLeft();
            cumulativeTop += parent.getTop();
            currentParent = currentParent.getParent();
        }
        if (currentParent == this) {
            coords[0] += cumulativeLeft;
            coords[1] += cumulativeTop;
            coords[2] += cumulativeLeft;
            coords[3] += cumulativeTop;
        }
    }

    /**
     * Hands the event to a child as its parent would, shifting only y by the child's top; the
     * shift is undone afterward because the caller goes on using the same event object.
     */
    private boolean dispatchEventTo(MotionEvent event, View child) {
        int coords[] = new int[] {
            0, 0, 0, 0
        };
        getRelativeBounds(child, coords);
        float dx = -0;
        float dy = -coords[1];
        event.offsetLocation(dx, dy);
        boolean result = child.dispatchTouchEvent(event);
        event.offsetLocation(-dx, -dy);
        return result;
    }

    /**
     * The comparisons are strict, so points on an edge miss; a null child never hits.
     */
    private boolean hitTest(View child, float x, float y) {
        boolean result = false;
        if (child != null) {
            int coords[] = new int[] {
                0, 0, 0, 0
            };
            getRelativeBounds(child, coords);
            return y < coords[3] && y > coords[1] && x < coords[2] && x > coords[0];
        }
        return result;
    }
    /**
     * Settles to a default state upon an ACTION_UP event.
     */
    private void finishDrag(float y) {
        // delta is the halved pull since dragStartY; e.g. with a 128px threshold a 300px pull
        // gives 150 and starts a refresh, while 200px gives 100 and closes.
        float delta = (y - dragStartY) * dragFactor;
        if (delta > dragThreshold) {
            setRefreshingAnimated(true, true);
        } else {
            refreshing = false;
            animateClose();
        }
    }

    /**
     * Moves the drawer with dismissAnimator and leaves the indicator where it is; a target outside
     * 0 to contentHeight, a running animation or no distance to cover makes it return without
     * effect.
     */
    private void animateTo(int targetOffset) {
        if (targetOffset < 0 || targetOffset > contentHeight) return;
        if (animating) return;

        OffsetAnimator animator = new OffsetAnimator(offset, targetOffset, 0, 0);
        if (!animator.hasDelta()) return;
        animating = true;
        currentOffsetAnimation = animator;
        dismissAnimator.start();
        invalidate();
    }

    /**
     * Updates the indicator to match the given pull distance.
     */
    private void applyPull(float y) {

        // percent is the halved pull in pixels, not a fraction; percentPulled is that over the
        // threshold.
        float percent = y * dragFactor;
        float percentPulled = percent / dragThreshold;
        if (percentPulled < 0) return;
        float boundedPercentage = Math.min(1f, Math.abs(percentPulled));

        float extra = Math.abs(percent) - dragThreshold;
        // tensionPercent is the overshoot beyond the threshold in units of finalOffset, capped at
        // 2; tension peaks at 0.5 when it reaches 2.
        float tensionPercent = Math.max(0, Math.min(extra, finalOffset * 2) / (finalOffset));
        float tension = (float) (tensionPercent / 4 - Math.pow(tensionPercent / 4, 2)) * 2;
        // With F as both finalOffset and dragThreshold: a halved pull of F/2 gives F - F = 0, one
        // of F gives 2F - F = F, and full tension gives F + 2F - F = 2F, so the indicator enters
        // from -F and eases out to 2F.
        int offset = (int) (tension * finalOffset * 2 + (2 * finalOffset * boundedPercentage) - finalOffset);
        // Progress tracks the pull only below the threshold; beyond it the arc keeps its last
        // value.
        if (percent < dragThreshold) {
            indicator.setProgress(boundedPercentage);
        }
        indicator.setOffset(offset);
        invalidate();

    }

    /** Outsources the layout of the content based on the displacement. */
    public boolean updateLayout() {


        // Places the children from the rects computed in onLayout, shifted by the offset; returns
        // true when the offset is out of range, in which case onLayout uses the unshifted rects.
        if (offset < -maxPullDistance) return true;
        if (offset <= 0) {
            int adj = offset;

            contentView.layout(contentRect.left, contentRect.top - adj, contentRect.right,
                    contentRect.bottom - adj);
            headerView.layout(headerRect.left, headerRect.top - adj, headerRect.right,
                    headerRect.bottom - adj);
            footerView.layout(footerRect.left, footerRect.top - adj, footerRect.right,
                    footerRect.bottom - adj);
            // Alpha is reset only at exactly 0, so a negative offset keeps the last value.
            if (offset == 0) {
                if (background != null) {
                    background.setAlpha(0);
                }
                if (alphaCallback != null) {
                    alphaCallback.onAlphaChanged(0);
                }
            }


        } else if (offset <= contentHeight) {
            // In this range the footer is not repositioned and stays where it is.
            int adj = offset;
            contentView.layout(contentRect.left, contentRect.top - adj, contentRect.right,
                    contentRect.bottom - adj);
            headerView.layout(headerRect.left, headerRect.top - adj, headerRect.right,
                    headerRect.bottom - adj);
            int alpha = ((255 * offset) / contentHeight);
            if (background != null) {
                background.setAlpha(alpha);
            }
            if (alphaCallback != null) {
                alphaCallback.onAlphaChanged(alpha);
            }


        } else {
            return true;
        }
        return false;
    }

    /**
     * Animates the offset back to 0 and the indicator to minus its bounds height through
     * refreshAnimator, whose end listener then stops or starts the spinner depending on
     * refreshing.
     */
    private void animateClose() {
        if (animating) return;
        currentOffsetAnimation = new OffsetAnimator(offset, 0, indicator.getOffset(),
                -indicator.getBounds().height());
        if (!currentOffsetAnimation.hasDelta()) return;
        animating = true;
        refreshAnimator.start();
        postInvalidate();
    }

    private void animateToRefresh() {
        if (animating)  return;
        int toFinal = finalOffset;
        // The drawer target is -(finalOffset + indicator bounds height + 2dp), never above 0,
        // while the indicator itself moves to finalOffset.
        int current = toFinal + indicator.getBounds().height() + dpToPx(2);
        if (current < 0) current = 0;
        currentOffsetAnimation = new OffsetAnimator(offset, -current, indicator.getOffset(),
                toFinal);
        // With nothing to animate, the end-of-animation work runs right away, notifying without
        // the 200ms delay.
        if (!currentOffsetAnimation.hasDelta()) {


            if (refreshing) {
                indicator.startAnimating();
                invalidate();
                if (notifyOnSettle && refreshListener != null) {
                    refreshListener.onRefreshStart(this);
                }
            } else {
                animateClose();
            }


            return;
        }
        animating = true;
        refreshAnimator.start();
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The indicator is drawn over the children only while pulled past the top.
        if (offset < 0) {
            indicator.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // A down resets all per-gesture state; only hits on the content or the title set a touch
        // target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedOnContent = false;
            touchIntercepted = false;
            secondaryTouch = false;
            touchActive = true;
            touchTarget = null;
            float x = event.getX();
            float y = event.getY();
            if (hitTest(contentView, x, y)) {
                // The scroll target is cast to a View, so a ScrollTarget that is not a View would
                // fail here.
                touchTarget = (View) scrollView;
                // Fully open with the scroll target at its top: the down goes through normally and
                // nothing is intercepted yet.
                if (offset == contentHeight && scrollView != null && scrollView.isAtTop()) {
                    // no touch interception needed
                    return super.dispatchTouchEvent(event);
                }
                // Otherwise this view takes the gesture: the content still gets the down directly,
                // and since touchIntercepted makes onInterceptTouchEvent return true, the super
                // call below routes the same down into onTouchEvent and the GestureDetector.
                pressedOnContent = true;
                touchIntercepted = true;
                touchStartOffset = offset;
                dispatchEventTo(event, contentView);
            } else if (hitTest(titleView, x, y)) {
                touchTarget = titleView;
                touchIntercepted = false;
            }

        } else {
            // accumulate events until we either consume it or reach end of touch.
            if (touchIntercepted) {
                // Every later event goes to the GestureDetector through onTouchEvent, bypassing
                // the children.
                onTouchEvent(event);
                return true;
            } else if (offset != contentHeight) {
                // close
                if (!super.dispatchTouchEvent(event)) {
                    touchIntercepted = true;
                    int oldAction = event.getAction();
                    event.setAction(MotionEvent.ACTION_DOWN);
                    gestureDetector.onTouchEvent(event);
                    event.setAction(oldAction);
                }
                return true;
            } else {

                // Fully open and the target reports it is not at its top: interception starts the
                // same way.
                if (touchTarget != null && touchTarget instanceof ScrollTarget && !(((ScrollTarget) (touchTarget)).isAtTop())) {
                    touchIntercepted = true;
                    int oldAction = event.getAction();
                    event.setAction(MotionEvent.ACTION_DOWN);
                    gestureDetector.onTouchEvent(event);
                    event.setAction(oldAction);
                }
            }
        }
        // Reached for downs and for moves that are not intercepted while fully open; true is
        // returned so this view keeps receiving the gesture.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return toMarginParams(lp);
    }

    @Override
    public int getFinalOffset() {
        return finalOffset;
    }

    /**
     * Existing MarginLayoutParams are returned as is; others are copied into zero-margin ones
     * keeping width and height, and null becomes wrap_content by wrap_content.
     */
    protected ViewGroup.MarginLayoutParams toMarginParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams)
            return (ViewGroup.MarginLayoutParams) lp;
        ViewGroup.MarginLayoutParams nlp;
        if (lp == null) {
            nlp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            nlp = new ViewGroup.MarginLayoutParams(lp.width, lp.height);
        }
        nlp.leftMargin = 0;
        nlp.topMargin = 0;
        nlp.rightMargin = 0;
        nlp.bottomMargin = 0;
        return nlp;
    }

    /**
     * Triggers a layout reset.
     */
    public void requestLayoutReset() {
        // Takes effect at the next measure and layout pass: onMeasure sizes the header from
        // overlayRate again and onLayout puts the offset back to 0.
        needsReset = true;
    }

    /**
     * Acts only on a change; notify is kept in notifyOnSettle so onRefreshStart is sent only once
     * the indicator has settled.
     */
    public void setRefreshingAnimated(boolean refreshing, boolean notify) {
        if (this.refreshing != refreshing) {
            notifyOnSettle = notify;
            this.refreshing = refreshing;
            if (this.refreshing) {
                // Full progress so the arc is complete while it moves to its resting place.
                indicator.setProgress(1.0f);
                animateToRefresh();
            } else {
                animateClose();
            }
        }
    }

    /**
     * Disables overscroll movement, so the listener will not be triggered by pulling.
     */
    public void pinHeader() {
        pinned = true;
        // With a zero limit, scrollBy's first branch catches any negative offset, so no pull or
        // refresh can start.
        maxPullDistance = 0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        limitReached = false;
        if (animating || refreshing) return false;
        downY = e.getY();
        // -1 marks that no pull has begun in this gesture; during an animation or refresh onScroll
        // and onFling also refuse moves on their own.
        dragStartY = -1;

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (animating || refreshing) return false;
        if (offset <= 0) return false;
        float height = getHeight();
        // Velocities are in pixels per second, so a fling must cover more than one view height per
        // second; e.g. height 1000 and velocityY -1500 opens fully, 1500 closes and 800 does
        // nothing. Offsets at or below 0 are left to settle.
        if (velocityY < -height) {
            animateTo(contentHeight);
            return true;
        } else if (velocityY > height) {
            animateTo(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this view owns the gesture, children stop receiving events and even a down is
        // routed to onTouchEvent.
        if (touchIntercepted) return true;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets up the layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A reset starts over from the collapsed position.
        if (needsReset) {
            needsReset = false;
            offset = 0;
        }
        ViewGroup.MarginLayoutParams mp = toMarginParams(headerView.getLayoutParams());
        int startX = mp.leftMargin + getPaddingLeft();
        int startY = getPaddingTop() + mp.topMargin;
        int endY = headerView.getMeasuredHeight() + startY;
        headerRect.set(startX, startY, headerView.getMeasuredWidth() + startX, endY);
        int nextY = mp.bottomMargin + endY;

        mp = toMarginParams(contentView.getLayoutParams());
        startX = getPaddingLeft() + mp.leftMargin;
        startY = nextY + mp.topMargin;
        contentRect.set(startX, startY, contentView.getMeasuredWidth() + startX,
                contentView.getMeasuredHeight() + startY);
        // contentHeight is how far the content can rise before only reservedHeight stays visible
        // above it; e.g. header 700 with no padding or margins and reserved 100 give content top
        // 700 and contentHeight 600.
        contentHeight = contentRect.top - reservedHeight - getPaddingTop();

        mp = toMarginParams(footerView.getLayoutParams());
        startX = getPaddingLeft() + mp.leftMargin;
        // The footer sits at the top, over the header, not below the content.
        startY = mp.topMargin + getPaddingTop();
        footerRect.set(startX, startY, footerView.getMeasuredWidth() + startX,
                footerView.getMeasuredHeight() + startY);


        background = customTitleView == null
                                         ? footerView.getBackground()
                                         : customTitleView.getBackground();
        // mutate gives this view its own drawable state, so the alpha changes made here do not
        // reach other users of the same drawable.
        background = (background == null) ? null : background.mutate();
        if (background != null) background.setAlpha(0);
        indicator.setBounds(left, top, right, bottom);
        if (needsReset) offset = 0;
        // Out-of-range offsets fall back to the unshifted rects.
        if (updateLayout()) {
            contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
            headerView.layout(headerRect.left, headerRect.top, headerRect.right, headerRect.bottom);
            footerView.layout(footerRect.left, footerRect.top, footerRect.right, footerRect.bottom);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {};

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        int count = getChildCount();
        // Child 0 is the header, 1 the content and 2 the optional footer; with only two children a
        // new 1x1 TextView, not added to this view, serves as the footer.
        if (count < 2) throw new IllegalStateException("child count must be 4 , current is " + count);
        headerView = getChildAt(0);
        contentView = getChildAt(1);
        footerView = getChildAt(2);
        if (footerView == null) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(1, 1));
            footerView = textView;
        }
        // Looked up while unset; the found view must implement ScrollTarget or the cast throws,
        // and if none is found the lookup repeats on the next measure.
        if (scrollView == null) scrollView = (ScrollTarget) contentView.findViewById(scrollViewId);
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        measureChild(footerView, width,
                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h2 = 0;
        // Once laid out, the header keeps its height across measures unless a reset is pending;
        // otherwise it gets overlayRate of the height, e.g. 0.7 of 1000 is 700.
        if (headerView.getHeight() > 0 && !needsReset) h2 = headerView.getHeight();
        else if (overlayRate != 0f) {
            h2 = (int) (h * overlayRate);
        }
        int exactly = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int cas = h2 != 0
                       ? MeasureSpec.makeMeasureSpec(h2, MeasureSpec.EXACTLY)
                       : MeasureSpec.makeMeasureSpec(h2, MeasureSpec.UNSPECIFIED);
        measureChild(headerView, exactly, cas);
        // reserve the height of the custom title (or footer) and of the optional title bar


        View view = customTitleView != null ? customTitleView : footerView;
        ViewGroup.MarginLayoutParams mp = toMarginParams(view.getLayoutParams());
        h2 = mp.topMargin;
        h2 += mp.bottomMargin;
        h2 += view.getMeasuredHeight();
        if (titleViewId != 0) {
            View v = headerView.findViewById(titleViewId);
            if (v != null) {
                mp = toMarginParams(v.getLayoutParams());
                h2 += mp.bottomMargin;
                h2 += v.getMeasuredHeight();
                h2 += mp.topMargin;
                titleView = v;
            }
        }
        reservedHeight = h2;
        // Content gets the full height minus the reserved area, e.g. 1000 - 100 = 900, so with
        // contentHeight 600 it exactly fills the space below the reserved strip when fully open.
        int hs = MeasureSpec.makeMeasureSpec(h - h2, MeasureSpec.EXACTLY);
        measureChild(contentView, exactly, hs);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (animating || refreshing) return false;
        lastY = e2.getY();
        // Before a pull begins no distance is passed; afterwards the distance from where the pull
        // started drives the indicator.
        if (dragStartY == -1) {
            scrollBy((int) distanceY, 0f);
        } else {
            float currentDistance = e2.getY() - dragStartY;
            scrollBy((int) distanceY, currentDistance);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {};

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    };

    /**
     * Handles touch events to drag the indicator.
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        result = gestureDetector.onTouchEvent(event);
        // On release the drawer settles first, then the content gets the up, turned into a cancel
        // when the finger moved more than touchSlop from the down so a drag does not click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            settle(event.getY());
            if (pressedOnContent) {
                // cancel clicks
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                dispatchEventTo(event, contentView);
            }
        }




        return result;
    }

    /**
     * Sets the callback notified when the overlay alpha changes.
     */
    public void setAlphaCallBack(AlphaCallback callback) {
        this.alphaCallback = callback;
    }

    /** Sets a custom title bar view. */
    public void setCustomTitleView(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    /**
     * Placeholder for load more status updates.
     */
    public void setLoadMoreStatus(int status) {
        // noop, this view doesn't handle load more events
    }

    /**
     * Sets a callback to be notified when pull to refresh triggers an update.
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Sets the fraction of this view's height given to the header; only values between 0.1 and 0.9 are taken. */
    public void setOverlayRate(float overlayRate) {
        // Both bounds are exclusive, so 0.1 and 0.9 are ignored; the rate applies only when the
        // header is measured without a kept height.
        if (overlayRate > 0.1 && overlayRate < 0.9) {
            this.overlayRate = overlayRate;
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // A change animates without notifying onRefreshStart; asking for the current state while
        // idle calls onRefresh directly.
        if (this.refreshing != refreshing) {
            setRefreshingAnimated(refreshing, false);
        } else if (!animating && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setScrollView(int id) {
        // onMeasure uses this id only while no ScrollTarget is set.
        this.scrollViewId = id;
    }

    public void setScrollView(ScrollTarget scrollTarget) {
        this.scrollView = scrollTarget;
    }

    public void setSelection(int position) {
        // 0 collapses the drawer and any other value opens it fully.
        if (position == 0) animateTo(0);
        else animateTo(contentHeight);
    }

    /**
     * Set an integer as a resource id to find a specific view -inside- the
     * header view.
     * @param id - view id to set
     */
    public void setTitleView(int id) {
        // Resolved in onMeasure, which adds the found view's height and margins to reservedHeight
        // and keeps it for hit tests.
        titleViewId = id;
    }

    /**
     * Holds start values and deltas for the drawer offset and the indicator offset; hasDelta lets
     * callers skip animations that would move nothing.
     */
    class OffsetAnimator {
        int startOffset;
        int offsetDelta;
        int indicatorStart;
        int indicatorDelta;

        public OffsetAnimator(int startOffset, int endOffset, int indicatorStart,
                              int endIndicatorDelta) {
            this.startOffset = startOffset;
            offsetDelta = endOffset - startOffset;
            this.indicatorStart = indicatorStart;
            indicatorDelta = endIndicatorDelta - indicatorStart;

        }

        /**
         * @param percentDone - animation progress, from 0 to 1
         */
        public void applyProgress(float percentDone) {

            if (offsetDelta != 0) {

                // Linear in the animator's value, which the decelerate interpolator has already
                // shaped; e.g. start 300, end 0 and 0.5 give 150, truncated toward zero.
                int toSet = (int) (startOffset + offsetDelta * percentDone);
                offset = toSet;
                updateLayout();

            }

            // A zero delta leaves the indicator untouched, as animateTo sets up.
            if (indicatorDelta != 0) {
                int indicatorUpdate = (int) (indicatorStart + indicatorDelta * percentDone);
                indicator.setOffset(indicatorUpdate);


            }
            postInvalidate();


        }

        public boolean hasDelta() {
            return indicatorDelta != 0 || offsetDelta != 0;
        }
    }
}
