/*
 * Lays out child 0 at the centre and spaces every other child evenly on a circle, drawing an oval
 * drawable behind them at the circle's bounds. onLayout computes the radius and each satellite's
 * starting angle in a Node. When there are satellites, it also schedules a task that every 6
 * seconds adds spinStep to rotation and calls rotateTo. rotateTo runs a ValueAnimator over the
 * angle in radians and repositions the satellites through layoutChildren and moveNode, with lock
 * guarding the animating flag and the pending target. After setOnItemClickListener, clicks on any
 * child are forwarded to the listener.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;

public class MainSubBts extends ViewGroup implements View.OnClickListener{

    protected Drawable ovalDrawable;
    /**
     * Gap between the circle and the view edge; the constructor replaces the default with 5 dp
     * converted to pixels.
     */
    int margin = 5;

    public interface ItemClickListener {
        void onItemClick(View item);
    }

    ItemClickListener mListener;
    /**
     * Length in milliseconds of each rotation animation.
     */
    protected int mDuration = 600;

    /**
     * Pixel bounds of one satellite plus angleRad, its starting angle. moveNode adds the current
     * rotation to that starting angle without overwriting it, so positions are always computed
     * from the initial placement.
     */
    public class Node {
        int top;
        int left;
        int bottom;
        int right;
        double angleRad = 0;

        public Node(int l, int t, int r, int b) {
            top = t;
            left = l;
            right = r;
            bottom = b;
        }

        public void setBounds(int l, int t, int r, int b) {
            top = t;
            left = l;
            right = r;
            bottom = b;

        }
    }

    /**
     * Indexed by child index and rebuilt on each layout; slot 0, the centre child, stays null.
     */
    Node[] nodes;
    int spinStep;
    int rotation = 0; // 当前坐标系的旋转度，此坐标系是以12点方向为0位，顺时针为正方向

    /**
     * Each run adds spinStep (360) to rotation, so every tick asks for one more full turn and the
     * satellites spin once and land back where they started.
     */
    Runnable autoRotateTask = new Runnable() {
        @Override
        public void run() {
            rotation += spinStep;
            rotateTo(rotation);
            scheduleAutoRotate();
        }
    };

    /**
     * Pending callbacks are removed before posting so that repeated layouts never queue more than
     * one task.
     */
    private void scheduleAutoRotate() {
        if (spinStep != 0) {
            removeCallbacks(autoRotateTask);
            postDelayed(autoRotateTask, 6000);
        }
    }

    /**
     * radius is written by onLayout and read by layoutChildren; angle is the rotation in degrees
     * reached by the last finished animation.
     */
    int radius;
    int angle;
    boolean animating;
    int requestedAngle;
    int animTargetAngle;

    /**
     * lock guards animating and requestedAngle across the checks in rotateTo and the resets in the
     * end callback.
     */
    Object lock = new Object();

    /**
     * A call made while an animation runs only records requestedAngle. The end callback posts a
     * fresh rotateTo for it, so only the latest request is played once the current turn finishes.
     */
    private void rotateTo(int newAngle) {
        // 旋转的起始角度 angle,目标角度 newAngle
        synchronized(lock) {
            if (newAngle == angle) {
                // animation not needed
                return;
            }
            requestedAngle = newAngle;
            if (animating) {
                // is already animating, keep requested
                return;
            } else {
                // start new animation
                animating = true;
            }
        }
        animTargetAngle = newAngle;
        // Degrees are converted to radians for layoutChildren; for example, going from 0 to 360
        // animates 0 to about 6.283.
        ValueAnimator anim = ValueAnimator.ofFloat((float)(angle * Math.PI / 180), (float)(newAngle * Math.PI /180));
        anim.setDuration(mDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                layoutChildren(v);
                invalidate();
            }
        });
        anim.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {
                TagLogger.logDebug(this, "ani mate canceld");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // angle takes the target captured at start, not requestedAngle, because the
                // request may have changed mid-animation.
                angle = animTargetAngle;
                TagLogger.logDebug(this, "animate end ");
                if (requestedAngle != angle) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                animating = false;
                            }
                            // request changed during the animation
                            rotateTo(requestedAngle);
                        }
                    });
                } else {
                    synchronized(lock){
                        animating = false;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                TagLogger.logDebug(this, "animate repeated ");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                TagLogger.logDebug(this, "animate started ");
            }

        });
        anim.start();
    }

    private void layoutChildren(float rad) {
        // Relies on nodes and radius from a previous onLayout; the loop starts at 1 so the centre
        // child never moves.
        int count = getChildCount(); // include center
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int i2 = width >> 1;
        int j2 = height >> 1;

        for (int i = 1; i < count; i++) {
            View c = getChildAt(i);
            Node n = nodes[i];
            int w = c.getMeasuredWidth();
            int h = c.getMeasuredHeight();
            moveNode(n, rad, i-1, count-1, w, h, width, height, i2, j2, radius);
            c.layout(n.left, n.top, n.right, n.bottom);
        }
    }

    private Node placeOnCircle(int index, int total, int childWidth, int childHeight, int containerWidth, int containerHeight, int i2, int j2, int radius) {

        // Even spacing shifted by a quarter turn so index 0 sits at 12 o'clock. Because screen y
        // grows downward, rising angles go clockwise: with 4 satellites, index 1 gets 0 rad and
        // sits at 3 o'clock.
        double angleRad2 = (Math.PI * 2 * index / total) - Math.PI / 2;

        int x2 = (int) (radius * Math.cos(angleRad2))+i2;
        int y2 = (int) (radius * Math.sin(angleRad2))+j2;

        int l = x2- childWidth / 2;
        int t = y2 - childHeight / 2;
        Node node = new Node(l,t,l+childWidth,t+childHeight);
        node.angleRad = angleRad2;
        return node;
    }

    private void moveNode(Node node, float rad,
                          int index, int total, int childWidth,
                          int childHeight, int containerWidth,
                          int containerHeight, int i2, int j2, int radius) {
        // The offset rad is added to the node's starting angle, and the child's centre is then
        // placed on the circle around (i2, j2).
        double angleRad = node.angleRad+rad;
        int x2 = (int) (radius * Math.cos(angleRad))+i2;
        int y2 = (int) (radius * Math.sin(angleRad))+j2;



        int l = x2- childWidth / 2;
        int t = y2 - childHeight / 2;
        node.setBounds(l, t, l+childWidth, t+childHeight);
    }

    public MainSubBts(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp becomes 10 px at density 2.
        margin = (int)(5 * context.getResources().getDisplayMetrics().density);
        ovalDrawable = context.getResources().getDrawable(R.drawable.oval);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes from the incoming specs, and every child is measured with
        // those same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Attaches to every child present at call time, the centre included; children added later get
     * no listener.
     */
    protected void attachClickListeners() {
        final int count = getChildCount();
        for(int i =0;i<count;i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The oval is drawn before the children so it appears behind them; its bounds are set in
        // onLayout.
        ovalDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int i2 = w>>1;
        int j2 = h>>1;


        View p = getChildAt(0);
        if (p == null) return;

        int cw = p.getMeasuredWidth();
        int ch = p.getMeasuredHeight();
        p.layout(i2-cw/2, j2-ch/2, i2-cw/2+cw, j2-ch/2+ch);

        View c = getChildAt(1);
        if (c == null) return;
        // The radius is half the shorter side, minus the second child's width and the margin. For
        // example, in a 600x800 view with 100 px satellites and a 10 px margin, it is 300 - 100 -
        // 10 = 190.
        int radius = w<h?w:h;
        radius = radius >> 1;
        cw = c.getMeasuredWidth();
        radius = radius - cw - margin;

        this.radius = radius;

        // Starting angles are recomputed here, so a new layout puts satellites back at their
        // initial spots.
        nodes = new Node[childCount];
        ovalDrawable.setBounds(i2-radius, j2-radius, i2+radius, j2+radius);
        for (int i = 1; i < childCount; i++) {
            c = getChildAt(i);
            Node n = placeOnCircle(i-1, childCount-1, c.getMeasuredWidth(), c.getMeasuredHeight(), w, h, i2, j2, radius);
            nodes[i] = n;
            c.layout(n.left, n.top, n.right, n.bottom);
        }

        // Auto-rotation is scheduled only when at least one satellite exists; otherwise spinStep 0
        // makes scheduleAutoRotate do nothing.
        if (childCount > 1) {
            spinStep = 360;
            scheduleAutoRotate();
        } else {
            spinStep = 0;
        }


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending rotation task so it does not keep firing after the view leaves the
        // window.
        removeCallbacks(autoRotateTask);
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            mListener.onItemClick(v);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mListener = listener;
        attachClickListeners();
    }

    public void setMode(int mode) {

    }
}
