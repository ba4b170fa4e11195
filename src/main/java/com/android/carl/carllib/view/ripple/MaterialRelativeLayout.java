/*
 * Draws a touch ripple over a RelativeLayout's children, with the same wiring as the linear
 * variant. RippleEffect is created in the constructors unless in edit mode, painted after the
 * children, and its animation holds back performClick until it ends. Here the children get each
 * touch first. If neither they nor the layout consume it, the ripple is told not to hold its
 * circle after the animation, so an unhandled touch only flashes.
 */
package com.android.carl.carllib.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MaterialRelativeLayout extends RelativeLayout {

	RippleEffect ripple;
	/**
	 * Passed to RippleEffect so that a down event starts the ripple.
	 */
	boolean rippleOnTouch = true;
	
    private int ripplePadding = 10;
    private int duration = 200;
    private Point rippleOrigin = null;
    private int rippleMargin = 10;
    private int rippleOffset = 10;
    private int rippleColor = Color.LTGRAY;
    private int rippleStrokeWidth = 1;
    private float rippleScale = 1.0f;
    private int rippleAlpha = 255;
    private int rippleFrameRate = 5;

    public MaterialRelativeLayout(Context context) {
        this(context, null);
    }

    public MaterialRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context, attrs);
    }

    public MaterialRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRipple(context, attrs);
    }
    
    private void initRipple(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
        	ripple = new RippleEffect(this, rippleOnTouch);

        	ripple.setDuration(duration);
        	ripple.setColor(rippleColor);
            
            // Clears the flag that lets a ViewGroup skip its own drawing, so the ripple's redraws
            // are honoured.
            setWillNotDraw(false);
            setDrawingCacheEnabled(true);
        }
    }
    
    @Override
    protected void dispatchDraw (Canvas canvas)
    {
    	super.dispatchDraw(canvas);
    	// Painted after the children so the circle covers them.
    	if (ripple != null)
    		ripple.draw(canvas);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
    	// True when this layout or one of its children consumed the event.
    	boolean childs = super.dispatchTouchEvent(e);
    	ripple.onTouch(e);
    	if(!childs)
    		ripple.setHoldOnRelease(false);
    	
    	return childs;
    }
    
    @Override
    public boolean performClick() {
    	// Refused while the ripple animates; the click is marked pending and replayed by
    	// RippleEffect at animation end.
    	return ripple.canPerformClick() ? super.performClick() : false;
    }
    
    public void setDuration(int duration)
    {
    	ripple.setDuration(duration);
    	this.duration = duration;
    }
    
    @Override
    public void setVisibility(int visibility){
    	super.setVisibility(visibility);
    	// Cancelling sets the radius to 0, so a hidden view keeps no half-drawn circle.
    	if(visibility != VISIBLE)
    		ripple.cancel();
    }
}
