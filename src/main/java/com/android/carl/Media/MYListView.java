/*
 * A ListView that logs its left and right edges on each layout, and the offered spec sizes with
 * the resulting measured width on each measure.
 */
package com.android.carl.Media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.android.carl.carllib.util.TagLogger;

public class MYListView extends ListView {

	public MYListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		TagLogger.logError(this, " onLay "+ l +"   "+r);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mesWid = MeasureSpec.getSize(widthMeasureSpec);
		int mesHei = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TagLogger.logDebug(this,"mes: "+mesWid + " "+mesHei + "  "+getMeasuredWidth());
	}

}
