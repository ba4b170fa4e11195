/*
 * Abstract FrameLayout that, during construction, stacks up to three children: an optional view
 * from createPageView at the bottom, a full-size ViewPager above it, and a horizontal LinearLayout
 * for indicators on top. Each child takes layout params from an overridable getter, or a default
 * when the getter returns null. Selecting a page activates the indicator child at the same index
 * and deactivates the previous one. Because init runs from this constructor, subclass overrides of
 * createPageView and the getters run before subclass field initializers.
 */
package com.android.carl.carllib.util.SlidingChooser;

import android.content.Context;
import android.graphics.Color;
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
        // Set before init because dpToPx, used there for the indicator margin, reads it.
        this.density = context.getResources().getDisplayMetrics().density;
        init(context);
    }

    float density;
    /**
     * Truncates: at density 1.5, 3 dp gives 4.5, stored as 4 px.
     */
    private int dpToPx(int dp) {
        return (int)(density * dp);
    }

    SparseArray<View> viewCache;
    ViewPager pager;
    LinearLayout indicatorLayout;
    List<View> indicatorViews = new LinkedList<View>();
    View emptyView;

    private void init(Context context) {

        setBackgroundColor(Color.CYAN);

        // Counts the children as they are added; FrameLayout draws later children on top, so the
        // order is empty view, pager, indicators.
        int index = 0;
        viewCache = new SparseArray<View>();

        emptyView = createPageView(this);

        if (emptyView != null) {
            ViewParent p = emptyView.getParent();
            // A view already inside another container is detached from it, unless that container's
            // own parent is this view; it is added below only if it ends up with no parent.
            if (p != null && p.getParent() != this) {
                ((ViewGroup) p).removeView(emptyView);
            }
            if (emptyView.getParent() == null) {
                LayoutParams p2 = getViewNodataViewLayoutParams();
                if (p2 == null) {
                    p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    p2.gravity = Gravity.CENTER_HORIZONTAL;
                }
                // addViewInLayout adds the child without requesting a new layout.
                this.addViewInLayout(emptyView, index++, p2);
            }
        }

        pager = new ViewPager(context);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // setSelection expects an indicator child at every page index, since getChildAt
                // returns null past the end.
                setSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        LayoutParams pagerParams = getViewPagerLayoutParams();
        if (pagerParams == null) {
            pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        this.addViewInLayout(pager, index++, pagerParams);

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams indicatorLayoutParams = getViewIndicatorLayoutParams();
        if (indicatorLayoutParams == null) {
            indicatorLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            indicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            indicatorLayoutParams.bottomMargin = dpToPx(3);
        }
        this.addViewInLayout(indicatorLayout, index++, indicatorLayoutParams);
    }

    /**
     * -1 means nothing is selected; getChildAt(-1) returns null, so the first setSelection skips
     * the deactivation step.
     */
    int selectedIndex = -1;

    private void setSelection(int index) {
        if (indicatorLayout.getChildAt(selectedIndex) != null) {
            indicatorLayout.getChildAt(selectedIndex).setActivated(false);
        }
        indicatorLayout.getChildAt(index).setActivated(true);
        selectedIndex = index;
    }

    public abstract View createPageView(FrameLayout pager);

    public LayoutParams getViewNodataViewLayoutParams() {
        return null;
    }

    public LayoutParams getViewPagerLayoutParams() {
        return null;
    }

    public LayoutParams getViewIndicatorLayoutParams() {
        return null;
    }

    int maxIndicators = 4;
}
