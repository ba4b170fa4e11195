/*
 * Stacks an optional empty view supplied by the subclass, a ViewPager and a bottom-centred
 * horizontal indicator row inside one FrameLayout, in that child order. Subclasses must implement
 * createEmptyView and may return layout params from the three getters; null selects the defaults
 * built in init. When the pager selects a page, the indicator child at that index becomes
 * activated and the previously selected one is deactivated.
 */
package com.belronix.tools.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public abstract class IndicatedPagerView<T> extends FrameLayout {
	public IndicatedPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		init(context);
	}
	
	/**
	 * Truncates toward zero, e.g. density 1.5 and 3 dp give 4 px.
	 */
	private int dpToPx(int dpValue) {
		return (int) (density * dpValue);
	}
	
	float density;
	ViewPager pager;
	LinearLayout indicatorLayout;
	View emptyView;
	List<View> pageViews = new LinkedList<View>();
	int selectedIndex = -1;
	int indicatorLimit = 4;
	
	SparseArray<View> viewCache;
	
	public abstract View createEmptyView(FrameLayout parent);
	
	// 子类如果选择使用LayoutParams可以重写
	public FrameLayout.LayoutParams getViewNodataViewLayoutParams() {
		return null;
	}
	
	// 子类如果选择使用LayoutParams可以重写
	public FrameLayout.LayoutParams getViewPagerLayoutParams() {
		return null;
	}
	
	public FrameLayout.LayoutParams getViewIndicatorLayoutParams() {
		return null;
	}
	
	/**
	 * Called from the constructor, so createEmptyView and the layout-param getters run before any
	 * subclass field initialisers and must not rely on them.
	 */
	private void init(Context context) {
		setBackgroundColor(0xFF00FFFF);
		
		viewCache = new SparseArray<View>();
		emptyView = createEmptyView(this);
		
		// insertIndex gives the empty view index 0 when present, then gives the pager and the
		// indicator row the next indices.
		int insertIndex = 0;
		if (emptyView != null) {
			ViewParent viewParent = emptyView.getParent();
			if (viewParent != null && viewParent.getParent() != this) {
				((ViewGroup)viewParent).removeView(emptyView);
			}
			
			if (emptyView.getParent() == null) {
				LayoutParams loadingViewLayoutParams = getViewNodataViewLayoutParams();
				if (loadingViewLayoutParams == null) {
					// Default empty-view params are match parent width and wrap content height,
					// centred horizontally.
					loadingViewLayoutParams = new LayoutParams(-1, -2);
					loadingViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				}
				
				addViewInLayout(emptyView, insertIndex++, loadingViewLayoutParams);
			}
		}
		
		pager = new ViewPager(context);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				setSelection(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		FrameLayout.LayoutParams viewPagerLayoutParams = getViewPagerLayoutParams();
		
		if (viewPagerLayoutParams == null) {
			viewPagerLayoutParams = new LayoutParams(-1, -1);
		}
		
		addViewInLayout(pager, insertIndex++, viewPagerLayoutParams);
		
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams viewIndicatorLayoutParams = getViewIndicatorLayoutParams();
		
		if (viewIndicatorLayoutParams == null) {
			viewIndicatorLayoutParams = new LayoutParams(-2, -2);
			viewIndicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			viewIndicatorLayoutParams.bottomMargin = dpToPx(3);
		}
		addViewInLayout(indicatorLayout, insertIndex++, viewIndicatorLayoutParams);
	}
	
	private void setSelection(int index) {
		// On the first selection selectedIndex is -1, getChildAt returns null and nothing is
		// deactivated; the new index must have an indicator child.
		View indicatorView = indicatorLayout.getChildAt(selectedIndex);
		if (indicatorView != null) {
			indicatorView.setActivated(false);
		}
		
		indicatorView = indicatorLayout.getChildAt(index);
		indicatorView.setActivated(true);
		
		selectedIndex = index;
	}
	
}
