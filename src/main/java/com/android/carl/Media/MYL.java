/*
 * A LinearLayout that behaves like its superclass and logs its layout edges and its measured sizes
 * on every pass.
 */
package com.android.carl.Media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.carl.carllib.util.TagLogger;

public class MYL extends LinearLayout {

	public MYL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#addView(android.view.View)
	 */
	@Override
	public void addView(View child) {
		// Adding a child only delegates to LinearLayout.
		super.addView(child);

	}
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		TagLogger.logError(this, " onLay "+ l +"   "+r);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are read before super measures, so the log shows the offered width and
		// height next to the resulting measured width.
		int mesWid = MeasureSpec.getSize(widthMeasureSpec);
		int mesHei = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TagLogger.logDebug(this,"mes: "+mesWid + " "+mesHei + "  "+getMeasuredWidth());
		TagLogger.logError(this, "on measure called");
	}
	
	

}
