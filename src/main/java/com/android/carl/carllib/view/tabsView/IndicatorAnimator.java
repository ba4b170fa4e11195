package com.android.carl.carllib.view.tabsView;

import android.animation.ValueAnimator;

/**
 * Extended animator to receive indicator initial values. Used for animating
 * {@link CLRadioTabsView}.
 *
 */
class IndicatorAnimator extends ValueAnimator {

	/**
	 *  starting left indicator value
	 */
	public int startLeft;
	
	/**
	 * Starting right indicator value
	 */
	public int startRight;

	/**
	 * The start edges are fixed at creation, so every frame interpolates from the same origin
	 * rather than from the moving indicator.
	 */
	public IndicatorAnimator(int left, int right) {
		startLeft = left;
		startRight = right;
	}
}
