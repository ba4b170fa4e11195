package com.android.carl.carllib.view.tabsView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.carl.carllib.util.PackageAuthorizer;

import java.util.Iterator;
import java.util.List;

/**
 * Simple view holding views in header row. Selection is changed by clicking on
 * the item. Color of the selection line is changed by setting
 * {@link #setSelectionColor(int)}, also scroll callback is provided for
 * animating wrapping {@link CLRadioGroupScrollWraper}
 * 
 */
public class CLRadioTabsView<T> extends LinearLayout implements View.OnClickListener {

	public interface ScrollCallback {
		public void onScroll(float progress);

		public boolean needsScroll(int childIndex);
	}

	public interface ViewBinder<T> {
		View getView(T object, View oldView, int index);
	}
	
	public interface ItemClickListener {
		void onItemClick(ViewGroup parent, View view, int index);
	}

	public interface SelectionListener {
		public void onSelectionChanged(View instaceView, boolean isSelected);
	}

	List<T> items;
	ViewBinder<T> binder;

	boolean scrollWithAnim;
	ScrollCallback scrollCallBack;
	View selectedView;
	SelectionListener selectionListener;
	int currentSelection = 0;
	int selectorLineHeight;
	int indicatorLeft, indicatorRight;
	int layoutPosition;
	Drawable selectionDrawable;
	int selectionColor = Color.BLUE;
	boolean ready = false;
	int deltaLeft, deltaRight;
	int insetLeft;
	int insetRight;
	IndicatorAnimator indicatorAnimator;

	Paint linePaint = new Paint();
	ItemClickListener itemClickListener;

	private void init() {
		PackageAuthorizer.getInstance().checkAuthorized();
		ready = true;
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(selectionColor);
		
		// Default is 3dp rounded down plus 1px, e.g. density 1.5 gives 4 + 1 = 5 px.
		selectorLineHeight = (int) (3 * getResources().getDisplayMetrics().density) + 1;
		linePaint.setStrokeWidth(selectorLineHeight);
	}
	
