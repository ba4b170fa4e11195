/*
 * Shows a view in a window-manager window with enter and exit animations and reports shown and
 * animation state to subclasses through two abstract callbacks. show or showCentered wraps the
 * content in a RelativeLayout container, adds it as a window and, after a 50 ms delay, grows the
 * content out of a point; dismiss picks an exit by mode, and most exits end in removePopupView,
 * which tears the window down on the handler and resets the state. The cancelled flag stops enter
 * steps still queued when dismiss arrives. showSnapshot instead fades out a bitmap copy of the
 * content in a separate untouchable window.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;

public abstract class FadeAnimation {
    /**
     * The view the window shows: the caller's view until a show, then the container or snapshot
     * frame that wraps it, and null once the window has been removed.
     */
    View contentView;
    WindowManager windowManager;
    Handler handler;
    int softInputMode;
    int baseFlags;
    int clearFlags;
    /**
     * Set when dismiss starts an exit; a further dismiss while it is set clears it, and
     * removePopupView resets it.
     */
    boolean exiting;
    /**
     * Set when a show begins and cleared when the window is removed; show ignores calls while it
     * is set and dismiss ignores calls while it is clear.
     */
    boolean shown;
    boolean dimBackground;
    boolean touchOutsideEnabled;
    /**
     * Set by an outside touch just before it calls dismiss, so further outside touches during the
     * exit are swallowed instead of dismissing again.
     */
    boolean dismissing;
    /**
     * Set while the grow-in, slide or snapshot fade animation runs; outside touches are swallowed
     * rather than dismissing while it is set.
     */
    boolean animating;
    /**
     * Set by dismissImmediately; outside window mode it makes dismiss remove the window without an
     * exit animation.
     */
    boolean immediate;
    /**
     * Set by dismiss and cleared by showAtPoint; the queued enter steps check it, so a popup
     * dismissed during the 50 ms delay or before the posted start does not begin its enter
     * animation.
     */
    boolean cancelled;
    /**
     * Read only by the fade and scale exits; when it is null those modes remove the window without
     * animating.
     */
    WindowManager.LayoutParams windowParams;
    /**
     * Picks the exit in dismiss and is reset to 0 on removal; in modeWindow animateTranslate moves
     * contentView itself rather than the container's first child.
     */
    int mode;
    /**
     * Mode values; modeScale and modeScaleAlt share 1 and modeDefault equals modeNone, so dismiss
     * treats each pair alike.
     */
    final int modeNone = 0;
    final int modeScale = 1;
    final int modeScaleAlt = 1;
    final int modeFade = 2;
    final int modeDefault = modeNone;
    final int modeSlideDown = 3;
    final int modeSlideUp = 4;
    final int modeWindow=5;
    int animDuration = 300;
    /**
     * Offsets that the slide-up exit translates the content by.
     */
    int exitDx, exitDy;
    /**
     * Set to 0 when an exit starts and counted up by each dismiss that arrives during it.
     */
    int pendingCount;
    float dimAmount = 0.6f;
    /**
     * Synchronized on when removePopupView clears contentView.
     */
    Object lock = new Object();
    View anchorView;
    /**
     * Content position inside its container, read when the enter animation starts; the default
     * exit measures its travel to the anchor from here.
     */
    int startLeft, startTop;
    /**
     * Window type given to both the popup window and the snapshot window.
     */
    int windowType = 1000;
    boolean cancelOnBack;

    /**
     * Leaves contentView and windowManager null, so show returns at once until contentView is
     * assigned.
     */
    public FadeAnimation() {
        PackageAuthorizer.getInstance().checkAuthorized();
        // The handler belongs to the constructing thread's looper, so the teardown in
        // removePopupView runs on that thread.
        handler = new Handler();
    }

    public FadeAnimation(View view) {
        this.contentView = view;
        PackageAuthorizer.getInstance().checkAuthorized();
        PackageAuthorizer.getInstance().checkAuthorized();
        windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
    }

    /**
     * Adds the popup window and schedules the enter animation from (x, y); the RelativeLayout
     * params place the content inside the container, and their margins become the window offset.
     */
    private void showAtPoint(final int x, final int y, RelativeLayout.LayoutParams params) {
        if (shown) {
            return;
        }
        // Claims the shown state at once so a second show before the animation starts is ignored,
        // and clears any cancel left by an earlier dismiss.
        shown = true;
        cancelled = false;
        final WindowManager.LayoutParams wpm = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        applyLayoutParams(wpm);
        wpm.x = params.leftMargin;
        wpm.y = params.topMargin;
        // Kept invisible until the enter animation's first frame sets alpha back to 1, so the
        // content does not appear at its final place before growing in.
        contentView.setAlpha(0f);
        final RelativeLayout container = createContainer();
        container.addView(contentView, params);
        // From here contentView is the container; the original view stays in a local for the enter
        // animation, and dismiss and the touch handler reach it as the container's first child.
        final View view = contentView;
        contentView = container;
        windowManager.addView(container, wpm);
        // animateInFrom reads the content's left and top, which are set once the container has
        // been laid out; a dismiss during the delay sets cancelled and skips the animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    animateInFrom(view, x, y);
                }
            }
        }, 50);
    }

    /**
     * Grows the content from scale 0 at its top-left corner while sliding it from the given point
     * to its laid-out place; with x 540 and startLeft 340, dx is 200, so it starts 200 px right of
     * its final spot.
     */
    private void animateInFrom(final View view, final int x, final int y) {
        startLeft = view.getLeft();
        startTop = view.getTop();
        int dx = x - startLeft;
        int dy = y - startTop;

        final AnimationSet set = new AnimationSet(true);
        TranslateAnimation ani = new TranslateAnimation(dx, 0, dy, 0);
        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(sa);
        set.addAnimation(ani);
        set.setDuration(animDuration);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setAlpha(1f);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Subclasses hear onShownChanged(true) when the grow-in finishes, not when the
                // window is added.
                FadeAnimation.this.shown = true;
                FadeAnimation.this.animating = false;
                onShownChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.setFillAfter(false);
        // Posting defers the start to the view's next message, and cancelled is checked again in
        // case dismiss ran in between.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) view.startAnimation(set);
            }
        });
    }


    /**
     * Builds window flags in order: baseFlags, then not-touch-modal and no-limits, then clearFlags
     * removed last, so clearFlags can strip those two as well; not-touch-modal lets touches
     * outside the popup reach the windows behind it.
     */
    private void applyLayoutParams(WindowManager.LayoutParams wpm) {
        wpm.flags = baseFlags;
        wpm.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (clearFlags != 0) {
            wpm.flags &= ~clearFlags;
        }
        if (wpm.softInputMode == 0) {
            TagLogger.logDebug(this, "default is not 0");
        }
        // A zero softInputMode field leaves the window's default in place.
        if (softInputMode != 0) {
            wpm.softInputMode = softInputMode;
        }
        if (dimBackground) {
            wpm.dimAmount = dimAmount;
            wpm.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

        wpm.type = windowType;
        wpm.format = PixelFormat.RGBA_8888;

        // Top-left gravity makes x and y plain offsets from the top-left corner.
        wpm.gravity = Gravity.LEFT | Gravity.TOP;
    }


    /**
     * Exit that shrinks the content vertically from its top edge and then removes the window;
     * returns at once when nothing is shown.
     */
    private void animateScaleY(final WindowManager.LayoutParams params, final int scaleMode) {
        if (!shown) {
            return;
        }
        // In modeFade the window also moves its y back toward startTop, and dy is the distance to
        // cover.
        final int dy = params.y - startTop;
        // animated value runs 1024 -> 0 and is used as a fixed-point ratio
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1024, 0);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Value 512 gives ratio 0.5, so the content is at half height and, in modeFade, y
                // sits halfway between startTop and the starting y.
                float ratio = value * 1.f / 1024;
                if (modeFade == scaleMode) {
                    params.y = (int) (startTop + dy * ratio);
                }
                contentView.setPivotX(0);
                contentView.setPivotY(0);
                contentView.setScaleY(ratio);
                // The window layout is updated every frame so a changed y takes effect.
                windowManager.updateViewLayout(contentView, params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                onAnimationStateChanged(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removal runs on both end and cancel, so a cancelled exit still tears the window
                // down.
                removePopupView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                removePopupView();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }


    /**
     * Slides the content from (fromX, fromY) to (toX, toY) relative to its place; with cancelable
     * true the start is skipped once dismiss has set cancelled, with false it runs regardless.
     */
    private void animateTranslate(final boolean cancelable, final int fromX, final int toX, final int fromY, final int toY) {

        // In window mode contentView is the moved view itself; otherwise it is the container and
        // its first child is the content.
        final View view = mode==modeWindow? contentView : ((ViewGroup) contentView).getChildAt(0);

        final TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (FadeAnimation.this.exiting) {
                    onAnimationStateChanged(true);
                }
                view.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onEnterFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setFillAfter(false);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelable || !cancelled) {
                    view.startAnimation(anim);
                }
            }
        });
    }

    /**
     * Snapshot exit: scales the view up to 4 times around its centre while fading it to
     * transparent, then removes the snapshot window.
     */
    private void animateFadeOut(final View view) {
        final AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 4f, 1f, 4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(animDuration);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // shown must be true here because dismiss returns at once when it is false and
                // showSnapshot does not set it; in window mode dismiss then takes its window
                // branch.
                FadeAnimation.this.shown = true;
                FadeAnimation.this.animating = false;
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.setFillAfter(false);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    view.startAnimation(set);
                }
            }
        });
    }

    /**
     * Shared end handler for the slide: removes the window if an exit is under way, then clears
     * the animating and dismissing flags and raises onShownChanged(true).
     */
    private void onEnterFinished() {
        if (exiting) {
            removePopupView();
        }
        TagLogger.logError(this, "on ani end is called");
        animating = false;
        dismissing = false;
        onShownChanged(true);
    }

    /**
     * Removes whatever window contentView holds, resets the popup to its not-shown state and
     * raises onAnimationStateChanged(false); the work is posted so it runs as a later message on
     * the handler's thread rather than inside the calling animation callback.
     */
    private void removePopupView() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentView != null) {
                    // The container's children are detached first, which leaves the caller's
                    // content view without a parent.
                    if (contentView instanceof ViewGroup) {
                        ((ViewGroup) contentView).removeAllViews();
                    }
                    windowManager.removeViewImmediate(contentView);
                }
                synchronized (lock) {
                    contentView = null;
                }
                anchorView = null;
                exiting = false;
                shown = false;
                mode = 0;
                onAnimationStateChanged(false);
                dismissing = false;
            }
        });
    }

    /**
     * Container for the popup window that turns the back key and outside touches into dismiss
     * calls, each behind its own switch.
     */
    private RelativeLayout createContainer() {
        return new RelativeLayout(contentView.getContext()) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back acts on key release, only with cancelOnBack set and only while canDismiss()
                // returns false; otherwise the key goes on to normal dispatch.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && cancelOnBack
                        && event.getAction() == KeyEvent.ACTION_UP && !canDismiss()) {
                    dismiss();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }


            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (!touchOutsideEnabled) {
                    return false;
                }
                float tx = event.getX();
                float ty = event.getY();
                // The hit box is the wrapped content, the container's first child; its left and
                // top edges count as inside, its right and bottom edges as outside.
                final View view = contentView instanceof ViewGroup ? getChildAt(0) : contentView;
                if (event.getAction() == MotionEvent.ACTION_DOWN && (tx < view.getLeft() || tx >= view.getRight() || ty < view.getTop() || ty >= view.getBottom())) {
                    TagLogger.logError(this, " down " + animating);
                    // While an animation runs or a dismiss is under way the touch is still
                    // intercepted, so a tap outside neither reaches the content nor dismisses
                    // twice.
                    if (animating || dismissing) {
                        return true;
                    }
                    dismissing = true;
                    dismiss();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // ACTION_OUTSIDE is handled the same way as a down outside the content.
                    TagLogger.logError(this, " touch out side " + animating);
                    if (dismissing || animating) {
                        return true;
                    }
                    dismissing = true;
                    dismiss();
                    return true;
                }
                return false;
            }

        };
    }

    /**
     * Shows the popup in the centre of the activity window, with the decor view as anchor so the
     * default exit shrinks back to the centre; the content's context is cast to Activity, so it
     * must be one.
     */
    public void showCentered() {
        Activity activity = (Activity) contentView.getContext();

        Window window = activity.getWindow();
        final View view = window.getDecorView();

        anchorView = view;

        // The content's own layout params are copied when present, and CENTER_IN_PARENT puts it in
        // the middle of the container.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams = null;
        if (params == null) {
            relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        } else {
            relativeLayoutParams = new RelativeLayout.LayoutParams(params);
        }
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int centerX = 0;
        int centerY = 0;
        // Falls back to the display size while the decor view has no size yet; a 1080x1920 display
        // gives the start point (540, 960).
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            centerX = view.getWidth() >> 1;
            centerY = view.getHeight() >> 1;
        } else {
            DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            centerX = metrics.widthPixels >> 1;
            centerY = metrics.heightPixels >> 1;
        }
        showAtPoint(centerX, centerY, relativeLayoutParams);
    }

    public void setAnimDuration(int duration) {
        this.animDuration = duration;
    }

    /**
     * Grows the popup out of the anchor's centre, or centres it on the activity when anchor is
     * null; does nothing while contentView is null, as after a removal.
     */
    public void show(final View anchor) {
        if (contentView == null) {
            return;
        }
        if (anchor == null) {
            showCentered();
        } else {
            anchorView = anchor;
            int[] location = new int[4];
            anchor.getLocationInWindow(location);

            // Anchor centre in window coordinates from its measured size: an anchor at (100, 200)
            // measuring 80x40 gives (140, 220).
            int centerX = location[0] + (anchor.getMeasuredWidth() >> 1);
            int centerY = location[1] + (anchor.getMeasuredHeight() >> 1);

            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            RelativeLayout.LayoutParams relativeLayoutParams = null;
            if (params == null) {
                relativeLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
            } else {
                relativeLayoutParams = new RelativeLayout.LayoutParams(params);
            }
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            showAtPoint(centerX, centerY, relativeLayoutParams);
        }
    }

    /**
     * Called with true when an enter or slide animation finishes.
     */
    public abstract void onShownChanged(boolean shown);

    /**
     * Called with true when an exit animation starts and with false once the window has been
     * removed.
     */
    public abstract void onAnimationStateChanged(boolean isAnimating);

    public boolean isShown() {
        return shown;
    }

    /**
     * Skips the exit animation outside window mode; in window mode dismiss still takes its window
     * branch.
     */
    public void dismissImmediately(){
        immediate = true;
        dismiss();
    }

    public void setTouchOutsideEnabled(boolean touchOutsideEnabled) {
        this.touchOutsideEnabled = touchOutsideEnabled;
    }

    /**
     * Starts the exit for the current mode; returns at once when nothing is shown, and cancelled
     * is set first so any enter step still queued does not start.
     */
    public void dismiss() {
        if (!shown) {
            return;
        }
        cancelled = true;
        // A dismiss during a running exit only clears exiting and returns; pendingCount is 0 when
        // the exit starts, so the test passes on that call.
        if (exiting) {
            if (pendingCount++ >= 0) {
                exiting = false;
            }
            return;
        } else {
            exiting = true;
            pendingCount = 0;
        }
        // Outside window mode, immediate goes straight to removal.
        if (immediate && (mode!=modeWindow)) {
            removePopupView();
        } else {
            if (mode == modeFade || mode == modeScale) {
                if (null != windowParams) {
                    animateScaleY(windowParams, mode);
                } else {
                    removePopupView();
                }
            } else if (mode == modeSlideUp) {
                // Non-cancelable, because cancelled was set above and would otherwise stop the
                // slide from starting.
                animateTranslate(false, 0, exitDx, 0, exitDy);
            }else if(mode==modeWindow){
                // Window mode removes the snapshot frame on the spot rather than through
                // removePopupView.
                windowManager.removeViewImmediate(contentView);
                onAnimationStateChanged(false);
                contentView = null;
                shown = false;
            } else {
                // Default exit, the reverse of the grow-in: the content shrinks toward the
                // anchor's centre, so the anchor must have been set by show or showCentered.
                final View dismissView = this.contentView;
                final View anchor = this.anchorView;
                int[] location = new int[4];
                anchor.getLocationInWindow(location);
                location[0] += anchor.getWidth() >> 1;
                location[1] += anchor.getHeight() >> 1;

                final WindowManager.LayoutParams param = (WindowManager.LayoutParams) dismissView.getLayoutParams();

                // Travel from the content's start position to the anchor centre; with the centre
                // at 140 and startLeft 40, dx is 100.
                int dx = location[0] - startLeft;
                int dy = location[1] - startTop;

                AnimationSet set = new AnimationSet(true);
                TranslateAnimation ani = new TranslateAnimation(0, dx, 0, dy);
                ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                set.addAnimation(sa);
                set.addAnimation(ani);
                set.setDuration(animDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        onAnimationStateChanged(true);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removePopupView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ((ViewGroup) contentView).getChildAt(0).setAnimation(set);
                set.setFillAfter(false);
                // The animation is attached with setAnimation and started now, and invalidate
                // makes the view draw so it begins.
                set.startNow();
                contentView.invalidate();
            }

        }
    }

    public void setDimBackground(boolean dim) {
        this.dimBackground = dim;
    }

    /**
     * Replaces the popup content with a bitmap copy in a full-screen window at the content's
     * position in its window and fades the copy out; the window takes no touches, so input reaches
     * what lies behind it.
     */
    public void showSnapshot() {
        if (contentView == null) {
            TagLogger.logError(this, "anchor cant be null");
        }
        // Window mode sends the later dismiss to the branch that removes this frame directly.
        mode=modeWindow;
        final View v = contentView;

        SnapshotView snapshotView = new SnapshotView(contentView);

        final int[] location = new int[]{0, 0};
        v.getLocationInWindow(location);

        FrameLayout frameLayout = new FrameLayout(v.getContext());

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.leftMargin = location[0];
        fp.topMargin = location[1];

        frameLayout.addView(snapshotView, fp);

        final WindowManager.LayoutParams wpm = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        wpm.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wpm.type = windowType;
        wpm.format = PixelFormat.RGBA_8888;

        contentView = frameLayout;
        windowManager.addView(frameLayout, wpm);
        animateFadeOut(snapshotView);
    }

    /**
     * Draws a bitmap captured from the given view at construction and measures to that view's
     * size; a view with zero width or height yields no bitmap, draws nothing and measures 0x0.
     */
    class SnapshotView extends View {

        Bitmap snapshot;

        Paint paint;

        int width, height;

        public SnapshotView(View view) {
            super(view.getContext());
            width = view.getWidth();
            height = view.getHeight();

            setFocusable(false);
            if (0 == width || 0 == height) {
                return;
            }

            snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The copy is taken once here, so later changes to the source view do not appear in
            // it.
            view.draw(new Canvas(snapshot));

            paint = new Paint();

        }

        @Override
        public void draw(Canvas canvas) {
            if (null != snapshot) {
                canvas.drawBitmap(snapshot, 0, 0, paint);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures to the captured size whatever the parent offers.
            setMeasuredDimension(width, height);
        }
    }

    public void setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    /**
     * Hook checked on the back key; returning true stops back from dismissing.
     */
    protected boolean canDismiss() {
        return false;
    }
}
