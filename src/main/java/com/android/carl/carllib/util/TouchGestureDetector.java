/*
 * Turns a stream of MotionEvents into callbacks on a GestureListener, limited to the gestures
 * whose bits are set in the mask given at construction. onTouchEvent must get every event of a
 * touch sequence in order, and it does nothing until a listener is set. A down records the start
 * point and pointer spread, moves report scroll steps or scale factors, and the up reports a fling
 * direction, a tap or long press, and the release velocity. The down point, previous position,
 * pointer count and phase carry over between calls, so an instance follows one touch sequence at a
 * time.
 */
package com.android.carl.carllib.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Turns raw touch events into drag, fling, pinch, scale, tap and long-press callbacks
 * for the gestures enabled in the bit mask given to the constructor.
 */
public class TouchGestureDetector {
    final static public int DRAG = 1;
    final static public int ZOOM = 2;
    /**
     * Fling directions passed to onFling; the values 1 to 4 are separate from DRAG and ZOOM, which
     * arrive as the style argument.
     */
    final static public int FLING_LEFT = 1;
    final static public int FLING_RIGHT = 2;
    final static public int FLING_UP = 3;
    final static public int FLING_DOWN = 4;
    /**
     * Each gesture flag is one bit: DRAG 1, VELOCITY 2, FLING 4, PINCH 8, SCALE 16, TAP 32,
     * LONGPRESS 64, POINTER 128. Combine them with | for the constructor.
     */
    final static public int GESTURE_DRAG = 1;
    final static public int GESTURE_VELOCITY = GESTURE_DRAG << 1;
    final static public int GESTURE_FLING = GESTURE_VELOCITY << 1;
    final static public int GESTURE_PINCH = GESTURE_FLING << 1;
    final static public int GESTURE_SCALE = GESTURE_PINCH << 1;
    final static public int GESTURE_TAP = GESTURE_SCALE << 1;
    final static public int GESTURE_LONGPRESS = GESTURE_TAP << 1;
    final static public int GESTURE_POINTER = GESTURE_LONGPRESS << 1;
    int enabledGestures;
    GestureListener listener;
    boolean tapping;
    boolean moved;
    VelocityTracker velocityTracker;
    boolean trackVelocity;
    int maxVelocity;
    /**
     * A press held over 250 ms without leaving the slop is a long press, and a fling needs a
     * displacement of at least 100 pixels on one axis.
     */
    int longPressTimeout = 250;
    int minSwipe = 100;
    int velocityUnits = 100;
    int slop;
    /**
     * Progress of the current touch: 0 after a down, 2 once a long press fires, 3 once a scale
     * step is reported. A tap needs phase 1 or less and a long press 2 or less, so scaling
     * suppresses both.
     */
    int phase;
    float initialSpread;
    PointF downPoint;
    PointF startPoint;
    PointF midPoint;
    long downTime;
    int lastPointerCount;
    int gestureMode;

    public TouchGestureDetector(int gestures, float scale) {
        this.enabledGestures = gestures;
        downPoint = new PointF();
        midPoint = new PointF();
        startPoint = new PointF();
        trackVelocity = isGestureEnabled(GESTURE_VELOCITY);

        if (trackVelocity)
            velocityTracker = VelocityTracker.obtain();

        // The slop grows with scale: with 2.0 a finger must move 12 pixels before a drag starts or
        // before a release stops counting as a tap.
        slop = (int) (6 * scale);
    }

    /**
     * velX and velY hold absolute displacements since the down point, not speeds. Example: dx =
     * -150 and dy = 40 give 150 and 40. Only x passes 100, so the fling is horizontal, and because
     * dx is negative it is FLING_LEFT. When both axes pass 100 the fling is vertical unless x is
     * larger.
     */
    private void dispatchFling(float dx, float dy) {
        float velX = Math.abs(dx);
        float velY = Math.abs(dy);
        if (velX < minSwipe && velY < minSwipe)
            return;
        boolean swipe = false;
        if (velX > minSwipe && velY > minSwipe)
            swipe = (velX / velY) > 1.0f ? false : true;
        else if (velX < minSwipe)
            swipe = true;

        if (swipe) {
            if (dy < 0)
                listener.onFling(FLING_UP, gestureMode);
            else
                listener.onFling(FLING_DOWN, gestureMode);
        } else {
            if (dx < 0)
                listener.onFling(FLING_LEFT, gestureMode);
            else
                listener.onFling(FLING_RIGHT, gestureMode);
        }
    }

