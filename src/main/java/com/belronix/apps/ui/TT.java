/*
 * TextView that writes an error-level TagLogger entry with an empty message after each measure
 * pass.
 */
package com.belronix.apps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.carl.carllib.util.TagLogger;

public class TT extends TextView {

	public TT(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super, so it logs once measurement is finished.
		TagLogger.logError(this, "");
	}

}
