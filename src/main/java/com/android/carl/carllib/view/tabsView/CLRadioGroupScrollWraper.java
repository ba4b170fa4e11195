/*
 * Horizontal scroll container that keeps the selected tab of a CLRadioTabsView child in view while
 * its indicator animates. After each layout it registers as the tabs' scroll callback only if the
 * tabs are wider than itself. needsScroll records the start position and distance, and onScroll
 * then applies them, so it must run before the matching onScroll calls.
 */
package com.android.carl.carllib.view.tabsView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CLRadioGroupScrollWraper extends HorizontalScrollView implements CLRadioTabsView.ScrollCallback {
	CLRadioTabsView tabs;
	int maxScroll;
	int scrollStartX;
	int scrollOffset;
	int viewWidth;

	@Override
	public void onScroll(float progress) {
		if(scrollOffset != 0) {
			// Progress runs from 0 to 1: with start 50 and offset 40, progress 0.5 scrolls to x =
			// 70.
			scrollTo((int)(scrollStartX + scrollOffset * progress), 0);
		}
	}
	
	@Override
	public boolean needsScroll(int pos) {
		if(tabs != null) {
			View child = tabs.getChildAt(pos);
			if(child != null) {
				final int childRight = child.getRight();
				final int childLeft = child.getLeft();
				// Converts child bounds to viewport coordinates: with scrollX 50, tabs left 0,
				// child right 450 and width 360, rightX = 400, so the offset is 40.
				final int tabsStart = tabs.getLeft() - getScrollX();
				scrollStartX = getScrollX();
				
				final int rightX = tabsStart + childRight;
				final int leftX = tabsStart + childLeft;
				if(rightX > viewWidth) {
					scrollOffset = rightX - viewWidth;
					return true;
				} else if(leftX < 0) {
					scrollOffset = leftX;
					return true;
				}
			}
		}
		// Clearing the offset makes any later onScroll a no-op when the tab is already visible.
		scrollOffset = 0;
		return false;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		viewWidth = getWidth();
		if(getChildCount() > 0) {
			View first = getChildAt(0);
			if(first instanceof CLRadioTabsView) {
				tabs = (CLRadioTabsView) first;
				maxScroll = tabs.getWidth() - getWidth();
				if(maxScroll < 0) {
					maxScroll = 0;
					// Tabs that fit get no callback, so the indicator animates without scrolling.
					tabs.setScrollCallBack(null);
				} else {
					tabs.setScrollCallBack(this);
				}
			}
		}
	}
	
	public CLRadioGroupScrollWraper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

}
