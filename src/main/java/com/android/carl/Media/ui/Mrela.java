/*
 * RelativeLayout that writes an error-level log line with its view id for every touch event it
 * receives, then handles the event as usual.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class Mrela extends RelativeLayout {

    public Mrela(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.e("REla" ,"touched " + this.getId());
        return super.onTouchEvent(event);
    }
}
