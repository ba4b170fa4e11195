/*
 * Animates a snapshot of another view from its on-screen position to the centre of this view,
 * swaps in a replacement bitmap once one arrives, and can fly the snapshot back. attachView must
 * run first: it records the source view's window bounds and captures its image. After that, each
 * layout posts startIntro, which runs once until dismiss resets it. The intro's completion and
 * setBitmap each set one bit in flags, and startOutro goes ahead only when both are set, so the
 * two can finish in either order. All motion goes through the shared CollageActionController,
 * advanced in computeScroll and drawn in onDraw through a single PictureLayer tile.
 */
package com.belronix.apps.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.FadeAnimation;
import com.app.cache.BaseRect;

public class CollageView extends View {
    /**
     * Bit set when the intro reaches phase 1. Together with START_OUTRO it gates startOutro, and a
     * third bit of value 4 (1 << 2) marks that the outro has already begun.
     */
    final static int START_INTRO = 1;
    /**
     * Bit set by setBitmap once a replacement bitmap is pending.
     */
    final static int START_OUTRO = 2;

    final int slowDuration = 350;
    final int fastDuration = 250;

    int flags;
    boolean exiting;
    boolean started;
    /**
     * True only when captureView drew the bitmap itself. startOutro recycles the bitmap only in
     * that case, so a bitmap borrowed from an ImageView is left untouched.
     */
    boolean ownsBitmap;
    PictureLayer tile;
    Bitmap bitmap;
    Bitmap pendingBitmap;
    String imagePath;
    View anchorView;
    /**
     * Source view rectangle in window coordinates, set by attachView. The intro starts from it and
     * dismiss returns to it.
     */
    BaseRect bounds = new BaseRect();
    CollageActionController animator;
    int backgroundColor;
    /**
     * Guards changes to flags, which setBitmap, the intro callback and dismiss all update.
     */
    Object lock = new Object();

    public CollageView(Context context) {
        super(context);
        animator = new CollageActionController(getContext());
        setWillNotCacheDrawing(true);
        backgroundColor = 0xFFDFDFDF;
    }

