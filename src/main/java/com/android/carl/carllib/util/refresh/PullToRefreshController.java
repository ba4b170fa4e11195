/*
 * Drives pull-to-refresh at the top and a pull-up reveal at the bottom, using a host ViewGroup's
 * touch events, layout pass and drawing. A DOWN goes through onInterceptTouch, and then
 * onTouchEvent hands MOVE events to checkDragStart until a direction is claimed. After that,
 * onTouchMove changes the shared offset field: a top pull makes it negative through a spring
 * curve, and a bottom pull makes it positive, clamped to maxOffset. On release, onTouchRelease
 * starts a SettleAnimator whose OffsetAnimation eases offset to 0, to -progressRange or to the
 * bottom holding position. The end callbacks then update refreshing, loadingMore, the drawable and
 * the listener. layoutChildren sizes every threshold, and drawOverscroll must be paired with
 * restoreCanvas.
 */
package com.android.carl.carllib.util.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.carl.carllib.view.BaseProgressDrawable;

/**
 * Serves as the drawable's callback, so each progress frame it invalidates redraws the parent.
 */
public class PullToRefreshController implements Drawable.Callback {

    ViewGroup parent;

    View target;

    /**
     * Maps springOffset (finger travel) to the top offset; it is only sized once layoutChildren
     * has run.
     */
    SpringCalculator springCalculator;

    /**
     * Set by an idle ACTION_DOWN and consumed by the first bottom move, which then calls
     * resetPullState once for that gesture.
     */
    private boolean pendingStart;

    boolean nestedScrolling;

    /**
     * True from DOWN until release; while it is set, setRefreshingNotify only stores its arguments
     * in pendingRefreshing and pendingNotify and sets hasPendingState, and onTouchRelease replays
     * them.
     */
    private boolean touchInProgress;

    private boolean pendingNotify;

    private boolean pendingRefreshing;

    /**
     * May be null; then resetPullState does nothing and canSettleBottom is false, so every bottom
     * release resets.
     */
    ViewOffsetHelper offsetHelper;

    boolean enabledTop;

    boolean enabledBottom;

    /**
     * True while the bottom view is held open; it blocks the per-gesture reset in
     * onInterceptTouch.
     */
    boolean loadingMore;

    private boolean hasPendingState;

    /**
     * Shared displacement in pixels: negative while the top is pulled, positive while the bottom
     * view shows, 0 at rest. Drags and OffsetAnimation both write it.
     */
    int offset;

    /**
     * Upper clamp for bottom drags, set in layoutChildren to twice the target's measured height.
     */
    int maxOffset;

    /**
     * While true, onTouchEvent returns true without acting; set when a reset settle begins and
     * cleared by onTouchDown.
     */
    private boolean ignoreTouch;

    Refreshable refreshable;

    int touchSlop;

    private Refreshable.OnRefreshListener refreshListener;

    float initialTouchY;

    float lastTouchY;

    /**
     * Finger travel on the spring curve's input side; it grows as the finger moves down, is
     * floored at 0 and is rebuilt from offset on each DOWN.
     */
    float springOffset;

    /**
     * The settle started last; a new DOWN or animateReset cancels it.
     */
    SettleAnimator currentAnimator;

    SettleAnimator snapRefreshAnimator;

    SettleAnimator snapBackAnimator;

    SettleAnimator resetAnimator;

    /**
     * Prevents overlapping settles and freezes drags in onTouchMove; the end and cancel callbacks
     * of each animator clear it.
     */
    boolean animating;

    Handler handler;

    int pullHeight;

    /**
     * Top pull depth, as positive pixels, past which a release starts a refresh, and also the
     * depth at which the refresh holds.
     */
    int progressRange;

    int refreshTriggerOffset;

    private Interpolator decelerateInterpolator;

    OffsetAnimation offsetAnimation;

    int animationDuration = 300;

    SettleAnimator bottomAnimator;

    boolean topPull;

    boolean consumedTouch;

    /**
     * Decides whether startRefreshing posts onRefreshStart.
     */
    boolean notifyOnSettle;

    boolean refreshing;

    /**
     * Scales -offset into the drawable's pull offset, and is also the spring's end ratio.
     */
    final float dragRatio = .75f;

    final float progressRatio = .35f;

    private BaseProgressDrawable refreshDrawable;

    final int directionTop = 1;

    final int directionBottom = 1 << 1;

    float triggerRatio = .43f;

    float bottomRatio = 2;

    private int settleDuration = 1000;

