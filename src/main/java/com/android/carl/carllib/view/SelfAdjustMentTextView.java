/*
 * Refits the text size whenever the view's size or its text changes, trying sizes against the
 * paint and applying only the final one.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks its text, one pixel at a time down to a third of the size it started with, until the
 * text fits its width.
 */
public class SelfAdjustMentTextView extends TextView{
	/**
	 * Captured once at construction, so every fit starts again from the original size, not from
	 * the last shrunk one.
	 */
	private float fullSize;

	public SelfAdjustMentTextView( Context context ) {
		super( context );
		fullSize = getTextSize();
	}

	public SelfAdjustMentTextView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		fullSize = getTextSize();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
		super.onSizeChanged( w, h, oldw, oldh );
		fitText( w );
	}

	@Override
	protected void onTextChanged( CharSequence text, int start, int before, int after ) {
		super.onTextChanged( text, start, before, after );
		fitText( getWidth() );
	}

	private void fitText( int width ) {
		int room = width - getPaddingLeft() - getPaddingRight();
		// Skips the fit before the view has width or when no starting size exists.
		if( room <= 0 || fullSize == 0 ) {
			return;
		}
		String text = getText().toString();
		float size = fullSize;
		float current = getTextSize();
		getPaint().setTextSize( size );
		// Example: starting at 30 px, the loop stops at the first size that fits or once it
		// reaches 10 px.
		while( size > fullSize / 3 && getPaint().measureText( text ) > room ) {
			size -= 1;
			getPaint().setTextSize( size );
		}
		if( size != current ) {
			setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
		}
	}
}