	/**
	 * Slides the indicator from its current edges to the child at position. While an animation
	 * runs, it is cancelled and this call retries after 100 ms. The cancel listener clears
	 * indicatorAnimator, so the retry can start.
	 */
	private void animateIndicator(final int position) {
		if (!ready) {
			return;
		}
		if (indicatorAnimator != null) {
			indicatorAnimator.cancel();
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (position == currentSelection) {
						animateIndicator(position);
					}
				}
			}, 100);
		} else {
			final int childCount = getChildCount();
			// Returns with nothing to animate when there are no children.
			if (childCount == 0 || position >= childCount) {
				return;
			}

			final View nextSel = getChildAt(position);
			int left = nextSel.getLeft() + insetLeft;
			int right = nextSel.getRight() - insetRight;
			// Insets wider than the child would invert the edges, so the indicator collapses to
			// zero width at left.
			if (right < left) {
				right = left;
			}

			// Deltas are taken from wherever the indicator currently is, so an interrupted slide
			// continues from its midpoint.
			deltaLeft = left - indicatorLeft;
			deltaRight = right - indicatorRight;

			scrollWithAnim = false;
			if (scrollCallBack != null) {
				// Must run before start so the container records its scroll start and offset for
				// onScroll.
				scrollWithAnim = scrollCallBack.needsScroll(position);
			}

			indicatorAnimator = new IndicatorAnimator(indicatorLeft, indicatorRight);
			indicatorAnimator.setFloatValues(0, 1);
			indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Runs from 0 to 1, e.g. startLeft 40, deltaLeft 100, val 0.25 gives
					// indicatorLeft 65.
					final float val = (Float) animation.getAnimatedValue();
					indicatorLeft = (int) (indicatorAnimator.startLeft + deltaLeft * val);
					indicatorRight = (int) (indicatorAnimator.startRight + deltaRight * val);
					if (scrollWithAnim && scrollCallBack != null) {
						scrollCallBack.onScroll(val);
					}
					invalidate();
				}
			});
			indicatorAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// On both end and cancel, onLayout is pointed at the final selection so a
					// later relayout keeps the indicator there.
					indicatorAnimator = null;
					layoutPosition = currentSelection;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					indicatorAnimator = null;
					layoutPosition = currentSelection;
				}
			});
			indicatorAnimator.start();
		}
	}

	/**
	 * Forces selection for given item. Animates indicator between old selection
	 * and new item. ScrollCallBack is called if set.
	 * 
	 * @param itemIndex
	 *            Index of item to be selected.
	 * @return Index finally set to be selected. (in case of invalid param
	 *         itemIndex, 0 is selected for a non-empty list, -1 for 0 sized list)
	 * @see #setScrollCallBack(ScrollCallback)
	 */
	public int selectItem(int itemIndex) {
		final int size = getChildCount();
		final int newSel;
		// A valid index unselects the old view, then selects the new one, in that order. An
		// invalid index falls back to 0, or to -1 when empty, without notifying the listener or
		// changing selectedView.
		if (itemIndex >= 0 && itemIndex < size) {
			if(selectedView != null && selectionListener != null) {
				selectionListener.onSelectionChanged(selectedView, false);
			}
			final View view = getChildAt(itemIndex);
			if(selectionListener != null) {
				selectionListener.onSelectionChanged(view, true);
			}
			selectedView = view;
			newSel = itemIndex;
		} else {
			if (size > 0) {
				newSel = 0;
			} else {
				newSel = -1;
			}
		}
		// Animates only on an actual change, so reselecting the current item does nothing.
		if (currentSelection != newSel) {
			currentSelection = newSel;
			animateIndicator(currentSelection);
		}
		return currentSelection;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the indicator stays on top of them.
		super.dispatchDraw(canvas);
		if (!ready) {
			return;
		}
		if (getChildCount() > 0) {
			final int height = getMeasuredHeight();
			if (selectionDrawable == null) {
				canvas.drawLine(indicatorLeft, height - selectorLineHeight, indicatorRight, height - selectorLineHeight,
								linePaint);
			} else {
				int line = selectionDrawable.getIntrinsicHeight();
				// A drawable without an intrinsic height uses the line height instead.
				line = line > 0 ? line : selectorLineHeight;
				selectionDrawable.setBounds(indicatorLeft, height - line, indicatorRight, height);
				selectionDrawable.draw(canvas);
			}
		}
	}

	/**
	 * @return Index of the current selection. In case of empty data set
	 *         returns -1, otherwise some valid index.
	 */
	public int getCurrentSelection() {
		return currentSelection;
	}

	public CLRadioTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void onClick(View v) {
		// The click listener gets the index before the selection changes.
		final int pos = indexOfChild(v);
		if(itemClickListener != null) {
			itemClickListener.onItemClick(this, v, pos);
		}
		selectItem(pos);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		final int childCount = getChildCount();
		if(childCount > 0) {
			// A stale position after the data shrinks falls back to the first child.
			if(layoutPosition >= childCount) {
				layoutPosition = 0;
			}
			// Places the indicator instantly under layoutPosition. The animation only moves it
			// between layouts.
			final View child = getChildAt(layoutPosition);
			indicatorLeft = child.getLeft() + insetLeft;
			indicatorRight = child.getRight() - insetRight;
			if(indicatorRight < indicatorLeft) {
				indicatorRight = indicatorLeft;
			}
		}
	}
	
	public void setBinder(ViewBinder<T> binder) {
		this.binder = binder;
	}
	
	public void setData(List<T> data) {
		final int childCount = getChildCount();
		// Rebuilds for a different list, a null list, or a size change. The same list instance
		// with an unchanged size is left as is.
		if (data != items || data == null || data.size() != childCount) {
			items = data;
			// Old children are passed to the binder by index as oldView so they can be reused.
			View[] cachedViews = null;
			if(childCount > 0) {
				cachedViews = new View[childCount];
				for (int i = 0; i < childCount; i++) {
					cachedViews[i] = getChildAt(i);
				}
			}
			if (items == null || items.size() <= 0) {
				removeAllViews();
			} else {
				// Removing and adding in layout with one requestLayout at the end avoids a layout
				// pass per child.
				removeAllViewsInLayout();
				int i = 0;
				for (T item : items) {
					// The binder must be set before non-empty data arrives.
					final View view = binder.getView(item, i < childCount ? cachedViews[i] : null, i);
					final ViewGroup.LayoutParams rawLayoutParams = view.getLayoutParams();
					final LinearLayout.LayoutParams layoutParams;
					if(rawLayoutParams == null) {
						layoutParams = generateDefaultLayoutParams();
					} else {
						layoutParams = generateLayoutParams(rawLayoutParams);
					}
					// Reports the rebuilt view at the kept selection index as selected.
					if(currentSelection == i) {
						if(selectionListener != null) {
							selectionListener.onSelectionChanged(view, true);
						}
						selectedView = view;
					}
					// Click handling is attached only if a listener is already set when data is
					// bound.
					if(itemClickListener != null) {
						view.setOnClickListener(this);
					}
					addViewInLayout(view, -1, layoutParams);
					i++;
				}
				requestLayout();
			}
			layoutPosition = currentSelection;
		}
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}
	
	public void setOnItemSelectionChangeLis(SelectionListener lis) {
		selectionListener = lis;
	}
	
	/**
	 * Used for scrolling synchronization with container scroll view along with
	 * indicator animation.
	 * 
	 * @param scrollCallBack
	 *            Callback of the container, or null to disable scrolling
	 */
	public void setScrollCallBack(ScrollCallback scrollCallBack) {
		this.scrollCallBack = scrollCallBack;
	}

	/**
	 * Sets color of the line under the selected item. Default value is Blue. If
	 * {@link #setSelectionDrawable(Drawable)} is set color is ignored;
	 * 
	 * @param newColor
	 *            Color value, e.g. {@link Color#BLUE}
	 */
	public void setSelectionColor(int newColor) {
		linePaint.setColor(newColor);
		// Stored as well so the field matches the paint.
		selectionColor = newColor;
	}

	/**
	 * Sets drawable to be placed under the selected item. If it is NULL
	 * {@link #setSelectorLineHeight(int)} and {@link #setSelectionColor(int)}
	 * are used;
	 * 
	 * @param drawable
	 *            Drawable description for selection indicator
	 */
	public void setSelectionDrawable(Drawable drawable) {
		selectionDrawable = drawable;
	}

	/**
	 * Modify line height of selection mark under item. Default = 3dp + 1px
	 * 
	 * @param newSelectorHeight
	 *            Line height in pixels
	 */
	public void setSelectorLineHeight(int newSelectorHeight) {
		linePaint.setStrokeWidth(newSelectorHeight);
		selectorLineHeight = newSelectorHeight;
	}
}
