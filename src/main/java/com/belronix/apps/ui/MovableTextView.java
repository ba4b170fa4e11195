/*
 * TextView with the topic background and drawable padding from a dimension; setNew shows or clears
 * a red dot drawable at the right end.
 */
package com.belronix.apps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronix.apps.AppResources;

public class MovableTextView extends TextView {
	
	public MovableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(AppResources.drawable.dr_topic_bg);
		float padding =getResources().getDimension(AppResources.dimen.drawable_padding);
		setCompoundDrawablePadding((int)padding);
	}

	public void setNew(boolean isNew) {
		if(isNew){
			setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.drawable.round_red, 0);
		}else{
			// Zero ids in all four positions remove every compound drawable, not only the dot.
			setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
