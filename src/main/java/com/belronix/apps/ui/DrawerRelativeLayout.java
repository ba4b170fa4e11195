/*
 * RelativeLayout that can act as a DrawerView.ScrollTarget and reports it is never at the top.
 */
package com.belronix.apps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.carl.carllib.view.DrawerView;

public class DrawerRelativeLayout extends RelativeLayout implements DrawerView.ScrollTarget {

	public DrawerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isAtTop() {
		// Always false, whatever the scroll position.
		return false;
	}
}
