/*
 * Spreads its characters evenly across the width. onLayout derives the extra gap between
 * characters and the baseline, and onDraw then draws one character at a time, falling back to
 * normal drawing when the gap is zero.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 글자 사이에 일정한 간격을 두고 그리는 TextView.
 * */
public class ScatteredTextView extends TextView {

	int letterSpacing;
	int baseline;

	public ScatteredTextView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	@Override
	public void onDraw( Canvas canvas ) {
		if ( letterSpacing == 0 ) {
			super.onDraw( canvas );
		} else {
			Paint paint = getPaint();
			CharSequence text = getText();
			if ( text != null ) {
				String str = text.toString();
				int n = str.length();
				int lt = getPaddingLeft();
				char[] tmp = new char[1];
				// Translations accumulate, so each character starts where the previous one's
				// truncated width plus the gap ended.
				canvas.translate( lt, 0 );
				for ( int i = 0; i < n; ++i ) {
					tmp[0] = str.charAt(i);
					canvas.drawText(tmp, 0, 1, 0, baseline, paint);
					canvas.translate((int)paint.measureText(tmp, 0, 1) + letterSpacing, 0);
				}
			}
		}
	}
	
	@Override
	public void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout(changed, left, top, right, bottom);
		int vw = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		Paint paint = getPaint();
		CharSequence text = getText();
		if ( text != null ) {
			String str = text.toString();
			int lastindex = str.length() - 1;
			float w1 = paint.measureText( str );
			if(w1<vw && lastindex > 0){
				// Example: 300 px of room, text 240 px wide with 5 characters gives 60 / 4 = 15 px
				// per gap; text that does not fit or has one character gets no gap.
				letterSpacing = (int) (vw - w1) / lastindex;
			}else{
				letterSpacing = 0;
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			// The baseline sits at the full font height plus 2 px below the top padding, assuming
			// a single line.
			baseline = (int) (fm.descent - fm.ascent + 2);
			baseline += getPaddingTop();
		}
	}
}