    private void startIntro(){
        // Each layout posts startIntro, so this guard keeps the intro to one run; dismiss clears
        // it.
        if (started){
            return;
        }
        started = true;

        int[] loc = {0, 0};
        getLocationInWindow(loc);
        int left = 0, top = 0;
        tile = new PictureLayer(bounds);
        tile.setBitmap(bitmap);
        tile.setView(this);
        // Centres the tile by halving the free space. Example: a 1080-wide view and a 400-wide
        // source give left = 680 >> 1 = 340.
        int w = getWidth() - bounds.getWidth2(), h = getHeight() - bounds.getHeight2();
        left = w >> 1;
        top = h >> 1;

        // The tile starts at bounds, so the first frame lines up with the source view.
        animator.setItems(new PictureLayer[]{tile});
        TagLogger.logDebug(this, " my: " + tile.left +  " " + tile.top);
        PictureLayer tmp = new PictureLayer(left, top, left + bounds.getWidth2(), top + bounds.getHeight2());
        TagLogger.logDebug(this, "dest:" + tmp.left +  "  " + tmp.top);
        animator.setSlotCount(1);
        animator.setAnimDuration(slowDuration);
        // Slot 0 moves the tile from the source rectangle to a centred rectangle of the same size
        // over slowDuration.
        animator.setSlot(0, tile, tile.toRect(), tmp.toRect());
        animator.startAnimation(new CollageActionController.PhaseListener() {
            @Override
            public void onAnimationPhase(int phase) {
                if (phase == 2){
                    TagLogger.logDebug(this, "start called " + System.currentTimeMillis());
                    // On phase 2 the source view is hidden shortly afterwards, leaving only the
                    // tile visible.
                    if (anchorView != null && anchorView.getVisibility() == VISIBLE) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                anchorView.setVisibility(INVISIBLE);
                            }
                        }, 20);
                    }

                }
                else if (phase == 1){
                    // On phase 1 the intro marks itself finished and tries the outro. The outro
                    // runs now only if setBitmap already supplied a bitmap; otherwise setBitmap's
                    // posted call starts it later.
                    setBackgroundColor(backgroundColor);
                    synchronized (lock) {
                        flags |= START_INTRO;
                    }
                    startOutro();
                }
            }
        });
    }

    private void startOutro(){
        // runs once both the intro has finished and the pending bitmap is set
        synchronized (lock) {
            // Both bits are required, so whichever of the intro callback and setBitmap comes
            // second gets past this check.
            if ((flags & (START_INTRO | START_OUTRO)) != (START_INTRO | START_OUTRO)) {
                return;
            }
        }
        // Bit value 4 is set on the first pass, so later calls return and the swap happens once
        // per cycle.
        if (((flags >> 2) & 1) == 1) return;
        flags |= 1 << 2;
        // The old snapshot is dropped before the tile takes the pending bitmap, and it is recycled
        // only if this view created it.
        if (ownsBitmap) {
            bitmap.recycle();
        }
        bitmap = null;
        tile.setBitmap(pendingBitmap);
        Bitmap image = pendingBitmap;
        int width = getWidth();
        // Each dimension is capped at the view size independently. Example: a 1600x900 image in a
        // 1080x1920 view gives 1080x900, placed at left 0, top (1920 - 900) >> 1 = 510.
        if (width >= image.getWidth()) {
            width = image.getWidth();
        }
        int height = getHeight();
        if (height >= image.getHeight()) {
            height = image.getHeight();
        }
        int left = (getWidth() - width) >> 1;
        int top = (getHeight() - height) >> 1;
        final PictureLayer next = new PictureLayer(left, top, left + width, top + height);
        animator.setSlotCount(1);
        animator.setAnimDuration(fastDuration);
        animator.setSlot(0, tile, tile.toRect(), next.toRect());
        animator.startAnimation(new CollageActionController.PhaseListener() {
            @Override
            public void onAnimationPhase(int phase) {
                // On any phase other than 2 the tile is reset and the background restored.
                if (phase != 2){
                    tile.reset();
                    setBackgroundColor(backgroundColor);
                }
            }
        });
    }

    private void captureView(View view){
        // An ImageView holding a BitmapDrawable lends its bitmap directly. Any other view is drawn
        // into a new ARGB_8888 bitmap the size of bounds.
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView)view).getDrawable();
            if (drawable instanceof BitmapDrawable){
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                ownsBitmap = false;
                return;
            }
        }

        bitmap = Bitmap.createBitmap(bounds.getWidth2(), bounds.getHeight2(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        ownsBitmap = true;
    }

    public void attachView(View view){
        anchorView = view;
        int[] loc = {0, 0};
        view.getLocationInWindow(loc);
        int width = view.getWidth(), height = view.getHeight();
        // bounds takes the view's window position plus its current size, so attachView needs a
        // laid-out view. A zero width or height would make Bitmap.createBitmap throw.
        bounds.set(loc[0], loc[1], loc[0] + width, loc[1] + height);
        captureView(view);
    }

    public void dismiss(final FadeAnimation anim){
        // Repeat calls are ignored while a return animation is running.
        if (exiting){
            return;
        }
        exiting = true;
        PictureLayer sprite = new PictureLayer(bounds);
        TagLogger.logDebug(this, "dest:" + sprite.left +  "  " + sprite.top);
        // Without a tile the intro never ran, so everything is reset at once with no animation:
        // the source view is shown again and anim is dismissed immediately.
        if (tile == null){
            exiting = false;
            if (anchorView != null){
                anchorView.setVisibility(VISIBLE);
            }
            anim.dismissImmediately();
            started = false;
            synchronized (lock) {
                flags = 0;
            }
            anchorView = null;
            return;
        }
        // Clears the background so what lies behind shows through while the tile flies back.
        setBackgroundColor(0);
        animator.setSlotCount(1);
        animator.setAnimDuration(slowDuration);
        // The tile moves from its current rectangle back to the source rectangle.
        animator.setSlot(0, tile, tile.toRect(), sprite.toRect());
        animator.startAnimation(new CollageActionController.PhaseListener() {
            @Override
            public void onAnimationPhase(int phase) {
                // Performs the same reset as the no-tile path, run when the return animation
                // reports any phase other than 2.
                if (phase != 2){
                    exiting = false;
                    if (anchorView != null) {
                        anchorView.setVisibility(VISIBLE);
                    }
                    anim.dismissImmediately();
                    started = false;
                    synchronized (lock) {
                        flags = 0;
                    }
                    anchorView = null;
                }
            }
        });
    }

    public void setBitmap(Bitmap bitmap){
        // Null or recycled bitmaps are ignored, which leaves START_OUTRO clear.
        if (bitmap == null || bitmap.isRecycled()){
            return;
        }
        pendingBitmap = bitmap;
        synchronized (lock) {
            flags |= 1 << 1;
        }
        // Posting runs the outro attempt on the view's thread, and the current animation is
        // stopped before the flags are checked.
        post(new Runnable() {
            @Override
            public void run() {
                animator.stop();
                startOutro();
            }
        });
    }

    @Override
    public void computeScroll(){
        // View calls computeScroll while drawing, so each frame advances the controller's
        // animation here.
        animator.updateScroll();
    }

    @Override
    public void onDraw(Canvas canvas){
        if (tile != null) {
            // Clips to the tile's current rectangle and moves the origin there, so the tile draws
            // in its own local coordinates.
            Rect rect = tile.toRect();
            canvas.save();
            canvas.clipRect(rect);
            canvas.translate(rect.left, rect.top);
            tile.draw(canvas);
            canvas.restore();
            TagLogger.logDebug(this, "start ondraw " + System.currentTimeMillis());
        }
    }

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        // Posting lets startIntro run after layout completes, when getWidth and getHeight hold
        // final values; started keeps later layouts from restarting it.
        post(new Runnable() {
            @Override
            public void run() {
                startIntro();
            }
        });
    }

    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TagLogger.logDebug(this, "  " + getMeasuredWidth() + "  " + getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent (MotionEvent event){
        // The controller's touch result is what gets returned, while super still receives the
        // event.
        boolean res = animator.handleTouch(event);
        super.onTouchEvent(event);
        return res;
    }

    public void setImagePath(String path){
        imagePath = path;
    }
}