    /**
     * -1 means drawOverscroll left no save for restoreCanvas to pop.
     */
    int savedCanvasState = 0;

    /**
     * 0 until checkDragStart picks directionTop or directionBottom for the gesture.
     */
    int scrollDirection;

    int[] nestedScrollConsumed = new int[2];

    int[] nestedScrollOffset = new int[2];

    /**
     * The Handler binds to the Looper of the thread running this constructor. Both directions
     * start enabled, and the spring's ratios are fixed here while its size waits for
     * layoutChildren.
     */
    public PullToRefreshController(ViewGroup parent, Refreshable refreshable) {
        this.parent = parent;
        enabledTop = true;
        enabledBottom = true;
        handler = new Handler();
        this.refreshable = refreshable;
        springCalculator = new SpringCalculator();
        springCalculator.setRatios(0.4f, dragRatio);
        decelerateInterpolator = new DecelerateInterpolator(2);
        initAnimators();
        touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
    }

    /**
     * dy is the last Y minus the new Y, so a 10px downward finger move gives dy = -10 and adds 10
     * to springOffset. Offset is the negated curve value; with a 1000px parent, a springOffset of
     * 400 gives an offset of -322. The parent is then redrawn with the drawable updated.
     */
    private void moveOffset(float dy) {

        this.springOffset -= dy;

        int newOffset;
        // Pushing back past the start floors the travel at zero instead of feeding a negative
        // value to the curve.
        if (this.springOffset < 0) {
            this.springOffset = 0;

            newOffset = 0;
        } else {
            newOffset = -springCalculator.offsetAt(this.springOffset);
        }

        int deltaOffset = newOffset - offset;
        offset = newOffset;
        updateProgress(deltaOffset);
        this.parent.invalidate();
    }

    /**
     * Eases offset to 0 with the given animator, whose end callback decides what follows; the call
     * is ignored while another settle runs. When offset is already 0 nothing animates, so
     * refreshing and loadingMore are cleared and the drawable is stopped here directly.
     */
    private void settleToTop(SettleAnimator animator) {
        if (!animating) {
            offsetAnimation = new OffsetAnimation(offset, 0);
            if (offsetAnimation.hasDelta()) {
                animating = true;
                animator.startAnimation(offsetAnimation, animationDuration);
                currentAnimator = animator;
                postInvalidateView();
            } else {
                refreshing = false;
                loadingMore = false;
                refreshDrawable.stop();
            }
        }
    }

    /**
     * A positive dy (finger moving up) raises offset, and the result is clamped to 0..maxOffset;
     * for example offset 180 plus dy 50 with maxOffset 200 gives 200.
     */
    private void moveBottomOffset(float dy) {
        if (pendingStart) {
            pendingStart = false;
            resetPullState();
        }
        float deltaOffset = offset + dy;

        if (deltaOffset < 0) {
            float partDelta = 0 - offset;
            offset = 0;
        } else if (deltaOffset > maxOffset) {
            float partDelta = maxOffset - offset;
            offset = maxOffset;
        } else {
            offset = (int) deltaOffset;
        }
        this.parent.invalidate();
    }

    /**
     * Works from offset, not from the delta argument. With offset -200, rawOffset is 150, and a
     * progressRange of 150 gives a percent of 1. Bottom offsets make the ratio negative and return
     * early. The percent only changes below refreshTriggerOffset.
     */
    private void updateProgress(float delta) {
        float rawOffset = -offset * dragRatio;
        float pullRatio = rawOffset / progressRange;
        if (pullRatio < 0) {
            return;
        }
        float ratio = Math.min(1f, Math.abs(pullRatio));
        if (rawOffset < refreshTriggerOffset) {
            refreshDrawable.setPercent(ratio);
        }
        refreshDrawable.setPullOffset((int) rawOffset);
    }

