/*
 * Builds one TextView child per string as LinearLayout children and draws a thick line under the
 * selected child. Each child's id is its position; onClick uses that id as the new selection,
 * reports it to the callback and animates the line toward the clicked child. Each layout snaps the
 * line to the selected child's left and right edges. moveIndicatorTo then moves both edges
 * together from their current values by a stored delta.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.ResultCallback;

public class CLRadioGroup extends LinearLayout implements View.OnClickListener {
	int selection;
	int textColor;
	int textSize = 18;
	int indicatorColor = Color.BLUE;
	Paint indicatorPaint = new Paint();
	boolean laidOut;
	String[] items;
	int indicatorHeight;
	int indicatorLeft, indicatorRight;
	int deltaLeft, deltaRight;
	int itemMargin;
	IndicatorAnimator indicatorAnimator;
	int[] textColors;
	ResultCallback callBack;
	int[] callbackArray = new int[] { 0 };

	public CLRadioGroup(Context context) {
		super(context);
		initPaint();
	}

	public CLRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		// Set before the attribute loop because setData calls addItem, which reads it; the
		// one-argument constructor leaves it at 0.
		itemMargin = (int) (d * 5);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.cl_radio_group);
		int index_textColor = R.styleable.cl_radio_group_textColor;
		int index_textSize = R.styleable.cl_radio_group_textSize;
		int index_color = R.styleable.cl_radio_group_indicator_color;
		int index_array = R.styleable.cl_radio_group_radio_array;
		int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int index = a.getIndex(i);
			if (index == index_textColor) {
				textColor = a.getColor(index, 0);
			} else if (index == index_textSize) {
				// getDimension returns pixels, so unit 0 stores the size as is. Because
				// applyTextSize also resizes existing children, the size is the same whether it
				// comes before or after the text array.
				textSize = (int) a.getDimension(index, textSize);
				applyTextSize(0, textSize);
			} else if (index == index_color) {
				setIndicatorColor(a.getColor(index, index_color));
			} else if (index == index_array) {
				CharSequence[] s = a.getTextArray(index);
				String[] array = new String[s.length];
				int k = 0;
				for (CharSequence seq : s) {
					array[k] = new String(seq.toString());
					k++;
				}
				setData(array);
			}
		}
		// Colors are applied after the loop, so the result does not depend on the attribute order.
		if (items != null && textColor != 0) {
			int[] textColors = new int[items.length];
			for (int i = 0, c = textColors.length; i < c; i++) {
				textColors[i] = textColor;
			}
			setTextColor(textColors);
		}
		a.recycle();
		initPaint();
	}

	private void initPaint() {
		indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
		indicatorPaint.setColor(indicatorColor);
		float d = getResources().getDisplayMetrics().density;
		// Example: density 2 gives 7 px, used as both the stroke width and the line's distance
		// from the bottom.
		indicatorHeight = (int) (d * 3) + 1;
		indicatorPaint.setStrokeWidth(indicatorHeight);
	}

	private void moveIndicatorTo(final int position) {
		// A running animation is cancelled, and the move is retried after 100 ms instead of
		// starting from partial values.
		if (indicatorAnimator != null) {
			indicatorAnimator.cancel();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					moveIndicatorTo(position);
				}
			}, 100);
			return;
		}
		int count = getChildCount();
		if (count == 0 || position >= count) {
			return;
		}
		View view = getChildAt(position);
		int l = view.getLeft();
		int r = view.getRight();
		// Example: moving from 0..80 to 100..200 gives deltas 100 and 120, so at k = 0.5 the line
		// spans 50..140.
		deltaLeft = l - indicatorLeft;
		deltaRight = r - indicatorRight;
		indicatorAnimator = new IndicatorAnimator(indicatorLeft, indicatorRight);
		indicatorAnimator.setFloatValues(0, 1.0f);
		indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float k = (Float) animation.getAnimatedValue();
				indicatorLeft = (int) (indicatorAnimator.startX + k * deltaLeft);
				indicatorRight = (int) (indicatorAnimator.startY + k
						* deltaRight);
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
				indicatorAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				indicatorAnimator = null;
			}
		});
		indicatorAnimator.start();

	}

	private void addItem(CharSequence text, int position) {
		TextView view = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = itemMargin;
		params.rightMargin = itemMargin;
		view.setLayoutParams(params);
		view.setText(text);
		// The id is the item's index, which onClick takes as the selection.
		view.setId(position);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Entries with zero alpha keep the TextView's default color.
		if (textColors != null && textColors.length > position) {
			if (Color.alpha(textColors[position]) != 0) {
				view.setTextColor(textColors[position]);
			}
		}
		// This adds the child without requesting layout; the removeAllViews call in setData
		// requests one.
		addViewInLayout(view, -1, params);
		view.setOnClickListener(this);
	}

	public void applyTextSize(int unit, int size) {
		// Unit 0 means the size is already in pixels; any other unit is scaled by density, so 14
		// at density 2 gives 28.
		if (unit == 0) {
			textSize = size;
		} else {
			textSize = (int) (size *
					getContext().getResources().getDisplayMetrics().density);
		}
		int count = getChildCount();
		TextView v;
		for (int i = 0; i < count; i++) {
			v = (TextView) getChildAt(i);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		if (getChildCount() > 0) {
			int height = getMeasuredHeight();
			// Drawn before the children, so the text is painted over the line.
			canvas.drawLine(indicatorLeft, height - indicatorHeight,
					indicatorRight, height - indicatorHeight, indicatorPaint);
		}
		super.dispatchDraw(canvas);

	}

	public int getSelection() {
		return selection;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == selection) {

		} else {
			if (callBack != null) {
				// The same array is reused and overwritten on every click. The callback runs
				// before selection changes.
				callbackArray[0] = id;
				callBack.onResult(callbackArray, items, null);
			}
			selection = id;
			moveIndicatorTo(selection);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		laidOut = true;
		int count = getChildCount();
		// A selection past the end, for example after fewer items were set, falls back to 0.
		if (selection >= count) {
			selection = 0;
		}
		if (count > 0) {
			View view = getChildAt(selection);
			indicatorLeft = view.getLeft();
			indicatorRight = view.getRight();
		}
	}

	public void setCallBack(ResultCallback callBack) {
		this.callBack = callBack;
	}

	public void setData(String[] items) {
		this.items = items;
		this.removeAllViews();
		if (items != null) {
			int i = 0;
			for (String item : items) {
				addItem(item, i++);
			}
		}
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		indicatorPaint.setColor(color);
	}

	public void setSelection(int position) {
		selection = position;
		// Before the first layout only the value is stored, and onLayout places the line. The
		// callback is not called here.
		if (laidOut) {
			moveIndicatorTo(selection);
			postInvalidate();
		}
	}

	public void setTextColor(int[] c) {
		textColors = c;
		TextView item;
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			item = (TextView) getChildAt(i);
			// c needs at least one entry per current child; it is also kept for children that
			// addItem creates later.
			if (Color.alpha(c[i]) != 0) {
				item.setTextColor(c[i]);
			}
		}
	}

	public void setTextSize(int size) {
		// Unlike applyTextSize with unit 0, this always scales by density.
		this.textSize = (int) (size *
				getContext().getResources().getDisplayMetrics().density);
		int count = getChildCount();
		TextView v;
		for (int i = 0; i < count; i++) {
			v = (TextView) getChildAt(i);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	class IndicatorAnimator extends ValueAnimator {
		/**
		 * startX and startY hold the line's left and right edges when the animation begins.
		 */
		public IndicatorAnimator(int l, int r) {
			startX = l;
			startY = r;
		}

		public int startX, startY;
	}
}
