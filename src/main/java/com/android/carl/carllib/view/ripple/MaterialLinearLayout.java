/*
 * Draws a touch ripple over a LinearLayout's children. The constructors create a RippleEffect,
 * except in the layout editor preview, so ripple can be null and each use checks it. Every touch
 * reaches the ripple before the children, and the ripple is painted after them in dispatchDraw.
 * performClick is refused while the ripple animates; RippleEffect then repeats the click when its
 * animation ends.
 */
package com.android.carl.carllib.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MaterialLinearLayout extends LinearLayout {
	RippleEffect ripple;
	/**
	 * Passed to RippleEffect so that a down event starts the ripple.
	 */
	boolean rippleOnTouch = true;
	
    private int ripplePadding = 10;
    /**
     * 200 ms, handed to RippleEffect in place of its own 250 ms default.
     */
    private int duration = 200;
    private int rippleMargin = 10;
    private int rippleOffset = 10;
    private int rippleColor = Color.LTGRAY;
    private int rippleStrokeWidth = 1;
    private float rippleScale = 1.0f;
    private int rippleAlpha = 255;
    private int rippleFrameRate = 5;
    
    public MaterialLinearLayout(Context context) {
        this(context, null);
    }

    public MaterialLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context, attrs);
    }

    public MaterialLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRipple(context, attrs);
    }

    private void initRipple(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
        	ripple = new RippleEffect(this, rippleOnTouch);

        	ripple.setDuration(duration);
        	ripple.setColor(rippleColor);
            
            // Clears the flag that lets a ViewGroup skip its own drawing, so redraws requested by
            // the ripple take effect.
            setWillNotDraw(false);
            setDrawingCacheEnabled(true);
        }
    }
    
    @Override
    protected void dispatchDraw (Canvas canvas)
    {
    	super.dispatchDraw(canvas);
    	// Drawn after the children so the circle lies on top of them.
    	if (ripple != null)
    		ripple.draw(canvas);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
    	// Forwarded before the children see the event, so the ripple starts even when a child
    	// consumes the touch.
    	if (ripple != null)
    		ripple.onTouch(e);
    	return super.dispatchTouchEvent(e);
    }
    
    @Override
    public boolean performClick() {
    	// While the animation runs, canPerformClick returns false and marks the click pending.
    	// RippleEffect calls performClick again at the end, when the animator is null and the
    	// click goes through.
    	return (ripple == null || ripple.canPerformClick()) ? super.performClick() : false;
    }
    
    public void setDuration(int duration)
    {
    	if (ripple != null)
    		ripple.setDuration(duration);
    	// Stored even without a ripple.
    	this.duration = duration;
    }
    
    @Override
    public void setVisibility(int visibility){
    	super.setVisibility(visibility);
    	if(visibility != VISIBLE && ripple != null)
    		ripple.cancel();
    }
}
