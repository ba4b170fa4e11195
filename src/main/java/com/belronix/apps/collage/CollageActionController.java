/*
 * Turns touches on a stack of collage items into selection, dragging, two-finger zoom and
 * rotation, long presses and drops, then snaps the moved item back into place. handleTouch routes
 * down, move and up events, shifting coordinates by the item's offset before passing them on, and
 * handleMove builds a pinch matrix from the matrix captured at touch-down. On release,
 * computeSnapData measures the item's overflow, and animate either applies it at once or starts a
 * Scroller that the owner must poll through updateScroll. A separate ValueAnimator tweens item
 * bounds between slot rectangles filled by setSlotCount and setSlot.
 */
package com.belronix.apps.collage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.app.cache.geom.Vec2;

import java.util.LinkedList;

public class CollageActionController {
    /******************************************************************************************************
     * config variables
     ******************************************************************************************************/
    public final int FLAG_DRAG = 0x01, FLAG_SCALE = 0x02, FLAG_ROTATE = 0x04;
    /**
     * Has a bit of its own, but isFlagSet always reports it as off.
     */
    final int FLAG_RESERVED = 0x08;

    /******************************************************************************************************
     * for drawing
     ******************************************************************************************************/
    boolean dirty = true; // items need re-order
    /**
     * The front of the list is the topmost item: findItemAt tests it first, getDrawOrder places it
     * last, and a touched item that accepts the touch is moved to the front.
     */
    LinkedList<CollageItem> items; // all items
    Paint highlightPaint = new Paint(); // paint for the focused item
    /**
     * Cached item layers in back-to-front order, rebuilt by getDrawOrder only while dirty is set.
     */
    int[] drawOrder;

    /******************************************************************************************************
     * internals for action control
     ******************************************************************************************************/
    String tag = "CLActionControler";// TAG for debugging
    CollageItem currentItem; // current active item
    /**
     * Posts the delayed long-press check; see the constructor for the thread it binds to.
     */
    Handler handler;

    // flags
    int enabledFlags;

    /******************************************************************************************************
     * for gesture animation
     ******************************************************************************************************/
    public Vec2 downPoint = new Vec2(); // touch-down position

    PopupWindow popup; // popup window shown next to an item
    int animDuration = 250; // anim duration
    public Vec2 lastPoint = new Vec2(); // last touch position
    /**
     * Display density, used to turn the 8 dp tap slop into pixels (density 2 gives 16 px).
     */
    float density;
    /**
     * The Scroller counts from 0 to this value as a progress counter; 1024 makes the shift by 10
     * in updateScroll equal to dividing by it.
     */
    final int maxScroll = 1024;
    /**
     * Used only as a timer for the snap animation, not to scroll content.
     */
    Scroller scroller;
    /**
     * Drives the slot tween started by startAnimation; stop cancels it.
     */
    ValueAnimator animator;

    /**
     * Holds the target scale, translation and pivot of a running snap; null when none is running.
     */
    private PictureOffset pendingAnim; // pending snap animation
    /**
     * Sum of the per-move rotation angles while rotation is still armed; rotation starts only once
     * its absolute value passes touchSlop.
     */
    private int rotateAccum;
    boolean longPressed; // true if a long press action is triggered
    Matrix baseTransform; // item matrix at the start of the gesture / animation
    /**
     * skipNextEvent makes handleTouch drop exactly one event while a snap plays; nearStart stays
     * true until the finger first leaves the tap slop, holding back drags until then.
     */
    boolean animating, skipNextEvent, nearStart;// animating: avoids handling touches while the slot
    // animation runs.

    /******************************************************************************************************
     * for multi touch rotation
     ******************************************************************************************************/

    Matrix transform; // reused.
    /**
     * Midpoint of the two fingers when the pinch began; the pinch scales and rotates around it,
     * and computeSnapData scales around it too.
     */
    Vec2 pivot = new Vec2(); // rotate pivot
    /**
     * -1 when no pinch is in progress, otherwise the finger span at the pinch start, truncated to
     * a whole number; it is also the divisor of the scale formula.
     */
    float pinchStart;

