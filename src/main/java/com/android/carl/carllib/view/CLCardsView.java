/*
 * Stacks two children as cards and slides between them: child 1 is the front card, child 0 the
 * back card. The offset field records how far the front has moved toward the side set by gravity.
 * Touches go to a TouchGestureDetector whose callbacks drag the offset, snap it on release or
 * switch cards on tap, while animateTo runs a ValueAnimator to a rest position. Each offset change
 * goes through a layout method that turns it into scales and translations, and drawChild applies
 * those on the canvas, so sliding never re-lays out the children. onMeasure picks the children,
 * onLayout caches their margins and calls computeSizes, and touches are handled only while no
 * animation runs.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TouchGestureDetector;

public class CLCardsView extends FrameLayout implements Animator.AnimatorListener,TouchGestureDetector.GestureListener{
    AnimationEndListener endListener;
    View backView,frontView,touchTarget;
    /**
     * progress runs from 0, with the front card in place, to 1, with the back card fully revealed;
     * inverseProgress is 1 minus it.
     */
    float frontScale,backScale,progress,inverseProgress,density;
    /**
     * Start at 1 so both children draw untransformed until a layout method runs.
     */
    float frontScaleCurrent = 1, backScaleCurrent = 1;
    int backLeftMargin,backTopMargin,frontLeftMargin,frontTopMargin;
    /**
     * offset is 0 for the front card, and slideRange (LEFT/TOP) or -slideRange (RIGHT/BOTTOM) for
     * the back card. centerOffset is half the space beside the back card along the slide axis. The
     * insets are half of what each card loses across that axis when scaled.
     */
    int frontInset,backInset,slideRange,centerOffset,offset;
    int frontTranslateX,backTranslateX,frontTranslateY,backTranslateY,tempOffset;
    int duration = 150;
    /**
     * idle is false while an animateTo animation runs; intercepting records whether the detector
     * claimed the current gesture on its down event.
     */
    boolean idle,intercepting;
    int gravity;
    TouchGestureDetector swipeHelper;

    public CLCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cl_cards_view);
        int ng = a.getIndexCount();
        // The gravity attribute is an enum index mapped to Gravity constants: 0 is LEFT, 2 RIGHT,
        // 3 TOP and 4 BOTTOM. When the attribute is absent g stays 3, giving TOP, and any other
        // value keeps the TOP set by init.
        int g = 3;
        for (int i = 0; i < ng; i++) {
            int attr = a.getIndex(i);
            if(attr == R.styleable.cl_cards_view_gravity){
                g = a.getInt(attr,3);
            }
        }
        a.recycle();
        switch (g){
            case 0:
                gravity = 3;
                break;
            case 2:
                gravity = 5;
                break;
            case 3:
                gravity = 48;
                break;
            case 4:
                gravity = 80;
                break;
        }
    }

    public CLCardsView(Context context) {
        super(context);
        init();
    }

    private void init(){
        density = getResources().getDisplayMetrics().density;
        swipeHelper = new TouchGestureDetector(33, density);
        // The detector reports gestures back through this class's GestureListener methods.
        swipeHelper.setListener(this);
        offset = 0;
        idle = true;
        gravity = Gravity.TOP;
        // The group draws nothing itself; its children are still drawn through drawChild.
        setWillNotDraw(true);
    }

    /**
     * Does nothing when already at end or while another animation runs, so a second request during
     * a slide is dropped, not queued. The update listener for the current gravity is chosen once
     * here. It feeds each animated int to the same layout method a drag uses, and idle becomes
     * true again only in onAnimationEnd.
     */
    private void animateTo(int end){
        if(offset != end && idle){
            idle = false;
            ValueAnimator animator = ValueAnimator.ofInt(offset,end);
            animator.addListener(this);
            switch (gravity){
                case Gravity.LEFT:
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (Integer)valueAnimator.getAnimatedValue();
                            layoutLeft(value);
                        }
                    });
                    break;
                case Gravity.RIGHT:
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (Integer)valueAnimator.getAnimatedValue();
                            layoutRight(value);
                        }
                    });
                    break;
                case Gravity.TOP:
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (Integer)valueAnimator.getAnimatedValue();
                            layoutTop(value);
                        }
                    });
                    break;
                case Gravity.BOTTOM:
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (Integer)valueAnimator.getAnimatedValue();
                            layoutBottom(value);
                        }
                    });
                    break;
            }
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Both cards shrink to 0.8 of their size when pushed back. For LEFT/RIGHT the back card's
     * width is the travel distance, and centerOffset is half the width it leaves uncovered. A 1000
     * px view with a 600 px back card gives slideRange 600 and centerOffset 200. The insets are
     * half the height each card loses at 0.8 scale, and TOP/BOTTOM swap width and height.
     */
    protected void computeSizes(){
        frontScale = 0.8f;
        backScale = 0.8f;
        if(gravity == Gravity.LEFT || gravity == Gravity.RIGHT){
            slideRange = backView.getWidth();
            centerOffset = getWidth() - backView.getWidth();
            centerOffset >>= 1;
            frontInset = (int)(frontView.getHeight() * (1 - frontScale));
            frontInset >>= 1;
            backInset = (int)(backView.getHeight() * (1 - backScale));
            backInset >>= 1;
        }else{
            slideRange = backView.getHeight();
            centerOffset = getHeight() - slideRange;
            centerOffset >>= 1;
            frontInset = (int)(frontView.getWidth() * (1 - frontScale));
            frontInset >>= 1;
            backInset = (int)(backView.getWidth() * (1 - backScale));
            backInset >>= 1;

        }
    }

    @Override
    public void onPointerCountChange(int i) {

    }

    /**
     * With the front card in place, any touch targets it. With the back card fully shown, only
     * touches inside the back card's bounds reach it; others clear the target and return true. At
     * an in-between offset the previous gesture's target is kept. The first argument is tested
     * against horizontal bounds, the second against vertical ones.
     */
    @Override
    public boolean onDown(float v, float v2) {
        if(offset == 0){
            touchTarget = frontView;
        }else if(offset == slideRange || offset == -slideRange){
            if (v > backView.getLeft() && v < backView.getRight()
                    && v2 < backView.getBottom() && v2 > backView.getTop()) {
                touchTarget = backView;
            }else{
                touchTarget = null;
                return true;
            }
        }

        return false;
    }

    /**
     * Subtracts the reported amount on the slide axis from the offset and clamps the result to the
     * gravity's range before relayout. For LEFT with slideRange 300 and offset 280, x = -40 gives
     * 320, which is clamped to 300. RIGHT and BOTTOM clamp to -300..0 instead.
     */
    @Override
    public void onScroll(float x, float y) {
        if(gravity == Gravity.LEFT){
            tempOffset = (int)(offset - x);
            if(tempOffset < 0){
                tempOffset = 0;
            }else if(tempOffset > slideRange){
                tempOffset = slideRange;
            }
            if(tempOffset != offset)
                layoutLeft(tempOffset);
        }else if(gravity == Gravity.RIGHT){
            tempOffset = (int)(offset - x);
            if(tempOffset > 0){
                tempOffset = 0;
            }else if(tempOffset < -slideRange){
                tempOffset = -slideRange;
            }
            if(tempOffset != offset)
                layoutRight(tempOffset);
        }else if(gravity == Gravity.BOTTOM){
            tempOffset = (int)(offset - y);
            if(tempOffset > 0){
                tempOffset = 0;
            }else if(tempOffset < -slideRange){
                tempOffset = -slideRange;
            }
            if(tempOffset != offset)
                layoutBottom(tempOffset);
        }else if(gravity == Gravity.TOP){
            tempOffset = (int)(offset - y);
            if(tempOffset < 0){
                tempOffset = 0;
            }else if(tempOffset > slideRange){
                tempOffset = slideRange;
            }
            if(tempOffset != offset)
                layoutTop(tempOffset);
        }
    }

    /**
     * Same as layoutLeft but with a negative offset, so progress is -offset / slideRange. The back
     * card's shift grows from centerOffset at progress 0 to twice that at progress 1, instead of
     * fading to 0.
     */
    protected void layoutRight(int newPos){
        offset = newPos;
        progress = -offset * 1.0f / slideRange;
        inverseProgress = 1 - progress;
        frontScaleCurrent = (frontScale * progress) + inverseProgress;
        backScaleCurrent = backScale * inverseProgress + progress;
        frontTranslateX = (int)(offset / frontScaleCurrent);
        frontTranslateY = (int)(frontInset * progress / frontScaleCurrent);
        backTranslateX = (int)(centerOffset * (progress + 1) / backScaleCurrent);
        backTranslateY = (int)(backInset * inverseProgress / backScaleCurrent);
        invalidate();
    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public void onScale(PointF pointF, float v) {

    }

    @Override
    public void onFling(int i, int number) {

    }

    /**
     * Snaps to the nearer rest position using only the offset; the velocity arguments are not
     * read. For LEFT/TOP with slideRange 300, an offset of 140 is below 150 and returns to the
     * front card, while 150 or more reveals the back card. Unknown gravities do nothing.
     */
    @Override
    public void onVelocity(float v, float v2) {
        switch (gravity){
            case Gravity.LEFT:
            case Gravity.TOP:
                if(offset < (slideRange >> 1)){
                    setSelection(1);
                }else{
                    setSelection(0);
                }
                return;
            case Gravity.RIGHT:
            case Gravity.BOTTOM:
                break;
            default:
                return;
        }
        // For RIGHT and BOTTOM offset is negative, so beyond -slideRange/2 snaps to 0.
        if(offset < -(slideRange >> 1)){
            setSelection(0);
        }else{
            setSelection(1);
        }
    }

    /**
     * Turns an offset into draw parameters: as progress goes from 0 to 1, the front card scales
     * from 1 down to frontScale and the back card from backScale up to 1. With slideRange 300 and
     * offset 150, progress is 0.5, both scales are 0.9, and frontTranslateX is (int)(150 / 0.9) =
     * 166. Translations are divided by the current scale because drawChild applies them after
     * scaling, so the on-screen shift equals the undivided value.
     */
    protected void layoutLeft(int v){
        offset = v;
        progress = offset * 1.0f / slideRange;
        inverseProgress = 1 - progress;
        frontScaleCurrent = (frontScale * progress) + inverseProgress;
        backScaleCurrent = backScale * inverseProgress + progress;
        frontTranslateX = (int)(offset / frontScaleCurrent);
        frontTranslateY = (int)(frontInset * progress / frontScaleCurrent);
        backTranslateX = (int)(centerOffset * inverseProgress / backScaleCurrent);
        backTranslateY = (int)(backInset * inverseProgress / backScaleCurrent);
        invalidate();
    }

    /**
     * Vertical counterpart of layoutLeft: the offset moves the front card along Y, and the insets
     * shift both cards along X.
     */
    protected void layoutTop(int v){
        offset = v;
        progress = offset * 1.0f / slideRange;
        inverseProgress = 1 - progress;
        TagLogger.logError(this,"rt : "+progress + "  " + v);
        frontScaleCurrent = (frontScale * progress) + inverseProgress;
        backScaleCurrent = backScale * inverseProgress + progress;
        frontTranslateY = (int)(offset / frontScaleCurrent);
        frontTranslateX = (int) (frontInset * progress / frontScaleCurrent);
        backTranslateY = (int) (centerOffset * inverseProgress / backScaleCurrent);
        backTranslateX = (int) (backInset * inverseProgress / backScaleCurrent);
        invalidate();
    }

    /**
     * Vertical counterpart of layoutRight, with offsets from -slideRange to 0.
     */
    protected void layoutBottom(int v){
        offset = v;
        progress = -offset * 1.0f / slideRange;
        inverseProgress = 1 - progress;
        frontScaleCurrent = (frontScale * progress) + inverseProgress;
        backScaleCurrent = backScale * inverseProgress + progress;
        frontTranslateY = (int)(offset / frontScaleCurrent);
        frontTranslateX = (int)(frontInset * progress / frontScaleCurrent);
        backTranslateY = (int)(centerOffset * (progress + 1) / backScaleCurrent);
        backTranslateX = (int)(backInset * inverseProgress / backScaleCurrent);
        invalidate();
    }

    /**
     * While an animation runs, every event is refused by returning false. A down event with
     * exactly two children goes first to the detector, whose onDown picks touchTarget; if a target
     * exists, the event is shifted into its coordinates and delivered to it directly. Later events
     * go only to the detector if it claimed the down, otherwise to the target. When neither
     * applies, FrameLayout's normal dispatch runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean done = false;
        int count = getChildCount();
        int action = ev.getAction();

        if (idle) {
            if(action == MotionEvent.ACTION_DOWN){
                if(count == 2){
                    intercepting = swipeHelper.onTouchEvent(ev);
                    if (touchTarget != null) {
                        // setLocation rewrites this event in place, so the same object now carries
                        // child-relative coordinates.
                        ev.setLocation(ev.getX() - touchTarget.getLeft(), ev.getY() - touchTarget.getTop());
                        touchTarget.dispatchTouchEvent(ev);
                        return true;
                    }
                    return intercepting;
                }
            }else{
                if (intercepting) {
                    swipeHelper.onTouchEvent(ev);
                    return true;
                }else if(touchTarget != null){
                        ev.setLocation(ev.getX() - touchTarget.getLeft(), ev.getY() - touchTarget.getTop());
                        touchTarget.dispatchTouchEvent(ev);
                        return true;
                }
            }
            done = super.dispatchTouchEvent(ev);
        }
        return done;
    }

    /**
     * Around FrameLayout's drawing of a child, applies its margins, then the current scale, then
     * the layout translation, in that order. This happens inside save and restore so the transform
     * does not reach the other child. When a scale is exactly 1, the child is drawn at its
     * laid-out place with no transform.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = false;
        if(child == backView){
            if(backScaleCurrent != 1){
                canvas.save();
                canvas.translate(backLeftMargin, backTopMargin);
                canvas.scale(backScaleCurrent,backScaleCurrent);
                canvas.translate(backTranslateX,backTranslateY);
                more = super.drawChild(canvas,child,drawingTime);
                canvas.restore();
            }else{
                more = super.drawChild(canvas,child,drawingTime);
            }
        }else if(child == frontView){
            if(frontScaleCurrent != 1){
                canvas.save();
                canvas.translate(frontLeftMargin,frontTopMargin);
                canvas.scale(frontScaleCurrent,frontScaleCurrent);
                canvas.translate(frontTranslateX,frontTranslateY);
                more = super.drawChild(canvas,child,drawingTime);
                canvas.restore();
            }else{
                more = super.drawChild(canvas,child,drawingTime);
            }
        }else{
            more = super.drawChild(canvas,child,drawingTime);
        }
        return  more;
    }

    /**
     * A tap returns to the front card. At an in-between offset any tap does; with the back card
     * fully shown, only a tap outside it does. For LEFT/TOP that means past the back card's width
     * or height; for RIGHT/BOTTOM, before 2 * centerOffset, which is about where a back card
     * against the far edge begins. A tap with the front card in place is ignored.
     */
    @Override
    public void onTap(float v, float v2) {
        if(gravity == Gravity.LEFT){
            if(offset != 0){
                if(offset == slideRange){
                    if(v > backView.getWidth()){
                        setSelection(1);
                    }
                }else{
                    setSelection(1);
                }
            }
        }else if(gravity == Gravity.RIGHT){
            if(offset != 0){
                if(offset == -slideRange){
                    if(v < (centerOffset << 1)){
                        setSelection(1);
                    }
                }else{
                    setSelection(1);
                }
            }
        }else if(gravity == Gravity.TOP){
            if(offset != 0){
                if(offset == slideRange){
                    if(v2 > backView.getHeight()){
                        setSelection(1);
                    }
                }else{
                    setSelection(1);
                }
            }
        }else if(gravity == Gravity.BOTTOM){
            if(offset != 0){
                if(offset == -slideRange){
                    if(v2 < (centerOffset << 1)){
                        setSelection(1);
                    }
                }else{
                    setSelection(1);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    /**
     * Re-enables touch handling and animateTo before notifying the listener.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        idle = true;
        if(endListener != null){
            endListener.onFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    /**
     * After FrameLayout positions the children, caches both cards' margins for drawChild and
     * recomputes the slide geometry from their new sizes.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(getChildCount() == 2){
            FrameLayout.LayoutParams params = (LayoutParams) frontView.getLayoutParams();
            frontLeftMargin = params.leftMargin;
            frontTopMargin = params.topMargin;
            params = (LayoutParams) backView.getLayoutParams();
            backLeftMargin = params.leftMargin;
            backTopMargin = params.topMargin;
            computeSizes();
        }
    }

    /**
     * Children are picked by index on every measure: 0 is the back card, 1 the front. A back card
     * whose layout gravity is 0 or -1 takes this view's gravity before FrameLayout measures, so it
     * rests on the side the front card uncovers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getChildCount() == 2){
            frontView = getChildAt(1);
            backView = getChildAt(0);
            LayoutParams params = (LayoutParams) backView.getLayoutParams();
            if(params.gravity == Gravity.NO_GRAVITY || params.gravity == -1){
                params.gravity = gravity;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getMaxVelocity(float v, float v2) {
        return 0;
    }

    /**
     * Returns 1 with the front card in place and 0 with the back card fully shown. It returns -1
     * at an in-between offset or for a gravity other than the four handled.
     */
    public int getSelection() {
        int index = -1;
        switch (gravity){
            case Gravity.LEFT:
            case Gravity.TOP:
                if (offset != 0) {
                    if (offset == slideRange) {
                        index = 0;
                    } else {
                        index = -1;
                    }
                } else
                    index = 1;
                break;
            case Gravity.RIGHT:
            case Gravity.BOTTOM:
                if (offset != 0) {
                    if (offset == -slideRange) {
                        index = 0;
                    } else {
                        index = -1;
                    }
                } else
                    index = 1;
                break;
        }
        return index;
    }

    public int getVSUnit() {
        return 0;
    }


    public void setAniendLis(AnimationEndListener endListener) {
        this.endListener = endListener;
    }

    public void setDuration(int d){
        duration = d;
    }

    /**
     * Only stores the value; it does not change a layout gravity the back card already has, nor
     * the current offset.
     */
    public void setGravity(int g){
        gravity = g;
    }

    /**
     * Index 0 animates to the back card's rest offset for the current gravity, and any other index
     * animates back to 0. Nothing happens unless there are exactly two children, and animateTo
     * ignores the call while an animation runs.
     */
    public void setSelection(int index){
        if(getChildCount() == 2){
            switch (gravity){
                case Gravity.LEFT:
                case Gravity.TOP:
                    if(index == 0){
                        animateTo(slideRange);
                    }else{
                        animateTo(0);
                    }
                    break;
                case Gravity.RIGHT:
                case Gravity.BOTTOM:
                    if(index == 0){
                        animateTo(-slideRange);
                    }else{
                        animateTo(0);
                    }
                    break;
            }
        }
    }

    /**
     * Called from onAnimationEnd each time an animateTo slide completes.
     */
    public static interface AnimationEndListener{
        public void onFinished();
    }
}
