/*
 * A TextView with a ripple that grows from the touch point behind its text. The RippleEffect is
 * created in the constructors unless in edit mode. Touches reach it through onTouchEvent, and it
 * is painted in onDraw before the text. While it animates, performClick is deferred until the
 * animation ends, and hiding the view cancels it.
 */
package com.android.carl.carllib.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带水波效果的TextView
 */
public class MaterialTextView extends TextView {
	RippleEffect ripple;
	
    private int ripplePadding = 10;
    /**
     * 200 ms, given to RippleEffect instead of its 250 ms default.
     */
    private int duration = 200;
    private int rippleMargin = 10;
    private int rippleOffset = 10;
    private int rippleColor = Color.LTGRAY;
    private int rippleStrokeWidth = 1;
    private float rippleScale = 1.0f;
    private int rippleAlpha = 255;
    private int rippleFrameRate = 5;
    
    public MaterialTextView(Context context) {
        this(context, null);
    }

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context, attrs);
    }

    public MaterialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRipple(context, attrs);
    }

    private void initRipple(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
        	// true makes every down event start the ripple.
        	ripple = new RippleEffect(this, true);

        	ripple.setDuration(duration);
        	ripple.setColor(rippleColor);
            
            setWillNotDraw(false);
            setDrawingCacheEnabled(true);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// Drawn before super.onDraw, so the text is painted over the circle.
    	if (ripple != null)
    		ripple.draw(canvas);
    	super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// Forwarded in onTouchEvent, so only events that reach this view's own touch handling
    	// start or end the ripple.
    	ripple.onTouch(e);
    	return super.onTouchEvent(e);
    }
    
    @Override
    public boolean performClick() {
    	// Returns false while the animation runs; RippleEffect records the pending click and
    	// performs it when the animation ends.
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
    	if(visibility != VISIBLE)
    		ripple.cancel();
    }
    
    /**
     * Changes the paint color at once; an animation in progress keeps its own alpha.
     */
    public void setmCircleColor(int color){
    	ripple.setColor(color);
    	this.rippleColor = color;
    }
}
