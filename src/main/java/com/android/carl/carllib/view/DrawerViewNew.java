/*
 * Implements a vertical drawer with three children: a header, a content panel below it, and an
 * overlay or title bar on top. Dragging the content up slides it over the header until it meets
 * the title bar; pulling it down past its rest position drives a pull-to-refresh indicator.
 * Touches enter through dispatchTouchEvent, which decides whether the container takes the gesture,
 * and taken gestures pass through onTouchEvent into the GestureDetector callbacks onDown, onScroll
 * and onFling, which move the children via moveContent and finish with settle. All child positions
 * come from the shared offset field applied to rest rectangles computed in onLayout, so measure
 * and layout must run before any drag. Animated moves build an OffsetAnimation and run it on
 * openAnimator (refresh and return to top) or closeAnimator (open and close), while the animating
 * flag makes gestures and new animations wait for the running one.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.NestedScrollingParent;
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

public class DrawerViewNew extends ViewGroup implements GestureDetector.OnGestureListener, Refreshable, NestedScrollingParent {
    /**
     * Duration in milliseconds shared by both animators.
     */
    final int durationMs = 300;
    final float ratio = 0.5f;
    /**
     * Returns the content to the top only when it is still pulled down (negative offset);
     * animateToTop itself does nothing while another animation runs.
     */
    Runnable autoCloseRunnable = new Runnable() {
        public void run() {
            if (offset < 0) {
                animateToTop();
            }
        }
    };
    int touchSlop = 5;
    boolean animating;
    Rect contentRect;
    ValueAnimator closeAnimator;
    /**
     * Set once a drag reaches the pull-down limit; while set, moveContent pins the content at
     * -maxOverscroll until onDown or settle clears it.
     */
    boolean atLimit;
    int savedOffset;
    Drawable overlayBackground;
    View contentView;
    /**
     * Halved pull distance, in pixels, that a release must exceed to start a refresh; 64dp, so
     * 128px at a density of 2.
     */
    int dragThreshold;
    /**
     * Y of the touch when the drag first crossed below the rest position, or -1 while no pull-down
     * has started in this gesture; distances for the indicator and the release test are measured
     * from here.
     */
    float dragStartY;
    int scrollViewId;
    boolean touchDown;
    Paint paint;
    /**
     * How far the content can slide up, from rest to just under the title bar; computed in
     * onLayout and used as the upper bound for offset.
     */
    int openOffset;
    View headerView;
    float downY;
    View customTitleView;
    /**
     * The plan currently applied by whichever animator is running; both update listeners read it.
     */
    OffsetAnimation animation;
    boolean disableOverscroll;
    /**
     * When true the container owns the current gesture: onInterceptTouchEvent takes it from
     * children and dispatchTouchEvent routes it to onTouchEvent.
     */
    boolean intercepting;
    View overlayView;
    GestureDetector gestureDetector;
    View titleView;
    /**
     * Share of the container height given to a freshly measured header; 0.7 of 1920 gives 1344.
     */
    float overlayRate = 0.7f;
    boolean needsRelayout;
    /**
     * True when the gesture began on the content and was taken at ACTION_DOWN, so the content must
     * later get a closing up or cancel event.
     */
    boolean dragging;
    /**
     * The view under the first touch (the scroll view for content touches, or the title view);
     * used to take over the gesture once it can no longer scroll.
     */
    View touchedView;
    AlphaListener alphaListener;
    boolean childTouched;
    boolean refreshing;
    Rect headerRect;
    Rect overlayRect;
    /**
     * Height of the title bar (custom title or overlay, plus an optional title inside the header,
     * margins included); content is measured to the remaining height and stops under it when open.
     */
    int topBarHeight;
    float lastY;
    private Interpolator interpolator;
    /**
     * Whether onRefreshStart is called once the refresh position is reached; false for refreshes
     * started through setRefreshing.
     */
    boolean notifyOnRefresh;
    /**
     * Current slide of content and header in pixels: positive is up toward the title bar (0 to
     * openOffset), negative is pulled down for refresh (down to -maxOverscroll).
     */
    int offset;
    ScrollChecker scrollView;
    /**
     * Deepest allowed pull-down, 2.5 times refreshOffset, so 320px when refreshOffset is 128px.
     */
    int maxOverscroll;
    ValueAnimator openAnimator;
    /**
     * Pull-down distance the indicator rests at during a refresh; equal to dragThreshold.
     */
    private int refreshOffset;
    private CircularProgressDrawable refreshIndicator;
    private OnRefreshListener refreshListener;
    int titleViewId;

    public DrawerViewNew(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initialize(context);
    }

    /**
     * Converts density-independent pixels to pixels; unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 64
     * at density 2 yields 128.
     */
    private int dpToPx(int i) {
        return (int) TypedValue.applyDimension(1, i, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Decides where a released drag comes to rest. A pull-down goes to handleRelease; otherwise
     * the content snaps to the nearer end, the midpoint being openOffset halved: with openOffset
     * 480, an offset of 239 closes and 240 opens. Nothing happens while animating or refreshing,
     * and clearing atLimit lets the next drag move again.
     */
    private void settle(float pos) {
        atLimit = false;
        if (!animating && !refreshing) {
            int thres = openOffset >> 1;
            if (offset < 0) {
                handleRelease(pos);
            } else if (offset < thres) {
                animateTo(0);
            } else {
                animateTo(openOffset);
            }
        }
    }

    /**
     * Applies one scroll step, where offset is the GestureDetector distance (positive when the
     * finger moves up) and pos is the drag distance since dragStartY. The step is first clamped:
     * to -maxOverscroll at the bottom, to openOffset at the top, and to exactly 0 the first time
     * it crosses below rest. Content and header then shift by the clamped step; during a pull-down
     * the overlay moves with them, otherwise the overlay is pinned at y 0 and the background alpha
     * follows the offset.
     */
    private void moveContent(int offset, float pos) {
        boolean overlay = true;
        int newoffset = this.offset + offset;
        if (newoffset >= -maxOverscroll && !atLimit) {
            if (!disableOverscroll && newoffset < 0) {
                // First crossing below rest: this step stops exactly at 0 and records where the
                // pull-down begins, so later steps move below rest.
                if (dragStartY == -1f) {
                    offset = 0 - this.offset;
                    dragStartY = lastY;
                } else {
                    updateOverscroll(pos);
                }
            } else if (newoffset > openOffset) {
                offset = openOffset - this.offset;
                if (overlayView.getTop() != 0) {
                    overlayView.layout(overlayView.getLeft(), 0, overlayView.getRight(), overlayView.getHeight());
                }
                overlay = false;
            } else {
                if (overlayView.getTop() != 0) {
                    overlayView.layout(overlayView.getLeft(), 0, overlayView.getRight(), overlayView.getHeight());
                }
                overlay = false;
            }
        } else {
            atLimit = true;
            offset = -maxOverscroll - this.offset;
        }
        if (offset != 0) {
            this.offset += offset;
            contentView.layout(contentView.getLeft(), contentView.getTop() - offset, contentView.getRight(), contentView.getBottom() - offset);
            headerView.layout(headerView.getLeft(), headerView.getTop() - offset, headerView.getRight(), headerView.getBottom() - offset);
            if (overlay && dragStartY != -1f) {
                overlayView.layout(overlayView.getLeft(), overlayView.getTop() - offset, overlayView.getRight(), overlayView.getBottom() - offset);
            } else {
                // Fades the title background in as the content rises: offset 120 of openOffset 480
                // gives alpha 63.
                int alpha = 255 * this.offset / openOffset;
                if (alphaListener != null) {
                    alphaListener.onAlphaChanged(alpha);
                }
                if (overlayBackground != null) {
                    overlayBackground.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Sets the pixel thresholds, gesture detector and refresh indicator, then builds the two
     * animators; setWillNotDraw(true) skips onDraw, and the indicator is painted in dispatchDraw
     * instead.
     */
    private void initialize(Context context) {
        dragThreshold = dpToPx(64);
        refreshOffset = dragThreshold;
        maxOverscroll = (int) (2.5f * (float) refreshOffset);
        if (disableOverscroll) {
            maxOverscroll = 0;
        }
        gestureDetector = new GestureDetector(context, this);
        // With long press disabled, a finger held still keeps producing scroll callbacks once it
        // moves again.
        gestureDetector.setIsLongpressEnabled(false);
        interpolator = new DecelerateInterpolator(2.0f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint = new Paint();
        paint.setColor(-1);
        overlayRect = new Rect();
        headerRect = new Rect();
        contentRect = new Rect();
        refreshIndicator = new CircularProgressDrawable(context, this);
        int color[] = context.getResources().getIntArray(R.array.google_colors);
        refreshIndicator.setColorSchemeColors(color);
        setWillNotDraw(true);
        openAnimator = ValueAnimator.ofFloat(0f, 1f);
        openAnimator.setDuration(durationMs);
        openAnimator.setInterpolator(interpolator);
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator valueanimator) {
                if (animation != null) {
                    float fraction = ((Float) valueanimator.getAnimatedValue()).floatValue();
                    animation.update(fraction);
                }
            }
        });
        openAnimator.addListener(new Animator.AnimatorListener() {

            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            // Reaching the refresh position starts the spinner and, 200ms later, reports the
            // start; reaching the top instead stops the spinner and calls onRefresh.
            public void onAnimationEnd(Animator animator) {
                if (refreshing) {
                    refreshIndicator.startAnimating();
                    invalidate();
                    postDelayed(new Runnable() {

                        public void run() {
                            if (notifyOnRefresh && refreshListener != null) {
                                refreshListener.onRefreshStart(DrawerViewNew.this);
                            }
                        }
                    }, 200);
                } else {
                    refreshIndicator.stop();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();

                    }
                    // Runs after animating is cleared: a drawer left pulled down, because refreshing
                    // ended while it opened, goes back to the top.
                    post(autoCloseRunnable);
                }
                animating = false;
            }

            public void onAnimationRepeat(Animator animator) {

            }

            public void onAnimationStart(Animator animator) {
            }
        });
        // closeAnimator only moves between 0 and openOffset, so its end clears animating without
        // touching refresh state.
        closeAnimator = ValueAnimator.ofFloat(0f, 1f);
        closeAnimator.setDuration(durationMs);
        closeAnimator.setInterpolator(interpolator);
        closeAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {

            }
        });
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator valueanimator) {
                if (animation != null) {
                    float fraction = ((Float) valueanimator.getAnimatedValue()).floatValue();
                    animation.update(fraction);
                }
            }
        });
    }

    /**
     * Fills ai with the view's left, top, right and bottom in this container's coordinates by
     * adding the left and top of every ancestor in between; a view outside this container keeps
     * coordinates relative to its own parent. Ancestor scroll positions are not subtracted.
     */
    private void getRelativeBounds(View view, int[] ai) {
        ViewParent viewparent = null;
        int offsetx = 0;
        int offsety = 0;
        viewparent = view.getParent();
        ai[0] = view.getLeft();
        ai[1] = view.getTop();
        ai[2] = view.getRight();
        ai[3] = view.getBottom();
        for (; viewparent != null && viewparent != this; viewparent = viewparent.getParent()) {
            View view1 = (View) viewparent;
            offsetx += view1.getLeft();
            offsety += view1.getTop();
        }

        if (viewparent == this) {
            ai[0] = ai[0] + offsetx;
            ai[1] = ai[1] + offsety;
            ai[2] = ai[2] + offsetx;
            ai[3] = ai[3] + offsety;
        }
    }

    /**
     * Lays out the children for the current offset from the rest rectangles and returns false;
     * returns true without moving anything when offset lies outside -maxOverscroll..openOffset, so
     * onLayout falls back to the rest positions. Above rest the overlay stays put and only its
     * background alpha tracks the offset; at or below rest the overlay moves with the content.
     */
    private boolean layoutForOffset() {
        boolean result = true;
        if (offset < -maxOverscroll) {
            return result;
        }

        if (offset > 0) {
            if (offset > openOffset) {
                return result;
            } else {

                contentView.layout(contentRect.left, contentRect.top - offset, contentRect.right, contentRect.bottom - offset);
                headerView.layout(headerRect.left, headerRect.top - offset, headerRect.right, headerRect.bottom - offset);

                int alld = 255 * offset / openOffset;

                if (overlayBackground != null) {
                    overlayBackground.setAlpha(alld);
                }
                if (alphaListener != null) {
                    alphaListener.onAlphaChanged(alld);
                }
                result = false;
                return result;
            }
        }else{
            contentView.layout(contentRect.left, contentRect.top - offset, contentRect.right, contentRect.bottom - offset);
            headerView.layout(headerRect.left, headerRect.top - offset, headerRect.right, headerRect.bottom - offset);
            overlayView.layout(overlayRect.left, overlayRect.top - offset,overlayRect.right, overlayRect.bottom - offset);
            // Alpha is reset only at exactly 0; during a pull-down it is left unchanged.
            if (offset == 0) {
                if (overlayBackground != null) {
                    overlayBackground.setAlpha(0);
                }

                if (alphaListener != null) {
                    alphaListener.onAlphaChanged(0);
                }
            }
            result = false;
            return result;
        }

    }

    /**
     * Delivers an event to a child by shifting its y by the child's top within this container,
     * then shifts it back so the caller can keep using it; x is not shifted.
     */
    private boolean dispatchToChild(MotionEvent motionevent, View view) {
        int ai[] = {
                0, 0, 0, 0
        };
        getRelativeBounds(view, ai);
        float f = -ai[1];
        motionevent.offsetLocation(0.0F, f);
        boolean flag = view.dispatchTouchEvent(motionevent);
        motionevent.offsetLocation(-0F, -f);
        return flag;
    }

    /**
     * Hit test in container coordinates with exclusive edges, so a point on a border counts as
     * outside; a null view never contains the point.
     */
    private boolean isPointInView(View view, float f, float f1) {
        boolean flag = false;
        if (view != null) {
            int ai[] = {
                    0, 0, 0, 0
            };
            getRelativeBounds(view, ai);
            if (f1 < (float) ai[3] && f1 > (float) ai[1] && f < (float) ai[2] && f > (float) ai[0]) {
                flag = true;
                return flag;
            }
        }

        flag = false;
        return flag;
    }

    /**
     * Animates the content back to offset 0 and the indicator to minus its bounds height, above
     * the top. It runs on openAnimator so that its end handler stops the indicator and calls
     * onRefresh; it does nothing while another animation runs or when both values are already
     * there.
     */
    private void animateToTop() {
        if (!animating) {
            animation = new OffsetAnimation(offset, 0, refreshIndicator.getOffset(), -refreshIndicator.getBounds().height());
            if (animation.hasChange()) {
                animating = true;
                openAnimator.start();
                postInvalidate();
            }
        }
    }

    /**
     * Halves the distance dragged since dragStartY to add resistance: starting at y 300 and
     * releasing at 600 gives 150, which beats a 128px threshold and starts a refresh with
     * notification; a shorter pull springs back.
     */
    private void handleRelease(float pos) {
        float diff = (pos - dragStartY) * 0.5f;
        if (diff > (float) dragThreshold) {
            setRefreshState(true, true);
        } else {
            refreshing = false;
            animateToTop();
        }
    }

    /**
     * Moves the content to a target inside 0..openOffset on closeAnimator; targets outside that
     * range, calls while animating and targets equal to the current offset are ignored.
     */
    private void animateTo(int offset3) {
        if (offset3 >= 0 && offset3 <= openOffset && !animating) {
            OffsetAnimation animation1 = new OffsetAnimation(offset, offset3, 0, 0);
            if (animation1.hasChange()) {
                boolean flag = true;
                animating = flag;
                animation = animation1;
                closeAnimator.start();
                invalidate();
            }
        }
    }

    /**
     * Pulls the content down by refreshOffset plus the indicator height plus 2dp and slides the
     * indicator to refreshOffset. If both are already there, the end-of-animation work runs at
     * once: spinning starts and onRefreshStart fires without the 200ms delay, or, if refreshing
     * was cancelled meanwhile, the content returns to the top.
     */
    private void animateToRefresh() {
        if (!animating) {
            int offsetTo = refreshOffset + refreshIndicator.getBounds().height() + dpToPx(2);
            if (offsetTo < 0)
                offsetTo = 0;
            OffsetAnimation animation1 = new OffsetAnimation(offset, -offsetTo, refreshIndicator.getOffset(), refreshOffset);
            if (animation1.hasChange()) {
                boolean flag = true;
                animating = flag;
                animation = animation1;
                openAnimator.start();
                postInvalidate();
            } else {
                if (refreshing) {
                    refreshIndicator.startAnimating();
                    invalidate();
                    if (notifyOnRefresh && refreshListener != null) {
                        refreshListener.onRefreshStart(this);
                    }
                } else {
                    animateToTop();
                }
            }
        }
    }

    /**
     * Maps the pull distance to the indicator position. The distance is halved into f; the rate
     * f/dragThreshold is capped at 1 and sets the progress until f reaches the threshold. Past it,
     * extra pull adds a tension term t/4 - (t/4)^2 with t at most 2, so the bonus grows ever more
     * slowly. With both thresholds at 128: a 384px pull gives f 192, rate 1, t 0.5, extra 56,
     * target 256 + 56 - 128 = 184; a 128px pull gives target 0.
     */
    private void updateOverscroll(float f) {
        f *= 0.5F;
        float overscroll_rate = f / (float) dragThreshold;
        if (!(overscroll_rate < 0.0F)) {
            overscroll_rate = Math.min(1.0F, Math.abs(overscroll_rate));
            float extra = Math.abs(f) - (float) dragThreshold;
            float slingshotDist = (float) refreshOffset;
            float tensionSlingshotPercent = Math.max(0, Math.min(extra, slingshotDist * 2.0F)) / slingshotDist;
            float tensionPercent = (float) ((tensionSlingshotPercent / 4.0F) - Math.pow(tensionSlingshotPercent / 4.0F, 2D));
            float extraMove = slingshotDist * 2.0F * tensionPercent * 2.0F;
            int targetY = (int) ((slingshotDist * 2.0F * overscroll_rate) + extraMove - slingshotDist);
            if (f < (float) dragThreshold) {
                refreshIndicator.setProgress(overscroll_rate);
            }
            refreshIndicator.setOffset(targetY);
            invalidate();
        }
    }

    /**
     * Returns params unchanged if they already carry margins; otherwise copies width and height
     * into new zero-margin params, using WRAP_CONTENT for both when params is null.
     */
    protected MarginLayoutParams toMarginLayoutParams(LayoutParams params) {
        MarginLayoutParams result;
        if (params instanceof MarginLayoutParams)
            result = (MarginLayoutParams) params;
        else {
            if (params == null) {
                result = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                result = new MarginLayoutParams(params.width, params.height);
            }
            result.leftMargin = 0;
            result.topMargin = 0;
            result.rightMargin = 0;
            result.bottomMargin = 0;
        }
        return result;
    }

    /**
     * Calls that repeat the current state do nothing. Entering refresh fills the indicator and
     * animates to the refresh position; leaving it animates back to the top, where onRefresh is
     * called.
     */
    public void setRefreshState(boolean refreshing, boolean notify) {
        if (this.refreshing != refreshing) {
            notifyOnRefresh = notify;
            this.refreshing = refreshing;
            if (this.refreshing) {
                refreshIndicator.setProgress(1.0F);
                animateToRefresh();
            } else {
                animateToTop();
            }
        }
    }

    /**
     * The indicator is drawn over the children only while the content is pulled down.
     */
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset < 0) {
            refreshIndicator.draw(canvas);
        }

    }

    /**
     * Chooses who gets each gesture. On ACTION_DOWN (0) inside the content the container takes the
     * gesture, unless the drawer is fully open and the scroll view can still scroll. The content
     * still gets that down through dispatchToChild, and the final call to super delivers it to
     * onTouchEvent because onInterceptTouchEvent now answers true. Later events go to onTouchEvent
     * once taken; otherwise children get them first, and the container takes over if they refuse
     * while the drawer is not fully open, or if the touched scroller can no longer scroll.
     */
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        if (motionevent.getAction() == 0) {
            dragging = false;
            intercepting = false;
            childTouched = false;
            touchDown = true;
            touchedView = null;
            float f = motionevent.getX();
            float f1 = motionevent.getY();
            if (isPointInView(contentView, f, f1)) {
                touchedView = (View) scrollView;
                if (offset == openOffset && scrollView != null && scrollView.canScroll()) {
                    return super.dispatchTouchEvent(motionevent);
                }
                intercepting = true;
                dragging = true;
                savedOffset = offset;
                dispatchToChild(motionevent, contentView);
            } else if (isPointInView(titleView, f, f1)) {
                touchedView = titleView;
                intercepting = false;
            }
        } else {
            if (intercepting) {
                onTouchEvent(motionevent);
                return true;
            }
            if (offset != openOffset) {
                if (!super.dispatchTouchEvent(motionevent)) {
                    intercepting = true;
                    int i = motionevent.getAction();
                    // The GestureDetector gets a synthetic ACTION_DOWN here so its scroll
                    // distances start from this point; the original action is restored for later
                    // handlers.
                    motionevent.setAction(0);
                    gestureDetector.onTouchEvent(motionevent);
                    motionevent.setAction(i);
                }
                return true;
            }
            if (touchedView != null && (touchedView instanceof ScrollChecker) && !((ScrollChecker) touchedView).canScroll()) {
                intercepting = true;
                int j = motionevent.getAction();
                motionevent.setAction(0);
                gestureDetector.onTouchEvent(motionevent);
                motionevent.setAction(j);
            }
        }
        super.dispatchTouchEvent(motionevent);
        return true;
    }

    protected LayoutParams generateLayoutParams(LayoutParams layoutparams) {
        return toMarginLayoutParams(layoutparams);
    }

    /**
     * Reports refreshOffset as the resting pull distance of a refresh.
     */
    @Override
    public int getFinalOffset() {
        int i = refreshOffset;
        return i;
    }

    /**
     * Nested scrolling is declined: this and the other nested callbacks return 0 or false or do
     * nothing, so children scroll on their own.
     */
    public int getNestedScrollAxes() {
        return 0;
    }

    /**
     * Returns true only when idle; dragStartY is reset to -1 so a new pull-down starts only after
     * the content crosses rest again in this gesture.
     */
    public boolean onDown(MotionEvent motionevent) {
        boolean flag;
        atLimit = false;
        if (!animating && !refreshing) {
            downY = motionevent.getY();
            dragStartY = -1F;
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Flings act only while the drawer is partly open (offset above 0). A velocity beyond one
     * container height per second decides: in a 1000px tall view, -1500 (upward) opens and 1500
     * closes; slower flings leave the decision to settle.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityx, float velocityy) {
        boolean flag = false;
        if (!animating && !refreshing) {
            if (offset > 0) {
                int h = getHeight();
                if (velocityy < (float) (-h)) {
                    animateTo(openOffset);
                    flag = true;
                } else if (velocityy > (float) h) {
                    animateTo(0);
                    flag = true;
                } else
                    flag = false;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        boolean flag = false;
        if (intercepting)
            flag = true;
        else
            flag = super.onInterceptTouchEvent(motionevent);
        return flag;
    }

    /**
     * Computes the rest rectangles: header at the padding plus its margins, content directly below
     * the header's bottom margin, and overlay at the top. openOffset is the distance content must
     * rise to sit under the title bar: a 600px header with no margins or padding and a 120px title
     * bar give 480.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        needsRelayout = false;
        MarginLayoutParams params = toMarginLayoutParams(headerView.getLayoutParams());
        int left = params.leftMargin + getPaddingLeft();
        int top = params.topMargin + getPaddingTop();
        int bottom = top + headerView.getMeasuredHeight();
        headerRect.set(left, top, left + headerView.getMeasuredWidth(), bottom);

        int headerBottom = bottom + params.bottomMargin;
        params = toMarginLayoutParams(contentView.getLayoutParams());
        left = getPaddingLeft() + params.leftMargin;
        top = headerBottom + params.topMargin;
        contentRect.set(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        openOffset = contentRect.top - topBarHeight - getPaddingTop();
        //对于固定的title

        params = toMarginLayoutParams(overlayView.getLayoutParams());
        left = params.leftMargin + getPaddingLeft();
        top = getPaddingTop() + params.topMargin;
        overlayRect.set(left, top, left + overlayView.getMeasuredWidth(), top + overlayView.getMeasuredHeight());

        // The fading background comes from the custom title when one is set, else from the
        // overlay; mutate() gives this view its own drawable state, so alpha changes do not reach
        // other users of the same resource.
        if (customTitleView == null)
            overlayBackground = overlayView.getBackground();
        else
            overlayBackground = customTitleView.getBackground();

        overlayBackground = overlayBackground == null ? null : overlayBackground.mutate();
        if (overlayBackground != null)
            overlayBackground.setAlpha(0);

        refreshIndicator.setBounds(l, t, r, b);
        if (needsRelayout) {
            offset = 0;
        }
        // Re-applies the current offset so a relayout does not snap a moved drawer back; only an
        // out-of-range offset uses the rest positions.
        if (layoutForOffset()) {
            contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
            headerView.layout(headerRect.left, headerRect.top, headerRect.right, headerRect.bottom);
            overlayView.layout(overlayRect.left, overlayRect.top, overlayRect.right, overlayRect.bottom);
        }

    }

    public void onLongPress(MotionEvent motionevent) {
    }

    /**
     * Needs at least two children: header, content and an optional overlay; without a third child
     * an unattached 1x1 TextView is created and used as the overlay. The header keeps its laid-out
     * height once it has one, otherwise it gets overlayRate of the container height. Content is
     * measured exactly to the container height minus topBarHeight: a 1920px container with a 150px
     * title bar gives 1770.
     */
    public void onMeasure(int i, int j) {
        int k = getChildCount();
        if (k < 2)
            throw new IllegalStateException((new StringBuilder("child count must be 4 , current is ")).append(k).toString());
        headerView = getChildAt(0);
        contentView = getChildAt(1);
        overlayView = getChildAt(2);
        if (overlayView == null) {
            overlayView = new TextView(getContext());
            overlayView.setLayoutParams(new LayoutParams(1, 1));
        }
        if (scrollView == null)
            scrollView = (ScrollChecker) contentView.findViewById(scrollViewId);
        int l = MeasureSpec.getSize(i);
        int i1 = MeasureSpec.getSize(j);
        i = MeasureSpec.makeMeasureSpec(l, MeasureSpec.EXACTLY);
        // Mode 0 is UNSPECIFIED, so the overlay takes its natural height.
        int j1 = MeasureSpec.makeMeasureSpec(0, 0);
        measureChild(overlayView, i, j1);
        if (headerView.getHeight() > 0 && !needsRelayout)
            j = headerView.getHeight();
        else if (overlayRate != 0f)
            j = (int) ((float) i1 * overlayRate);
        else
            j = 0;
        i = MeasureSpec.makeMeasureSpec(l, MeasureSpec.EXACTLY);
        if (j != 0)
            j = MeasureSpec.makeMeasureSpec(j, MeasureSpec.EXACTLY);
        else
            j = MeasureSpec.makeMeasureSpec(j, 0);
        measureChild(headerView, i, j);
        View view = customTitleView != null ? customTitleView : overlayView;
        MarginLayoutParams marginlayoutparams = toMarginLayoutParams(view.getLayoutParams());
        j = marginlayoutparams.topMargin + marginlayoutparams.bottomMargin + 0 + view.getMeasuredHeight();
        if (titleViewId != 0) {
            view = headerView.findViewById(titleViewId);
            if (view != null) {
                marginlayoutparams = toMarginLayoutParams(view.getLayoutParams());
                j += view.getMeasuredHeight();
                j += marginlayoutparams.bottomMargin;
                j += marginlayoutparams.topMargin;
                titleView = view;
            }
        }
        topBarHeight = j;
        j = MeasureSpec.makeMeasureSpec(i1 - j, MeasureSpec.EXACTLY);
        measureChild(contentView, i, j);
        setMeasuredDimension(l, i1);
    }

    public boolean onNestedFling(View view, float f, float f1, boolean flag) {
        return false;
    }

    public boolean onNestedPreFling(View view, float f, float f1) {
        return false;
    }

    public void onNestedPreScroll(View view, int i, int j, int ai[]) {
    }

    public void onNestedScroll(View view, int i, int j, int k, int l) {
    }

    public void onNestedScrollAccepted(View view, View view1, int i) {

    }

    /**
     * Moves the content by the detector's per-event distance f1; until a pull-down has started,
     * the drag distance passed on is 0, afterwards it is measured from dragStartY.
     */
    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        boolean flag = false;
        if (!animating && !refreshing) {
            lastY = motionevent1.getY();
            if (dragStartY == -1F)
                moveContent((int) f1, 0.0F);
            else
                moveContent((int) f1, motionevent1.getY() - dragStartY);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public void onShowPress(MotionEvent motionevent) {
    }

    public boolean onSingleTapUp(MotionEvent motionevent) {
        return false;
    }

    public boolean onStartNestedScroll(View view, View view1, int i) {
        return false;
    }

    public void onStopNestedScroll(View view) {
    }

    /**
     * Lets the detector see every event, then on ACTION_UP (1) or ACTION_CANCEL (3) settles the
     * drawer at the release y. If the content got the initial down, it now gets the end of the
     * gesture, turned into a cancel once the finger moved more than touchSlop, so a drag is not
     * taken as a click.
     */
    public boolean onTouchEvent(MotionEvent motionevent) {
        boolean flag = gestureDetector.onTouchEvent(motionevent);
        // A cancelled drag settles like a release.
        if (motionevent.getAction() == 1 || motionevent.getAction() == 3) {
            settle(motionevent.getY());
            if (dragging) {
                if (Math.abs(motionevent.getY() - downY) > (float) touchSlop)
                    motionevent.setAction(3);
                dispatchToChild(motionevent, contentView);
            }
        }
        return flag;
    }

    public void setAlphaCallBack(AlphaListener alphalistener) {
        alphaListener = alphalistener;
    }

    public void setCustomTitleView(View view) {
        customTitleView = view;
    }

    public void setLoadMoreStatus(int i) {
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onrefreshlistener) {
        refreshListener = onrefreshlistener;
    }

    /**
     * Only rates strictly between 0.1 and 0.9 are kept; other values leave the current rate.
     */
    public void setOverlayRate(float f) {
        if ((double) f > 0.10000000000000001D && (double) f < 0.90000000000000002D)
            overlayRate = f;
    }

    /**
     * A change of state starts or ends a refresh without onRefreshStart; repeating the current
     * state while idle calls onRefresh directly.
     */
    @Override
    public void setRefreshing(boolean flag) {
        if (refreshing != flag) {
            setRefreshState(flag, false);
            return;
        }
        if (!animating && refreshListener != null) {
            refreshListener.onRefresh();

        }
    }

    /**
     * The id is looked up inside the content during onMeasure, and only when no ScrollChecker was
     * set directly.
     */
    public void setScrollView(int i) {
        scrollViewId = i;
    }

    public void setScrollView(ScrollChecker scrollchecker) {
        scrollView = scrollchecker;
    }

    /**
     * 0 closes the drawer; any other value opens it.
     */
    public void setSelection(int i) {
        switch (i) {
            case 0:
                animateTo(0);
                return;

            default:
                animateTo(openOffset);
                break;
        }
    }

    /**
     * Looked up inside the header during onMeasure; the found view's height and margins are added
     * to topBarHeight.
     */
    public void setTitleView(int i) {
        titleViewId = i;
    }


    /**
     * Receives the title background alpha, 0 to 255, as the content moves between rest and fully
     * open.
     */
    public static interface AlphaListener {

        public abstract void onAlphaChanged(int i);
    }

    /**
     * Implemented by the content's scroll view; returning false while the drawer is fully open
     * hands the gesture back to the drawer.
     */
    public static interface ScrollChecker {

        public abstract boolean canScroll();
    }

    /**
     * One animation plan: start values and deltas for the drawer offset and the indicator offset,
     * interpolated by the animator fraction.
     */
    class OffsetAnimation {

        int offsetDelta;
        int progressDelta;
        int startOffset;
        int startProgress;

        public OffsetAnimation(int i, int j, int k, int l) {
            startOffset = i;
            offsetDelta = j - i;
            startProgress = k;
            progressDelta = l - k;
        }

        public boolean hasChange() {
            boolean flag;
            if (progressDelta != 0 || offsetDelta != 0)
                flag = true;
            else
                flag = false;
            return flag;
        }

        /**
         * Writes the interpolated offset into the drawer and re-lays out the children: a start of
         * 300 toward 0 at fraction 0.5 gives 150. Values with no change are skipped.
         */
        public void update(float f) {
            if (offsetDelta != 0) {
                int i = (int) ((float) startOffset + (float) offsetDelta * f);
                offset = i;
                layoutForOffset();
            }
            if (progressDelta != 0) {
                int j = (int) ((float) startProgress + (float) progressDelta * f);
                refreshIndicator.setOffset(j);
            }
            DrawerViewNew.this.postInvalidate();
        }
    }
}
