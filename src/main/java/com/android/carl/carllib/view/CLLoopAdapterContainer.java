/*
 * Repeats the adapter's items endlessly along the scroll axis by splitting scroll positions into
 * rounds, each one full content length long (maxScroll once computed). Children get unwrapped
 * indices: mapPosition folds an index back onto its item bounds, and layoutItem shifts the child
 * by its round times maxScroll, minus loopOffset. The offsets seen by callers are loopOffset plus
 * the superclass scroll offset, and onDataChanged folds negative offsets into loopOffset. onLayout
 * turns looping on only when the content is longer than the view; while it is off, the range
 * searches fall back to the superclass. A horizontal fling ends on the item under the view's
 * center.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.android.carl.carllib.util.TagLogger;

public class CLLoopAdapterContainer extends CLAdapterContainer {
	int loopOffset = 0;
	private boolean looping;

	public CLLoopAdapterContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The axis padding is zeroed so that rounds join edge to edge, while the cross-axis
		// padding is kept; currentSelection starts at -1 so the first computed selection is
		// reported to the listener.
		keepAll = true;
		currentSelection = -1;
		if (orientation == 0) {
			setPadding(0, getPaddingTop(), 0, getPaddingBottom());
		} else {
			setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
		}
	}

	/**
	 * Start of the round picked by the last toRoundedIndex call; measureVertical reads it right
	 * after that call, so the two must run in that order.
	 */
	int loopBase;
	int flingThreshold;

	/**
	 * Moves pos to the view's center, floors it to a round, and searches a 20 px window around
	 * that point within one round. Example: range 1000 and a shifted pos of -250 give round -1 and
	 * loopBase -1000, so the window is 740..760.
	 */
	private int toRoundedIndex(int pos) {
		pos += lastWidth >> 1;
		int a = pos - 10;
		int b = a + 20;
		int range = getTTChildrenRange();
		int round = pos / range;
		if (pos < 0) {
			round--;
		}
		loopBase = round * range;
		a -= loopBase;
		b -= loopBase;
		int left = binarySearchHorizontal(a, b);
		TagLogger.logError(this, "round : " + round + "  " + left);
		return left;
	}

	/**
	 * Despite its name, returns the scroll offset that centers the item found at top+deltaY.
	 * Example: item center 750, loopBase -1000 and lastWidth 400 give -450.
	 */
	private int measureVertical(int top, int deltaY) {
		int y = toRoundedIndex(top + deltaY);
		return items[y].centerX() + loopBase - (lastWidth >> 1);
	}

	@Override
	protected void startHorizontalScroll(float deltaX) {
		int left = getOffsetX();
		int x = measureVertical(left, (int) deltaX);
		int dx = x - left;
		if (dx != 0) {
			// The scroller works in the superclass coordinate, so loopOffset is taken back out of
			// the start position. When the snap target equals the current offset, no scroll
			// starts.
			scroller.startScroll(left - loopOffset, 0, dx, 0,
					animationDuration);
			scrolling = true;
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
			}
		}
	}

	@Override
	protected void layoutItem(View child, int index) {
		int wrapped = mapPosition(index);
		getTTChildrenRange();
		int offset = maxScroll;
		// the round is taken from the unwrapped index
		int round = index / itemCount;
		if (index < 0) {
			if (index % itemCount == 0) {
				round++;
			}
			round--;
		}
		// Example: index 7, itemCount 5 and maxScroll 1000 lay out item 2 shifted by 1000 -
		// loopOffset.
		offset *= round;
		offset -= loopOffset;
		LayoutBounds bounds = items[wrapped];
		if (orientation == 0) {
			child.layout(bounds.left + offset, bounds.top, offset + bounds.right,
					bounds.bottom);
		} else {
			child.layout(bounds.left, bounds.top + offset, bounds.right, offset
					+ bounds.bottom);
		}
	}

	@Override
	protected void getHorizontalBounds(int[] ab) {
		if (useSuperRange) {
			super.getHorizontalBounds(ab);
			return;
		}
		int size = getMeasuredWidth();
		// The window extends past the visible area by half of min(content minus view, 4 views) on
		// each side. Example: view 400 and content 2000 give 1600, capped at 1600, so the bounds
		// are offset-800 .. offset+1200.
		int range = getTTChildrenRange() - size;
		if (range < 0) {
			ab[0] = getOffsetX();
			ab[1] = ab[0] + size;
		} else {
			int max = getOffsetX();
			int min = max + size;
			range = range < (size << 2) ? range : (size << 2);
			range = range >> 1;
			max = max - range;
			min = min + range;
			ab[0] = max;
			ab[1] = min;
		}
	}

	@Override
	protected void findHorizontalRange(int[] ab, Point r) {
		if (looping) {
			int left = ab[0];
			int right = ab[1];
			int max = this.itemCount - 1;
			int range = getTTChildrenRange();
			int offset = getOffsetX();
			int round = offset / range;
			if (offset < 0) {
				round--;
			}
			offset = round * range;
			left -= offset;
			right -= offset;
			// The window is made relative to the floored round before searching item bounds. The
			// walks below add or subtract range when they wrap, so they stay in each item's own
			// round.
			int i = binarySearchHorizontal(left, right);
			int childLeft = i;
			int roundLeft = round;
			int scanRound = round;
			int rightRound = round;
			int childRight = i;
			// walk backwards, wrapping into earlier rounds, while children still reach the range
			while (true) {
				if (i < 0) {
					i = max;
					left += range;
					scanRound--;
				}
				if (items[i].right < left) {
					break;
				}
				childLeft = i;
				roundLeft = scanRound;
				i--;
			}
			// walk forwards, wrapping into later rounds, until a child starts past the range
			while (true) {
				if (childRight > max) {
					childRight = 0;
					right -= range;
					rightRound++;
				}
				if (items[childRight].left > right) {
					break;
				}
				childRight++;
			}
			// Turns both ends back into unwrapped indices; b is one past the last child that
			// reaches the window. A span over 32 is only logged.
			int a = childLeft + roundLeft * this.itemCount;
			int b = childRight + rightRound * this.itemCount;
			if (b - a > 32) {
				TagLogger.logError(this, "err");
			}
			r.set(a, b);
			return;
		}
		super.findHorizontalRange(ab, r);
	}

	@Override
	public int computeHorizontalScrollExtent() {
		return 0;
	}

	@Override
	public int computeHorizontalScrollRange() {
		return 0;
	}

	@Override
	public int computeVerticalScrollExtent() {
		return 0;
	}

	@Override
	public boolean onDown(float x, float y) {
		// Touches are declined unless there are items and the content is long enough to loop.
		return itemCount != 0 && looping ? super.onDown(x, y) : false;
	}

	@Override
	protected int mapPosition(int index) {
		// itemCount must be nonzero. Java's % keeps the sign, so -7 % 5 is -2, which becomes 3.
		index %= itemCount;
		return index < 0 ? itemCount + index : index;
	}

	@Override
	protected void onDataChanged() {
		int count = 0;
		if (adapter != null) {
			count = adapter.getCount();
		}
		// With no items, the views are removed and the superclass update is skipped.
		if (count == 0) {
			removeAllViews();
		} else {
			if (count != this.itemCount) {
				itemCount = count;
				countChanged = true;
			}
			if (orientation == 0) {
				int offset = this.getOffsetX();
				// A negative offset is folded into one round using the range before
				// super.onDataChanged. Example: offset -250, range 1000 makes getOffsetX 750.
				if (offset < 0) {
					int range = getTTChildrenRange();
					this.loopOffset = (offset % range + range - scrollOffsetX);
				}
			} else {
				int offset = this.getOffsetY();
				// Same folding as the horizontal branch, applied to the vertical offset.
				if (offset < 0) {
					int range = getTTChildrenRange();
					this.loopOffset = (offset % range + range - scrollOffsetY);
				}
			}
			super.onDataChanged();
		}
	}

	@Override
	protected void initSelection() {
		if (items != null && items.length > 0) {
			if (orientation == 0) {
				flingThreshold = items[0].width();
				// An int times a float truncates, so a width of 101 gives a threshold of 75.
				flingThreshold *= 0.75f;
			} else {
				flingThreshold = items[0].height();
				flingThreshold *= 0.75f;
			}
		}
		this.clearItemViews();
	}

	@Override
	protected void startVerticalScroll(float deltaY) {
		int top = this.getOffsetY();
		// Unlike the horizontal case, this does not snap: the distance is the truncated deltaY,
		// and the scroll starts even when it is zero.
		scroller.startScroll(0, top - loopOffset, 0, (int) (top + deltaY) - top,
				animationDuration);
		scrolling = true;
		if (!acceptTouchWhenScroll) {
			savedTouchable = touchable;
			setTouchable(false);
		}
	}

	@Override
	protected void findVerticalRange(int[] ab, Point r) {
		if (looping) {
			int left = ab[0];
			int right = ab[1];
			int max = this.itemCount - 1;
			int range = getTTChildrenRange();
			int offset = getOffsetY();
			int round = offset / range;
			if (offset < 0) {
				round--;
			}
			offset = round * range;
			left -= offset;
			right -= offset;
			int i = binarySearchVertical(left, right);
			int childLeft = i;
			int roundLeft = round;
			int scanRound = round;
			int rightRound = round;
			int childRight = i;
			// walk backwards, wrapping into earlier rounds, while children still reach the range
			while (true) {
				if (i < 0) {
					i = max;
					left += range;
					scanRound--;
				}
				// Same wrapping walk as findHorizontalRange, using top and bottom instead of left
				// and right.
				if (items[i].bottom < left) {
					break;
				}
				childLeft = i;
				roundLeft = scanRound;
				i--;
			}
			// walk forwards, wrapping into later rounds, until a child starts past the range
			while (true) {
				if (childRight > max) {
					childRight = 0;
					right -= range;
					rightRound++;
				}
				if (items[childRight].top > right) {
					break;
				}
				childRight++;
			}
			int a = childLeft + roundLeft * this.itemCount;
			int b = childRight + rightRound * this.itemCount;
			if (b - a > 32) {
				TagLogger.logError(this, "err");
			}
			r.set(a, b);
			TagLogger.logError(this, " get hriz  render rct is " + r.x + "  "
					+ r.y);
			return;
		}
		super.findVerticalRange(ab, r);
	}

	@Override
	public int getMaxVelocity(float x, float y) {
		// Ignores x and y; the limit is the view's measured length along the scroll axis.
		return orientation == 0 ? getMeasuredWidth()
				: getMeasuredHeight();
	}

	@Override
	protected void computeScrollRange() {
		if (items != null && items.length > 0) {
			// One round is the far edge of the last item plus its trailing margin and padding.
			// Example: last right 900 and rightMargin 10 give 910, since the constructor zeroed
			// the axis padding.
			maxScroll = orientation == 0 ? items[items.length - 1].right
					: items[items.length - 1].bottom;
			if (defaultParams != null) {
				if (orientation == 0) {
					maxScroll += defaultParams.rightMargin + getPaddingRight();
				} else {
					maxScroll += defaultParams.bottomMargin + getPaddingBottom();
				}
			}
		}
	}

	@Override
	public int getCurrentSelection() {
		return toRoundedIndex(getOffsetX());
	}

	@Override
	protected int getTTChildrenRange() {
		return maxScroll != 0 ? maxScroll : super.getTTChildrenRange();
	}

	@Override
	public void updateSelectionVertical() {
		if (selectionListener == null) {

		}
	}

	@Override
	public void updateSelectionHorizontal() {
		if (selectionListener == null) {

		} else {
			int selected = toRoundedIndex(getOffsetX());
			// The listener fires only when the index changes, but currentSelection is updated on
			// every call.
			if (currentSelection != selected) {
				selectionListener.onSelectionChanged(selected);
			}
			currentSelection = selected;
		}
	}

	protected void onCleared() {

	}

	@Override
	public int getOffsetX() {
		// All offsets passed to the loop math include loopOffset; the scroller only sees
		// scrollOffsetX.
		return loopOffset + scrollOffsetX;
	}

	@Override
	public int getOffsetY() {
		return loopOffset + scrollOffsetY;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int m = orientation == 0 ? getMeasuredWidth()
				: getMeasuredHeight();
		if (getTTChildrenRange() > m) {
			// Set before super.onLayout so that range finding during that layout already sees the
			// flag.
			looping = true;

		} else {
			looping = false;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
