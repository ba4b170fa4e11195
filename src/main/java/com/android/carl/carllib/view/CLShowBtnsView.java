/*
 * A FrameLayout with two children that toggles between collapsed and expanded by sliding the
 * second child sideways over 250 ms, uncovering the first. A click on the view calls show or hide
 * depending on shown. Both compute the distance from the first child's width plus its horizontal
 * margins and pass it to slide, which builds or re-targets one shared ValueAnimator. The
 * animator's updates set the second child's translationX, and its listener callbacks keep
 * animating current, so show and hide are ignored mid-slide. With a child count other than two
 * nothing slides, though shown still flips.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CLShowBtnsView extends FrameLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener
{

    boolean shown;
    boolean animating;
    /**
     * Created on the first slide and reused afterwards; only its int range changes.
     */
    ValueAnimator slideAnimator =null;
    View slidingChild;

    public CLShowBtnsView(Context context) {
        super(context);
        setupListeners();
    }

    public CLShowBtnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    private void slide(int amount)
    {
        if(getChildCount() == 2)
        {
            slideAnimator = createSlideAnimator(amount);
            animating = true;
            slideAnimator.start();
        }
    }

    /**
     * The first call uses the range 0 to -amount, which matches show because the view starts
     * collapsed. Later calls pick the direction from shown, which show and hide have already
     * flipped: shown slides 0 to -amount, and not shown slides -amount back to 0.
     */
    private ValueAnimator createSlideAnimator(int amount)
    {
        ValueAnimator alphaAnimator = null;
        if(getChildCount() == 2)
        {
            if (slideAnimator == null)
            {
                slidingChild = getChildAt(1);
                slideAnimator = ValueAnimator.ofInt(0, -amount);
                slideAnimator.setDuration(250);
                slideAnimator.addUpdateListener(this);
                slideAnimator.addListener(this);
            }
            else
            {
                if(shown)
                    slideAnimator.setIntValues(0, -amount);
                else
                    slideAnimator.setIntValues(-amount, 0);
            }
            alphaAnimator = slideAnimator;
        }
        return alphaAnimator;
    }

    private void setupListeners()
    {
        setOnClickListener(this);
    }

    public void show()
    {
        // Ignored while sliding or when already shown.
        if(animating || shown)
            return;
        shown = true;
        if(getChildCount() == 2)
        {
            View child = getChildAt(0);
            int childWidth = child.getWidth();
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Uses the first child's current laid-out width, so the distance is only meaningful
            // after layout. Example: a 100 px child with 8 px margins on each side gives 116, so
            // the second child slides to -116.
            int offset = lp.leftMargin + childWidth + lp.rightMargin;
            slide(offset);
        }
    }

    public void hide()
    {
        if(animating || !shown)
            return;
        shown = false;
        if(getChildCount() == 2)
        {
            View child = getChildAt(0);
            int childWidth = child.getWidth();
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int offset = lp.leftMargin + childWidth + lp.rightMargin;
            slide(offset);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if(slidingChild != null)
        {
            // The animated value is the translation in pixels: 0 is the resting place, and
            // negative values move the child left.
            int translation = (Integer)animator.getAnimatedValue();
            slidingChild.setTranslationX(translation);
        }
    }

    @Override
    public void onClick(View view)
    {
        if(shown)
            hide();
        else
            show();
    }

    /**
     * While collapsed, all touches are intercepted so that a tap expands the view;
     * once expanded, touches reach the children as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(shown)
            return super.onInterceptTouchEvent(ev);
        return true;
    }
}
