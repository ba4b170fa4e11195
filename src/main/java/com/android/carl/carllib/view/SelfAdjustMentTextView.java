package com.android.carl.carllib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Adds nothing to TextView; only the XML inflation constructor exists.
 */
public class SelfAdjustMentTextView extends TextView{
	public SelfAdjustMentTextView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
}
