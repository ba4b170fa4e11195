/*
 * A Button that logs its left and right edges with its text on each layout, and the offered spec
 * sizes with the measured width on each measure.
 */
package com.android.carl.Media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.carl.carllib.util.TagLogger;

public class TB extends Button {

	public TB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		TagLogger.logError(this, " onLay "+ l +"   "+r +" "+getText());
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec sizes are taken before super measures, for comparison with the measured width in
		// the log.
		int mesWid = MeasureSpec.getSize(widthMeasureSpec);
		int mesHei = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TagLogger.logDebug(this,"mes: "+mesWid + " "+mesHei + "  "+getMeasuredWidth());
	}

}
