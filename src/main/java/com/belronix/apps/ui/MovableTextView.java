package com.belronix.apps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronix.apps.AppResources;

/**
 * Topic label with a fixed background and padding for compound drawables.
 */
public class MovableTextView extends TextView {
	
	public MovableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(AppResources.Drawable2.dr_topic_bg);
		float padding =getResources().getDimension(AppResources.Dimen.drawable_padding);
		setCompoundDrawablePadding((int)padding);
	}

	/**
	 * true shows a red dot at the right. false clears all four compound drawables.
	 */
	public void setNew(boolean isNew) {
		if(isNew){
			setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.Drawable2.round_red, 0);
		}else{
			setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