    /**
     * Full translation of the running snap; updateScroll applies a growing fraction of it.
     */
    Vec2 scrollTranslation = new Vec2();
    private Vec2 scratchPoint = new Vec2();
    Vec2 currentVector, // current finger span
            startVector;// start finger span

    RectTween[] itemSlots; // tween animation between 2 states

    /**
     * Set once a pinch starts; on release it selects the branch that commits scale and rotation
     * before snapping.
     */
    boolean multiTouch; // is mult touch

    /**
     * Pinch scale relative to the touch-down matrix; reset to 1 on down and after it is committed.
     */
    float scaleFactor; // scale factor for multi touch
    /**
     * Pinch rotation in degrees relative to the touch-down matrix; added to the item's own
     * rotation on release.
     */
    int rotation;  // rotation angle for multi touch

    /**
     * Holds the item's answer to the last pinch matrix; once false, the rest of the pinch is
     * ignored and the release skips snapping.
     */
    boolean transformValid; // if current gesture s valid.

    /**
     * True for a plain tap or drag. A long press, the long-press check finding the finger moved,
     * or a pinch release clears it; while true, a small snap is applied at once and followed by
     * onDrop.
     */
    boolean pressed; // flag to cancel long press

    /******************************************************************************************************
     * zoom control
     ******************************************************************************************************/

    private int pickBound(float i, float j, int code) {
        int v = (int) i;
        int cur = (int) j;
        return (code == 1 ? (v > cur ? v : cur) : (v < cur ? v : cur));
    }

    /**
     * Returns the signed angle in whole degrees from v1 to v2: the cosine formula gives its size,
     * and rotating v2 so that v1 lies on the positive x axis gives its sign from the rotated y. A
     * zero-length vector makes the math NaN, and the cast then yields 0.
     */
    private int angleBetween(final Vec2 v1, Vec2 v2) {
        double c = ((v1.x * v2.x) + (v1.y * v2.y))
                / (Math.sqrt((v1.x * v1.x) + (v1.y * v1.y)) * Math.sqrt((v2.x * v2.x) + (v2.y * v2.y)));
        double angle = Math.acos(c) * 180.0 / Math.PI;
        // c is reused for v1's own angle from the x axis, negated when v1 has a negative y.
        c = Math.acos(1.0f * v1.x / Math.sqrt((v1.x * v1.x) + (v1.y * v1.y))) * 180.0 / Math.PI;
        if (v1.y < 0) c = -c;
        v2 = rotatePoint(v2, new Vec2(0, 0), (int) -c);
        // Example: v1 = (1, 0) and v2 = (0, 1) give 90 with no extra rotation, and the rotated
        // v2.y of 1 keeps it at 90; v2 = (0, -1) gives -90.
        return v2.y < 0 ? (int) -angle : (int) angle;
    }

    /**
     * Rotates point around pivot by _angle degrees with the standard 2D rotation and truncates the
     * result to whole coordinates.
     */
    private Vec2 rotatePoint(final Vec2 point, final Vec2 pivot, final int _angle) {
        int x = point.x - pivot.x;
        int y = point.y - pivot.y;
        double angle = _angle * Math.PI * 1.0 / 180;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec2((int) (pivot.x + (x * cos - y * sin)), (int) (pivot.y + (x * sin + y * cos)));
    }

    /**
     * Returns the first item in list order whose bounds contain the point, so the topmost item
     * wins. As a side effect, it copies that item's matrix into baseTransform as the start of the
     * gesture.
     */
    private CollageItem findItemAt(float x, float y) {
        // search from top
        for (CollageItem rect : items) {
            Log.e("CLA:", "rect ==null? " + (rect == null));
            if (rect != null && (containsPoint(rect, x, y))) {
                baseTransform.set(rect.getMatrix());
                return rect;
            }
        }
        return null;
    }