    /**
     * Reads pointers 0 and 1, so it and spacing are called only when two pointers are down.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2.0f, y / 2.0f);
    }

    private boolean isGestureEnabled(int gesture) {
        int bit = 0;
        switch (gesture) {
            case GESTURE_DRAG:
                bit = 0;
                break;
            case GESTURE_VELOCITY:
                bit = 1;
                break;
            case GESTURE_FLING:
                bit = 2;
                break;
            case GESTURE_PINCH:
                bit = 3;
                break;
            case GESTURE_SCALE:
                bit = 4;
                break;
            case GESTURE_TAP:
                bit = 5;
                break;
            case GESTURE_LONGPRESS:
                bit = 6;
                break;
            case GESTURE_POINTER:
                bit = 7;
                break;
            default:
                return false;
        }

        // For example a mask of 33 (DRAG | TAP) has bits 0 and 5 set.
        if (((enabledGestures >> bit) & 1) == 1) return true;

        return false;

    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private boolean withinSlop(float dx, float dy) {
        return Math.abs(dx) < slop && Math.abs(dy) < slop;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public boolean isMoved() {
        return moved;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null)
            return false;

        if (trackVelocity)
            velocityTracker.addMovement(event);

        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        float spread = -1;
        switch (event.getActionMasked()) {
            // Without GESTURE_POINTER an extra finger is left unhandled and false is returned.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isGestureEnabled(GESTURE_POINTER))
                    return false;
                // an extra pointer restarts the gesture like a first touch
            case MotionEvent.ACTION_DOWN:

                phase = 0;
                moved = false;
                // The listener decides whether the sequence is tracked. When it declines, only
                // startPoint is updated and false is returned, and downPoint keeps its previous
                // value.
                boolean handled = listener.onDown(x, y);
                downTime = System.currentTimeMillis();
                if (handled) {
                    if (isGestureEnabled(GESTURE_PINCH) || isGestureEnabled(GESTURE_SCALE)) {
                        lastPointerCount = event.getPointerCount();
                        // Pointer counts are capped at 2, so a third finger compares equal to two
                        // and does not restart the zoom.
                        if (lastPointerCount >= 2)
                            lastPointerCount = 2;
                        gestureMode = TouchGestureDetector.DRAG;
                        initialSpread = -1;
                        if (lastPointerCount == 2) {
                            computeMidpoint(midPoint, event);
                            initialSpread = spacing(event);
                        }
                    }

                    downPoint.set(x, y);
                } else {
                    startPoint.set(x, y);
                    return false;
                }

                break;
            case MotionEvent.ACTION_MOVE:

                boolean scale = isGestureEnabled(GESTURE_PINCH);
                boolean hasZoom = isGestureEnabled(TouchGestureDetector.GESTURE_SCALE);
                if (scale || hasZoom) {
                    int pointCount = event.getPointerCount();
                    if (pointCount >= 2)
                        pointCount = 2;
                    if (pointCount == 2) {

                        // A change to two pointers switches the mode to ZOOM and records a new
                        // midpoint. With SCALE enabled it also records a new baseline spread, and
                        // scaling is reported from the next move.
                        if (lastPointerCount != pointCount) {


                            listener.onPointerCountChange(pointCount);
                            gestureMode = TouchGestureDetector.ZOOM;
                            computeMidpoint(midPoint, event);

                            if (hasZoom) {
                                float sp = spacing(event);
                                initialSpread = sp;
                            }
                        } else if (hasZoom) {
                            spread = spacing(event);

                            // The factor is one plus half the relative change in spread: going
                            // from a baseline of 200 to 300 pixels gives 1 + 50 / 200 = 1.25.
                            float factor = (spread - initialSpread) / 2f;
                            factor /= initialSpread;

                            factor += 1.0f;
                            listener.onScale(midPoint, factor);
                            phase = 3;
                        }
                    } else {
                        spread = -1;
                    }
                    lastPointerCount = pointCount;
                }
                boolean drag = isGestureEnabled(GESTURE_DRAG);
                // spread stays -1 unless a scale step was reported in this event, so no event both
                // scrolls and scales.
                if (drag && spread == -1) {
                    // Deltas run from the current point back to the previous event's point, so
                    // moving 5 pixels right reports dx = -5. startPoint is updated at the end of
                    // each event, so every report is incremental.
                    float dx = startPoint.x - x;
                    float dy = startPoint.y - y;

                    if (!moved) {
                        // Scrolling starts only once the finger leaves the slop square around the
                        // down point, and moved then stays true until the next down.
                        if (Math.abs(downPoint.x - x) < slop && Math.abs(downPoint.y - y) < slop) {
                            break;
                        } else {
                            moved = true;
                        }
                    }

                    listener.onScroll(dx, dy);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!isGestureEnabled(GESTURE_POINTER))
                    return false;
            case MotionEvent.ACTION_UP:

                // Unlike the scroll deltas, these are the total movement since the down point,
                // signed in the finger's direction.
                float dx = x - downPoint.x;
                float dy = y - downPoint.y;

                if (isGestureEnabled(GESTURE_VELOCITY)) {
                    maxVelocity = listener.getMaxVelocity(dx, dy);
                    // trackVelocity is set exactly when VELOCITY is enabled, so both values are
                    // refreshed before the tracker uses them; a maximum of 8000 gives a unit of
                    // 2000.
                    velocityUnits = maxVelocity >> 2;
                }


                if (isGestureEnabled(GESTURE_FLING))
                    dispatchFling(dx, dy);

                boolean tap = isGestureEnabled(GESTURE_TAP);
                boolean longPress = isGestureEnabled(GESTURE_LONGPRESS);
                if (tap || longPress) {
                    tapping = withinSlop(dx, dy);
                    if (tapping) {
                        if (longPress && phase <= 2)
                        {

                            long time = System.currentTimeMillis();
                            // downTime now holds the press duration; the next down sets it again.
                            downTime = time - downTime;
                            if (downTime > longPressTimeout)
                            {
                                phase = 2;
                                tapping = false;
                                listener.onLongPress(downPoint.x, downPoint.y);
                                listener.onVelocity(0, 0);
                                // Returning here skips the startPoint update at the end of the
                                // method.
                                return true;
                            }
                        }

                        if (tap && phase <= 1) {
                            listener.onTap(downPoint.x, downPoint.y);
                            listener.onVelocity(0, 0);
                            // A tap reports zero velocity and skips the tracker.
                            break;
                        }
                    }
                }

                if (trackVelocity) {
                    velocityTracker.computeCurrentVelocity(velocityUnits, maxVelocity);

                    float velX = velocityTracker.getXVelocity();
                    float velY = velocityTracker.getYVelocity();
                    listener.onVelocity(velX, velY);
                } else
                    listener.onVelocity(0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                tapping = false;
                // Setting moved keeps isMoved true after a cancelled sequence.
                moved = true;
                listener.onVelocity(0, 0);
                break;
        }
        startPoint.set(x, y);
        return true;
    }

    public interface GestureListener {
        boolean onDown(float xDown, float yDown);

        void onVelocity(float velX, float velY);

        void onFling(int dir, int style);

        void onTap(float xDown, float yDown);

        void onLongPress(float xDown, float yDown);

        void onPointerCountChange(int count);

        void onScale(PointF mid, float scale);

        void onScroll(float dx, float dy);

        int getMaxVelocity(float dx, float dy);

    }


}
