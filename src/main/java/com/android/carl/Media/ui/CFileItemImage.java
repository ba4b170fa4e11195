/*
 * Image view from the loader library whose height follows its width at 4:3 and which paints an
 * optional drawable on top of the image; onLayout keeps bounds equal to the view's size, and draw
 * stretches the overlay over the whole view after the image.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CFileItemImage extends com.android.carl.carllib.loader.CLImageView {
    
    Drawable foreground;
    Rect bounds = new Rect(); 
    
    public CFileItemImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (foreground == null) {
            return;
        }
        
        foreground.setBounds(bounds);
        foreground.draw(canvas);
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is three quarters of the width, e.g. 400 px wide gives 300 px;
        // resolveSizeAndState then lets an exact or at-most height spec limit it.
        int height = width * 3 / 4;
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    public void setForgeGround(Drawable drawable) {
        this.foreground = drawable;
    }
    
    @Override
    public String toString() {
        return "[" + this.getTag() + "]" + super.toString();
    }
}