    /**
     * Moves every slot owner to its tween rectangle at progress v, from 0 to 1; every slot must
     * have been filled by setSlot before the animator runs.
     */
    private void updateItemRects(float v) {
        for (RectTween tw : itemSlots) {
            CollageItem owner = tw.owner;
            Rect rect = tw.interpolate(v);
            owner.setBounds(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Writes the vector from the second pointer to the first into vec and returns its length; the
     * event must carry at least two pointers.
     */
    private float computeSpan(final MotionEvent event, Vec2 vec) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        vec.set(dx, dy);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Rebuilds the pinch matrix from the touch-down matrix, scaling and rotating around pivot. The
     * scale follows half the change in finger span: pinchStart 200 and span 300 give 100 * 0.5 /
     * 200 + 1 = 1.25. The item's return value decides whether the gesture stays valid.
     */
    private void applyZoomRotate(float span, int rot) {
        float scaleFactor = (span - pinchStart) * 0.5f / pinchStart + 1.0f;
        transform.set(baseTransform);
        transform.postScale(scaleFactor, scaleFactor, pivot.x, pivot.y);
        transform.postRotate(rot, pivot.x, pivot.y);
        this.scaleFactor = scaleFactor;
        rotation = rot;
        transformValid = currentItem.setRotatedMatrix(true, 0, 0, transform);
    }

    private void setCenter(Vec2 outCenter, final MotionEvent event) {
        outCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    private void log(String msg) {
        Log.e(tag, msg);
    }


    // set the slot count
    public void setSlotCount(int count) {
        // Replaces all slots with empty ones; each index must then be filled with setSlot before
        // startAnimation.
        itemSlots = new RectTween[count];
    }

    // fill the slots with right values
    public void setSlot(int slotId, CollageItem item, Rect from, Rect to) {
        // Each slot tweens one item's bounds from one rectangle to another during startAnimation.
        itemSlots[slotId] = new RectTween();
        itemSlots[slotId].setup(item, from, to);
    }

    /**
     * Shows view in a non-focusable popup at the top of rect, with rect measured relative to
     * anchor's position in its window.
     */
    public void showPopup(final View view, View anchor, Rect rect) {
        if (view == null) {
            return;
        }
        int w = rect.width();
        int h = rect.height();
        // Mode 0 is UNSPECIFIED, so the view reports its natural size and the rect dimensions are
        // only hints.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, 0);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        view.measure(widthMeasureSpec, heightMeasureSpec);
        // The popup is at least the view's width plus 100 px, and a narrower rect is widened
        // around its center. Example: rect.left 50, width 200 and measured width 260 give width
        // 360, shift 80 and offset -30.
        int width = view.getMeasuredWidth() + 100;
        int w2 = rect.width();
        int offset = rect.left;
        if (w2 < width) {
            int offset2 = (width - w2) / 2;
            offset = rect.left - offset2;
            w2 = width;
        }

        // Created once and reused until dismissPopup drops it.
        if (popup == null) {
            popup = new PopupWindow(anchor.getContext());
            popup.setFocusable(false);
            popup.setBackgroundDrawable(new BitmapDrawable());
        }

        popup.setWidth(w2);
        popup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);

        if (popup.isShowing()) {
            // A visible popup ignores new content, so it is closed and shown again below.
            popup.dismiss();
        }
        popup.setContentView(view);
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);

        if (!popup.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Window coordinates: the anchor origin plus the rect's left, or the widened offset,
            // and one pixel below the rect's top.
            popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, offset + location[0],
                    location[1]
                            + rect.top + 1);
        } else {
            // A visible popup is closed above, so this branch only refreshes the current state.
            popup.update();
        }
    }

    /**
     * True while the point stays strictly within 8 dp of downPoint on both axes; at density 2 the
     * slop is 16 px, so a 15 px move still counts as near.
     */
    private boolean isNear(final Vec2 downPoint, float x, float y) {
        int dx = (int) Math.abs(downPoint.x - x);
        int dy = (int) Math.abs(downPoint.y - y);
        int slop = (int) (8.0F * density);
        boolean isCancel = dx < slop && dy < slop;
        return isCancel;
    }

    /**
     * Applies a snap result. Null commits the current matrix; a pure translation within 8 dp is
     * applied at once and ends the gesture; anything else starts the timed snap that updateScroll
     * plays.
     */
    public void animate(PictureOffset oft) {
        Log.e("CLA", "" + "start ani called ..." + (oft == null));
        if (oft == null) {
            // apply the current matrix immediately.
            currentItem.setMatrixAnimated(false, currentItem.getScale(), null);
            return;
        }
        if (oft.scale == 1.0f && oft.isWithin((int) (8.0F * density))) {
            Log.d("CLA", "start ani abort!!!!!!");
            Matrix matrix = currentItem.getMatrix();
            matrix.postTranslate(oft.delta.x, oft.delta.y);
            currentItem.setMatrixAnimated(false, currentItem.getScale(), matrix);
            scroller.abortAnimation();
            skipNextEvent = false;
            currentItem = null;
        } else {
            pendingAnim = oft;
            Log.d("CLA", "start ani " + pendingAnim.scale + "   " + pendingAnim.delta.x + "   "
                    + pendingAnim.delta.y);
            // Snapshot of the start matrix, so that each frame rebuilds from it instead of
            // compounding.
            this.baseTransform.set(currentItem.getMatrix());
            scrollTranslation.set(oft.delta.x, oft.delta.y);
            // Progress runs from 0 to maxScroll over animDuration ms.
            scroller.startScroll(0, 0, maxScroll, 0, animDuration);
            currentItem.setMatrixAnimated(true, 0, null);
            skipNextEvent = true;
        }
    }

    /**
     * Jumps a running snap to its end state; stop calls it after aborting the Scroller. Unlike the
     * last frame of updateScroll, it leaves currentItem set.
     */
    private void finishScroll() {
        if (pendingAnim == null || currentItem == null) return;
        float scale = pendingAnim.scale;
        Matrix matrix = transform;
        matrix.set(baseTransform);
        matrix.postScale(scale, scale, pendingAnim.offsetX, pendingAnim.offsetY);
        matrix.postTranslate(scrollTranslation.x, scrollTranslation.y);
        Log.e("TXH", "compute scrolll..end." + scale);
        currentItem.setMatrixAnimated(false, scale * currentItem.getScale(), matrix);
        skipNextEvent = false;
        pendingAnim = null;
    }

    /**
     * Must be polled, usually once per frame, while a snap runs; returns early once the Scroller
     * has finished or nothing is pending.
     */
    public void updateScroll() {
        if (!scroller.computeScrollOffset()) return;
        if (pendingAnim == null || currentItem == null) return;
        Matrix matrix = currentItem.getMatrix();
        int dx = 0, dy = 0;
        float scale;
        int currX = scroller.getCurrX();
        // The Scroller lands on exactly maxScroll at its last step, so this branch commits the
        // final matrix, hands the item its new total scale and ends the gesture.
        if (currX == maxScroll) {
            scale = pendingAnim.scale;
            matrix.set(baseTransform);
            matrix.postScale(scale, scale, pendingAnim.offsetX, pendingAnim.offsetY);
            matrix.postTranslate(scrollTranslation.x, scrollTranslation.y);
            Log.e("TXH", "compute scrolll..end." + scale);
            currentItem.setMatrixAnimated(false, scale * currentItem.getScale(), matrix);
            skipNextEvent = false;
            currentItem = null;
            pendingAnim = null;
        } else {
            // The shift by 10 divides by maxScroll: a translation of 200 at currX 512 gives 100.
            dx = (scrollTranslation.x * currX) >> 10;
            dy = (scrollTranslation.y * currX) >> 10;
            // Scale moves linearly from 1 to the target: target 1.5 at currX 512 gives 1 - 512 *
            // (1 - 1.5) / 1024 = 1.25.
            scale = 1.0f - currX * (1.0f - pendingAnim.scale) / maxScroll;
            Log.e("TXH", "compute scrolll...appedn scal." + scale + " dx " + dx + "   " + dy);
            matrix.set(baseTransform);
            matrix.postScale(scale, scale, pendingAnim.offsetX, pendingAnim.offsetY);
            matrix.postTranslate(dx, dy);
            currentItem.setMatrixAnimated(true, 0, matrix);
            skipNextEvent = true;
        }
    }

    /**
     * Measures the item's transformed extent against its display size and returns the scale and
     * rotated translation for the snap. Returns null when no change is needed or the item has no
     * matrix or original size.
     */
    private PictureOffset computeSnapData() {
        Log.d(tag, "makeAnimationData ");
        int left, top, right, bottom;
        if (currentItem == null) return null;
        Vec2 level = currentItem.getOriginalSize();
        Matrix mMatrix = currentItem.getMatrix();
        if (mMatrix == null || level == null) {
            log("mrect matrix is null");
            return null;
        }

        // Corners of the picture at its original size, mapped through the current matrix; the
        // mapped top-left corner becomes the scale pivot of the result.
        float[] points = new float[]{
                0, 0, level.x, 0, 0, level.y, level.x, level.y
        };
        mMatrix.mapPoints(points);
        int offsetX = (int) (points[0]);
        int offsetY = (int) (points[1]);

        // The bounds corners are passed through an EdgeWarper built from the mapped corners before
        // their extent is measured.
        EdgeWarper edgeWarper = new EdgeWarper(points);
        Rect rect = currentItem.getBounds();
        points = new float[]{
                0, 0, rect.width(), 0, 0, rect.height(), rect.width(), rect.height()
        };
        edgeWarper.warp(points);
        // The minimum of the four x values gives left; the next blocks find top, right and bottom
        // the same way, forming an axis-aligned box.
        left = pickBound(points[0], points[2], -1);
        left = pickBound(left, points[4], -1);
        left = pickBound(left, points[6], -1);

        top = pickBound(points[1], points[3], -1);
        top = pickBound(top, points[5], -1);
        top = pickBound(top, points[7], -1);

        right = pickBound(points[0], points[2], 1);
        right = pickBound(right, points[4], 1);
        right = pickBound(right, points[6], 1);

        bottom = pickBound(points[1], points[3], 1);
        bottom = pickBound(bottom, points[5], 1);
        bottom = pickBound(bottom, points[7], 1);

        Vec2 size = currentItem.getDisplaySize();

        // Box size over display size on each axis: a 600 x 300 box against 400 x 400 gives 1.5 and
        // 0.75, so scale becomes 1.5.
        float ratiox = (right - left) * 1.0f / size.x;
        float ratioy = (bottom - top) * 1.0f / size.y;
        // the larger ratio decides the scale
        float scale = ratiox > ratioy ? ratiox : ratioy;

        // Only an exact ratio of 1 takes the translation-only path.
        if (scale == 1) {
            // need translate
            int dx = left, dy = top;
            // A negative left is used as is; otherwise dx is how far right overshoots the display
            // width, so right 430 against width 400 gives 30. The same rule applies to y.
            if (left >= 0) {
                dx = 0;
                if (right > size.x) {
                    dx = right - size.x;
                }
            }

            if (top >= 0) {
                dy = 0;
                if (bottom > size.y) {
                    dy = bottom - size.y;
                }
            }
            if (dx == 0 && dy == 0) {
                log("dx dy 0s");
                return null;
            }

            // The matrix is overwritten with a pure rotation, so mapPoints turns the offset into
            // the item's rotated frame.
            mMatrix.setRotate(currentItem.getRotation());
            float[] dpts = {
                    dx, dy
            };
            mMatrix.mapPoints(dpts);
            return new PictureOffset((int) dpts[0], (int) dpts[1], 1);

        }

        // Scale path: the matrix and display size are scaled, and the mapped and warped origin em
        // shifts the far edges.
        mMatrix.postScale(scale, scale, pivot.x, pivot.y);
        size.x = (int) (size.x * scale);
        size.y = (int) (size.y * scale);
        float[] em = new float[]{
                0, 0
        };
        mMatrix.mapPoints(em);
        edgeWarper.warp(em);

        size.x = (int) (size.x + em[0]);
        size.y = (int) (size.y + em[1]);

        int dx = 0;
        int dy = 0;

        // Each axis is clamped against the shifted edges, near edge first, then far edge, and em
        // is added back afterwards.
        if (left < em[0]) {
            dx = (int) (left - em[0]);
        } else if (right > size.x) {
            dx = right - size.x;
        }

        if (top < em[1]) {
            dy = (int) (top - em[1]);
        } else if (bottom > size.y) {
            dy = bottom - size.y;
        }

        dx += em[0];
        dy += em[1];

        if (dx == 0 && dy == 0 && scale == 1) {
            return null;
        }
        // rotate the offset into the item's orientation
        mMatrix.setRotate(currentItem.getRotation());
        float[] dpts = {
                dx, dy
        };
        mMatrix.mapPoints(dpts);
        // The pivot is the mapped top-left corner computed at the start; updateScroll and
        // finishScroll scale around it.
        PictureOffset offget = new PictureOffset((int) dpts[0], (int) dpts[1], scale);
        offget.offsetX = offsetX;
        offget.offsetY = offsetY;
        return offget;
    }

    /**
     * The test is inclusive on all four edges, so a touch exactly on the border counts as a hit.
     */
    private boolean containsPoint(CollageItem collageItem, float x, float y) {
        Rect rect = collageItem.getBounds();
        if (rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y) {
            return true;
        }
        return false;
    }

    /**
     * Runs longPressDelay ms after touch-down. If the finger is still within the tap slop, it
     * marks a long press and sends the point in item coordinates; otherwise it clears pressed so
     * the release is not treated as a tap.
     */
    Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (currentItem != null) {
                if (isNear(downPoint, lastPoint.x, lastPoint.y)) {
                    longPressed = true;
                    Log.e("ACT:>>>>>", "long click invoked");
                    Vec2 o = currentItem.getOffset();
                    currentItem.onLongPress(lastPoint.x - o.x, lastPoint.y - o.y);
                } else {
                    pressed = false;
                }
            }
        }
    };
    /**
     * Compared with rotateAccum, a sum of degrees, so it serves as the rotation threshold.
     */
    private final int touchSlop = 10;

    /**
     * Removing before posting keeps at most one check pending.
     */
    private void scheduleLongPress() {
        longPressed = false;
        if (handler != null) {
            handler.removeCallbacks(longPressRunnable);
            handler.postDelayed(longPressRunnable, longPressDelay);
        }
    }

    /**
     * Delay in milliseconds before the long-press check runs.
     */
    int longPressDelay = 300;

    private void cancelLongPress() {
        if (handler != null) {
            handler.removeCallbacks(longPressRunnable);
        }
    }

    /**
     * Ends both animations: the snap is committed at its end state, and the slot animator is
     * cancelled, whose cancel listener moves items to their final rectangles.
     */
    public void stop() {
        scroller.abortAnimation();
        finishScroll();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the controller must be
     * created on a thread that has one, such as the UI thread.
     */
    public CollageActionController(Context context) {
        scroller = new Scroller(context);
        density = context.getResources().getDisplayMetrics().density;
        items = new LinkedList<CollageItem>();
        startVector = new Vec2();
        currentVector = new Vec2();
        transform = new Matrix();
        baseTransform = new Matrix();
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Style.FILL);
        // 0x0000FFFF sets bits 0 to 2, enabling drag, scale and rotation.
        enabledFlags = 0x0000FFFF; // all on by default
        handler = new Handler();
    }

    /**
     * Replaces all flags at once; for example, FLAG_DRAG | FLAG_SCALE turns rotation off.
     */
    public void setFlags(int flags) {
        enabledFlags = flags;
    }

    /**
     * Receives START, END or CANCEL from the animator started by startAnimation.
     */
    public interface PhaseListener {
        static final int CANCEL = 0, END = 1, START = 2;

        void onAnimationPhase(int phase);
    }

    /**
     * Array order becomes list order, so index 0 is hit-tested first and drawn last. A null array
     * empties the list and returns before the draw order is rebuilt.
     */
    public void setItems(CollageItem[] items) {
        if (this.items != null) {
            this.items.clear();
        }
        if (items == null) return;
        for (CollageItem rect : items) {
            this.items.add(rect);
        }
        dirty = true;
        getDrawOrder();
    }

    /**
     * Returns false for an event swallowed during a snap or a slot animation, and true otherwise.
     */
    public boolean handleTouch(MotionEvent event) {
        // One event is dropped each time the flag is set; animate and updateScroll set it while
        // the snap plays.
        if (skipNextEvent) {
            skipNextEvent = false;
            return false;
        }
        if (animating) {
            animating = true;
            return false;
        }
        final int action = event.getAction();
        lastPoint.set(event.getX(), event.getY());
        // Pointer down and up codes for extra fingers match no case; pinches are detected in
        // handleMove from the pointer count.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                scheduleLongPress();
                scaleFactor = 1.0f;
                rotation = 0;
                transformValid = true;
                nearStart = true;
                multiTouch = false;
                pinchStart = -1;
                currentItem = findItemAt(event.getX(), event.getY());
                if (currentItem != null) {
                    Vec2 o = currentItem.getOffset();
                    event.setLocation(event.getX() - o.x,
                            event.getY() - o.y);
                    // An item that rejects the down is not selected; one that accepts it moves to
                    // the front, and the draw order is marked stale.
                    if (!currentItem.onTouch(event)) {
                        currentItem = null;
                    } else {
                        items.remove(currentItem);
                        items.addFirst(currentItem);
                        dirty = true;
                    }
                }
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                cancelLongPress();
                if (currentItem != null) {

                    Vec2 o = currentItem.getOffset();
                    float x = event.getX() - o.x;
                    float y = event.getY() - o.y;
                    event.setLocation(x, y);

                    currentItem.onTouch(event);
                    // A pinch the item rejected ends the gesture here without snapping.
                    if (!transformValid) return true;

                    // Commits the pinch: the item gets its total scale and angle along with the
                    // last pinch matrix, and then the snap is animated.
                    if (multiTouch) {
                        pressed = false;
                        Matrix matrix = transform;
                        float scale = currentItem.getScale();
                        int angle = currentItem.getRotation() + rotation;
                        currentItem.setRotatedMatrix(false, scale * scaleFactor, angle, matrix);
                        scaleFactor = 1.0f;
                        rotation = 0;
                        animate(computeSnapData());
                    } else {
                        if (longPressed) {
                            pressed = false;
                        }
                        PictureOffset oft = computeSnapData();
                        // For a tap or drag without a long press, no offset or one within 8 dp is
                        // applied immediately and the item gets onDrop; otherwise the snap
                        // animates.
                        if (pressed) {
                            if (oft == null){
                                currentItem.setMatrixAnimated(false, currentItem.getScale(), null);
                                currentItem.onDrop(x, y);
                                return true;
                            }
                            if (oft.isWithin((int) (8.0F * density))) {
                                Matrix matrix = currentItem.getMatrix();
                                matrix.postTranslate(oft.delta.x, oft.delta.y);
                                currentItem.setMatrixAnimated(false, currentItem.getScale(), matrix);
                                scroller.abortAnimation();
                                skipNextEvent = false;
                                currentItem.onDrop(x, y);
                                currentItem = null;
                                return true;
                            }
                        }
                        animate(oft);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
        }
        return true;
    }

    /**
     * One pointer drags once the finger leaves the slop, and two or more pointers pinch. A return
     * to one finger after a pinch is sent to the item as a fresh down, so the drag restarts from
     * there.
     */
    public void handleMove(MotionEvent event) {
        log("onMove");
        float x = event.getX();
        float y = event.getY();
        if (currentItem == null) {
            log("mRect is null");
            return;
        }
        Vec2 o = currentItem.getOffset();
        event.setLocation(x - o.x, y - o.y);

        if (event.getPointerCount() == 1) {
            boolean dragEnabled = isFlagSet(FLAG_DRAG);
            // single drag
            if (pinchStart != -1) {
                event.setAction(MotionEvent.ACTION_DOWN);
                rotateAccum = 0;
                if (dragEnabled) {
                    currentItem.onTouch(event);
                }
            } else if (dragEnabled) {
                if (nearStart) {
                    nearStart = isNear(downPoint, x, y);
                    Log.e("CLCC", "is near" + nearStart);
                }
                if (!nearStart) {
                    currentItem.onTouch(event);
                }
            }
            // reset pinch flag
            pinchStart = -1;
        } else {
            if (!transformValid) return;

            cancelLongPress();
            // On the first pinch move, the pivot, starting vector and span are recorded and
            // rotation is armed; nothing is applied yet.
            if (pinchStart == -1) {
                setCenter(pivot, event);
                rotateAccum = 0;
                rotateArmed = true;
                multiTouch = true;
                pinchStart = (int) computeSpan(event, startVector);
            } else {
                float span = computeSpan(event, currentVector);
                // rotation is negated
                int rot = -angleBetween(startVector, currentVector);
                int finalRot = 0;
                // Rotation stays at 0 until the summed angles pass touchSlop, after which the full
                // angle from the start is used, so small twists during a zoom do not rotate.
                if (rotateArmed) {
                    rotateAccum += rot;
                    if (Math.abs(rotateAccum) > touchSlop) {
                        rotateArmed = false;
                        finalRot = rot;
                    }
                } else {
                    finalRot = rot;
                }
                // A disabled scale uses pinchStart as the span, which yields factor 1; a disabled
                // rotation uses 0.
                span = isFlagSet(FLAG_SCALE) ? span : pinchStart;
                finalRot = isFlagSet(FLAG_ROTATE) ? finalRot : 0;
                applyZoomRotate(span, finalRot);
            }
        }
    }

    /**
     * True from the start of a pinch until rotation passes its threshold.
     */
    boolean rotateArmed;

    /**
     * Shifts the requested bit down to bit 0 and tests it; FLAG_RESERVED and unknown values return
     * false. Example: enabledFlags 0b101 allows drag and rotate but not scale.
     */
    public boolean isFlagSet(int flag) {
        int last = 0;
        switch (flag) {
            case FLAG_DRAG:
                last = enabledFlags;
                break;
            case FLAG_SCALE:
                last = (enabledFlags >> 1);
                break;
            case FLAG_ROTATE:
                last = (enabledFlags >> 2);
                break;
            case FLAG_RESERVED:
                break;
        }
        return (last & 1) == 1;
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Drops the popup so that the next showPopup builds a new one.
     */
    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void setAnimDuration(int duration) {
        animDuration = duration;
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Layers in reverse list order, so the front item is drawn last: items with layers 3, 1, 2
     * give [2, 1, 3]. The cached array is returned until dirty is set, and a null item makes it
     * return null.
     */
    public int[] getDrawOrder() {
        if (dirty) {
            dirty = false;
        } else {
            return drawOrder;
        }
        int size = items.size();
        drawOrder = new int[size];
        int last = size - 1;
        for (int i = 0; i < size; i++) {
            CollageItem item = items.get(i);
            if (item == null) return null;
            drawOrder[last - i] = item.getLayer();
        }

        return drawOrder;
    }

    /**
     * Tweens every slot from 0 to 1 over animDuration ms; setSlotCount and setSlot must fill all
     * slots first. animating makes handleTouch ignore touches until the animation ends or is
     * cancelled.
     */
    public void startAnimation(final PhaseListener listener) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(animDuration);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationPhase(PhaseListener.START);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationPhase(PhaseListener.END);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled tween still leaves items at their target rectangles.
                updateItemRects(1);
                // update items
                if (listener != null) {
                    listener.onAnimationPhase(PhaseListener.CANCEL);
                }
                animating = false;
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                updateItemRects(v);
            }
        });
        animator.start();
        animating = true;
    }
}