    /**
     * Each animator is built once and reused; every end and cancel callback clears animating so
     * the next settle or drag can run.
     */
    private void initAnimators() {
        snapRefreshAnimator = new SettleAnimator(new DecelerateInterpolator(1.2f)) {
            @Override
            public void onAnimationEnd2() {
                if (refreshing) {
                    startRefreshing();
                } else {
                    refreshDrawable.stop();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel2() {
                animating = false;
            }
        };

        snapBackAnimator = new SettleAnimator(decelerateInterpolator) {
            @Override
            public void onAnimationEnd2() {
                animating = false;
            }

            @Override
            public void onAnimationCancel2() {
                animating = false;
            }
        };
        bottomAnimator = new SettleAnimator(new DecelerateInterpolator()) {
            @Override
            public void onAnimationEnd2() {
                animating = false;
            }

            @Override
            public void onAnimationCancel2() {
                animating = false;
            }
        };

        resetAnimator = new SettleAnimator(decelerateInterpolator) {
            @Override
            public void onAnimationEnd2() {
                // Puts the helper value back to 0 for the target once the bottom view has closed;
                // cancel does the same but leaves loadingMore alone.
                animating = false;
                loadingMore = false;
                if (offsetHelper != null && target != null) {
                    offsetHelper.setOffset(target, 0);
                }
            }

            @Override
            public void onAnimationCancel2() {
                animating = false;
                if (offsetHelper != null && target != null) {
                    offsetHelper.setOffset(target, 0);
                }
            }
        };
    }

    /**
     * Only acts while the drawable is idle, so repeated calls notify once. onRefreshStart is
     * posted, so it runs after the current call returns.
     */
    private void startRefreshing() {
        if (!refreshDrawable.isRunning()) {
            refreshDrawable.start();
            invalidateView();
            if (notifyOnSettle && refreshListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListener.onRefreshStart(refreshable);
                    }
                });
            }
        }
    }

    /**
     * Picks a direction once the finger has moved more than touchSlop from the DOWN point; with a
     * slop of 8, a 5px move picks nothing. A downward move claims the top when it is enabled; any
     * other move claims the bottom if that is enabled. The touch is consumed only when the parent
     * cannot scroll further that way or an offset in that direction already shows.
     */
    private void checkDragStart(MotionEvent event) {
        float y = event.getY();
        float yDiff = y - initialTouchY;

        if (Math.abs(yDiff) > touchSlop) {
            boolean positive = yDiff > 0;

            if (positive && enabledTop) {
                consumedTouch = !parent.canScrollVertically(-1);
                consumedTouch |= offset < 0;
                topPull = true;
                scrollDirection = directionTop;
            } else if (enabledBottom) {
                consumedTouch = !parent.canScrollVertically(1);
                consumedTouch |= offset > 0;
                topPull = false;
                scrollDirection = directionBottom;
            }
        }

        // Starts once, on the move that first consumes, so later moves can offer their deltas to a
        // nested scrolling parent first.
        if (consumedTouch && ViewCompat.hasNestedScrollingParent(parent)) {
            nestedScrolling = true;
            ViewCompat.startNestedScroll(parent, ViewCompat.SCROLL_AXIS_VERTICAL);
        }

        lastTouchY = y;
    }

    /**
     * Eases offset to -progressRange, for example from -200 to -150. If offset is already there, a
     * refreshing state starts the drawable directly, while a non-refreshing one settles back to 0.
     */
    private void animateToRefresh() {
        if (!animating) {
            offsetAnimation = new OffsetAnimation(offset, -progressRange);
            if (offsetAnimation.hasDelta()) {
                animating = true;
                // Set before the animation so the end handler starts the drawable; a pull that
                // was not yet refreshing always notifies.
                if (!refreshing) {
                    notifyOnSettle = true;
                }
                refreshing = true;
                snapRefreshAnimator.startAnimation(offsetAnimation, animationDuration);
                currentAnimator = snapRefreshAnimator;
                postInvalidateView();
            } else if (refreshing) {
                startRefreshing();
            } else {
                settleToTop(snapRefreshAnimator);
            }
        }
    }

    /**
     * If the helper holds 0, 2, 3 or -1, it stores 1, posts onRefreshEnd and returns true; any
     * other value, or no helper, returns false.
     */
    private boolean resetPullState() {
        if (offsetHelper != null) {

            switch (offsetHelper.getOffset()) {
                case 0:
                case 2:
                case 3:
                case -1:
                    offsetHelper.setOffset(target, 1);
                    if (refreshListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshListener.onRefreshEnd(refreshable);
                            }
                        });
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * A setRefreshing request deferred during the touch takes precedence over the gesture. A top
     * pull refreshes when released at least progressRange deep: with 150, -120 settles back and
     * -200 snaps to -150. A bottom pull holds only past the target's height when canSettleBottom
     * allows; with a 100px target, release at 150 holds and release at 80 resets.
     */
    private void onTouchRelease() {
        touchInProgress = false;
        if (hasPendingState) {
            setRefreshingNotify(pendingRefreshing, pendingNotify);
            hasPendingState = false;
        } else if (scrollDirection == directionTop) {
            if (enabledTop) {
                float absOffset = -offset;
                if (absOffset < progressRange) {
                    settleToTop(snapRefreshAnimator);
                } else {
                    animateToRefresh();
                }
            }
        } else if (enabledBottom && target != null) {
            float absOffset = offset;
            if (absOffset > target.getHeight() && canSettleBottom()) {
                animateToBottom();
            } else {
                animateReset();
            }
        }
    }

    private boolean canSettleBottom() {
        return offsetHelper != null && offsetHelper.getOffset() != 4;
    }

    /**
     * The target, maxOffset minus the target's height, leaves the target fully showing (100 for a
     * 100px target). If offset is already there, a refreshing state restarts the drawable and
     * calls onRefreshEnd synchronously when notifyOnSettle is set; otherwise the view settles to 0
     * through resetAnimator.
     */
    private void animateToBottom() {
        if (!animating && target != null) {
            offsetAnimation = new OffsetAnimation(offset, maxOffset - target.getHeight());
            if (offsetAnimation.hasDelta()) {
                animating = true;
                loadingMore = true;
                notifyOnSettle = true;
                bottomAnimator.startAnimation(offsetAnimation, animationDuration);
                currentAnimator = bottomAnimator;
                postInvalidateView();
            } else {
                loadingMore = false;
                if (refreshing) {
                    refreshDrawable.start();
                    invalidateView();
                    if (notifyOnSettle && refreshListener != null) {
                        refreshListener.onRefreshEnd(refreshable);
                    }
                } else {
                    settleToTop(resetAnimator);
                }
            }
        }
    }

    /**
     * Cancelling first makes the cancel callback clear animating, so settleToTop is not skipped;
     * the rest of the gesture is ignored.
     */
    private void animateReset() {
        ignoreTouch = true;
        if (currentAnimator != null) {
            currentAnimator.cancelAnimation();
        }
        settleToTop(resetAnimator);
    }

    public void invalidateView() {
        parent.invalidate();
    }

    /**
     * Puts the drawable just above y = 0 and lays out the target flush with the parent's bottom
     * padding. From the parent height it derives every threshold: with 1000px,
     * refreshTriggerOffset is 430, pullHeight 322 and progressRange 150. The spring is then sized
     * so drags of 400 and 1000px give offsets of 322 and 430.
     */
    public void layoutChildren(int left, int top, int right, int bottom) {
        if (refreshDrawable != null) {
            refreshDrawable.setBounds(left, -refreshDrawable.getRefreshHeight(), right, 0);
        }

        if (target != null && parent != null) {
            final View child = target;

            final int childLeft = left;
            final int childRight = right;
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            final int parentTop = parent.getMeasuredHeight() - parent.getPaddingBottom();

            child.layout(childLeft, parentTop - childHeight, childRight, parentTop);

            maxOffset = (int) (bottomRatio * target.getMeasuredHeight());
        }

        final int height = parent.getMeasuredHeight();
        refreshTriggerOffset = (int) (triggerRatio * height);
        pullHeight = (int) (refreshTriggerOffset * dragRatio);
        progressRange = (int) (refreshTriggerOffset * progressRatio);
        springCalculator.setSpring(refreshTriggerOffset, height);
    }

    /**
     * The top branch draws the drawable, then shifts later drawing down by -offset. The bottom
     * branch draws the target at parent height minus offset, so its top offset pixels rise into
     * view, then shifts later drawing up by offset. Either way a save stays open for restoreCanvas
     * to pop; otherwise savedCanvasState stays -1.
     */
    public void drawOverscroll(Canvas canvas) {

        savedCanvasState = -1;

        if ( parent == null || refreshDrawable == null ||
                refreshDrawable.getBounds().width() <= 0 ) {
            return;
        }

        if (scrollDirection == directionTop && offset < 0) {
            refreshDrawable.draw(canvas);
            savedCanvasState = canvas.save();
            canvas.translate(0, -offset);
        } else if (target != null && scrollDirection == directionBottom && offset > 0) {
            int restoreCount = canvas.save();
            canvas.translate(0, parent.getHeight() - offset);
            target.draw(canvas);
            canvas.restoreToCount(restoreCount);

            savedCanvasState = canvas.save();
            canvas.translate(0, -offset);
        }

    }

    public void setRefreshListener(Refreshable.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Call this before any touch or setRefreshing, because many paths use the drawable without a
     * null check.
     */
    public void setRefreshDrawable(BaseProgressDrawable refreshDrawable) {
        this.refreshDrawable = refreshDrawable;
        this.refreshDrawable.setPullOffset(0);
        this.refreshDrawable.setCallback(this);
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            setRefreshingNotify(refreshing, false);
        }
    }

    /**
     * Does nothing when the state is unchanged, and during a touch the request is stored for
     * onTouchRelease. Turning refresh on forces the top direction, fills the progress and snaps to
     * the refresh position. Turning it off blocks the rest of the gesture and settles to 0 through
     * snapRefreshAnimator.
     */
    public void setRefreshingNotify(boolean refreshing, boolean notifyOnSettle) {
        if (this.refreshing != refreshing) {
            if (touchInProgress) {
                hasPendingState = true;
                pendingRefreshing = refreshing;
                pendingNotify = notifyOnSettle;
            } else {
                this.notifyOnSettle = notifyOnSettle;
                if (!refreshing && currentAnimator != null) {
                    // A running settle ends first, so the settle below is not skipped.
                    currentAnimator.cancelAnimation();
                }
                this.refreshing = refreshing;
                if (this.refreshing) {
                    scrollDirection = directionTop;
                    refreshDrawable.setPercent(1f);
                    animateToRefresh();
                } else {
                    ignoreTouch = true;
                    settleToTop(snapRefreshAnimator);
                }
            }
        }
    }

    /**
     * Reports whether the controller owns the gesture; while ignoreTouch is set it swallows events
     * by returning true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        if (!ignoreTouch) {
            if (consumedTouch) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // already handled by onInterceptTouch
                        break;

                    case MotionEvent.ACTION_MOVE:
                        onTouchMove(event);
                        break;

                    case MotionEvent.ACTION_UP:
                        // If the release started a settle, animating turns the following move into
                        // a no-op.
                        onTouchRelease();
                        onTouchMove(event);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        onTouchRelease();
                        break;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE &&
                    !consumedTouch) {
                checkDragStart(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchInProgress = false;
            }
            handled = consumedTouch;
        }
        return handled;
    }

    public void postInvalidateView() {
        parent.postInvalidate();
    }

    public void restoreCanvas(Canvas canvas) {
        if (savedCanvasState >= 0) {
            canvas.restoreToCount(savedCanvasState);
        }
    }

    /**
     * On DOWN, it records the start Y and resets the touch state through onTouchDown. Direction
     * and consumption are cleared only when nothing is animating, loading or refreshing, so a
     * touch during a refresh keeps the previous choice, which is returned.
     */
    public boolean onInterceptTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialTouchY = event.getY();
            lastTouchY = initialTouchY;
            onTouchDown(event);
            if (!animating && !loadingMore && !refreshing) {
                scrollDirection = 0;
                consumedTouch = false;
                pendingStart = true;
            }
        }
        return consumedTouch;
    }

    public boolean isPullingDown() {
        return scrollDirection == directionTop && offset < 0;
    }

    /**
     * Cancelling freezes offset where it is, and inverting the spring turns that offset back into
     * finger travel so a new drag continues from it; in the 1000px example, offset -322 gives a
     * springOffset of about 400.
     */
    public boolean onTouchDown(MotionEvent event) {
        if (currentAnimator != null) {
            currentAnimator.cancelAnimation();
            currentAnimator = null;
        }
        ignoreTouch = false;
        springOffset = springCalculator.inverseOffset(-offset);
        touchInProgress = true;
        hasPendingState = false;
        nestedScrolling = false;
        return true;
    }

    public void onTouchMove(MotionEvent event) {
        float y = event.getY();

        // While a settle runs, no offset changes, but lastTouchY still follows the finger.
        if (parent != null && !animating) {
            float dy = lastTouchY - y;

            // When a nested scrolling parent consumed part of the move and shifted the view, that
            // part is removed from dy and both Y values are moved into the new frame.
            if (nestedScrolling &&
                    ViewCompat.dispatchNestedPreScroll(parent, 0, (int) dy, nestedScrollConsumed, nestedScrollOffset)
                    && nestedScrollOffset[1] != 0) {
                dy -= nestedScrollConsumed[1];
                initialTouchY -= nestedScrollOffset[1];
                y -= nestedScrollOffset[1];
            }

            // Moves under one pixel are dropped rather than accumulated, since lastTouchY still
            // advances; a 0.6px move truncates to 0.
            if ((int) dy == 0) {
                lastTouchY = y;
                return;
            }

            if (scrollDirection == directionTop) {
                if (enabledTop) {
                    moveOffset(dy);
                }
            } else if (scrollDirection == directionBottom) {
                if (enabledBottom) {
                    moveBottomOffset(dy);
                }
            }
        }
        lastTouchY = y;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        parent.invalidate();
        parent.invalidateDrawable(who);
    }

    /**
     * Requests are ignored, so the drawable's progress is redrawn only through invalidateDrawable.
     */
    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {

    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {

    }

    /**
     * Wraps one reusable ValueAnimator running from 0 to 1 and applies each fraction to the
     * current OffsetAnimation. Android's cancel invokes onAnimationCancel and then onAnimationEnd,
     * so a cancelled settle runs both subclass callbacks.
     */
    static abstract class SettleAnimator {
        ValueAnimator animator = null;

        OffsetAnimation offsetAnimation;

        public SettleAnimator(Interpolator interpolator) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (offsetAnimation != null) {
                        float fraction = (float) animation.getAnimatedValue();
                        offsetAnimation.applyFraction(fraction);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationEnd2();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationCancel2();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        /**
         * Restarts the shared animator from 0, replacing any previous OffsetAnimation.
         */
        public void startAnimation(OffsetAnimation offsetAnimation, int duration) {
            this.offsetAnimation = offsetAnimation;
            animator.setDuration(duration);
            if (animator != null && this.offsetAnimation != null) {
                animator.start();
            }
        }

        public void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
            }
        }

        public abstract void onAnimationEnd2();

        public abstract void onAnimationCancel2();
    }

    class OffsetAnimation {

        int startOffset;

        int offsetDelta;

        public OffsetAnimation(int offset,
                               int targetOffset) {
            startOffset = offset;
            this.offsetDelta = targetOffset - offset;
        }

        /**
         * Interpolates linearly on the already-eased fraction; a start of -200, a target of -150
         * and a fraction of 0.5 give -175. During a top pull, the drawable's percent and pull
         * offset follow, as in updateProgress.
         */
        public void applyFraction(float fraction) {
            if (offsetDelta != 0) {
                int offset = (int) (startOffset + offsetDelta * fraction);
                PullToRefreshController.this.offset = offset;
            }
            if (isPullingDown()) {
                float rawOffset = -PullToRefreshController.this.offset * dragRatio;
                float pullRatio = rawOffset / progressRange;
                if (pullRatio > 0) {
                    float ratio = Math.min(1f, Math.abs(pullRatio));
                    refreshDrawable.setPercent(ratio);
                }
                refreshDrawable.setPullOffset((int) rawOffset);
            }
            postInvalidateView();
        }

        public boolean hasDelta() {
            return offsetDelta != 0;
        }

    }

    /** Maps drag distance to offset along a quadratic curve, and back. */
    static class SpringCalculator {

        float startRatio;

        float endRatio;

        int size;

        int height;

        float quadraticCoeff;

        float linearCoeff;

        /**
         * Solves a·x² + b·x = y for the root on the curve's rising side; 0 gives 0, and 322 gives
         * about 400 in the 1000px example. A y above the curve's maximum (about 446 there) has no
         * real root and gives NaN.
         */
        public float inverseOffset(int y) {
            double quadraticTerm = Math.sqrt(linearCoeff * linearCoeff + 4 * quadraticCoeff * y);
            return (float) ((quadraticTerm - linearCoeff) / (2 * quadraticCoeff));
        }

        /**
         * The quadratic coefficient is negative here, so the curve flattens and peaks near 843 in
         * the 1000px example; the result is truncated toward zero.
         */
        public int offsetAt(float position) {
            return (int) (quadraticCoeff * position * position + linearCoeff * position);
        }

        public void setRatios(float startRatio, float endRatio) {
            this.startRatio = startRatio;
            this.endRatio = endRatio;
        }

        /**
         * Fits the curve through (startRatio·height, endRatio·size) and (height, size), starting
         * from zero. With size 430 and height 1000, a is about -0.000627 and b about 1.057.
         * setRatios must come first, and a height of 0 makes both coefficients non-finite.
         */
        public void setSpring(int size, int height) {
            this.size = size;
            this.height = height;
            quadraticCoeff =
                    (startRatio - endRatio) * size / ((1 - startRatio) * startRatio * height * height);
            linearCoeff =
                    (startRatio * startRatio - endRatio) * size / (startRatio * height * (startRatio - 1));
        }
    }

}
