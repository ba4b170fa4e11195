/*
 * Draws an animated spinner: a full disc in one color, a pie wedge in the other, and a transparent
 * center hole that leaves a ring ringWidth thick. Two repeating 3-second animators drive the
 * wedge: one sets its sweep linearly, the other its start angle along a squared curve, so the
 * start lags early and then catches up. Each repeat of the sweep animator swaps the colors. Every
 * layout recomputes the geometry and restarts both animators, and detaching cancels them.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;

public class CLProgressView extends View {
	ValueAnimator rotateAnimator, sweepAnimator;
	int colorA, colorB, startAngle, sweepAngle;
	Paint paintA, paintB;
	Paint clearPaint;
	int centerX, centerY, radius, holeRadius;
	int ringWidth = 10;
	RectF arcBounds;

	public CLProgressView(Context context) {
		super(context);
		initialize();
	}

	public CLProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		this.setBackgroundColor(Color.TRANSPARENT);
		PackageAuthorizer.getInstance().checkAuthorized();
		float d = getResources().getDisplayMetrics().density;
		// ringWidth is in dp and becomes pixels here: 10 at density 2 gives 20.
		ringWidth *= d;
		rotateAnimator = ValueAnimator.ofInt(0, 360);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
		sweepAnimator = ValueAnimator.ofInt(0, 360);
		sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
		sweepAnimator.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return square(input);
			}

			float square(float input) {
				return input * input;
			}
		});

		long duration = 3000;
		rotateAnimator.setDuration(duration);
		sweepAnimator.setDuration(duration);
		paintA = new Paint();
		paintA.setAntiAlias(true);
		if (colorA == 0) {
			colorA = 0xff6633ff;
		}
		if (colorB == 0) {
			colorB = 0xff33ff66;
		}
		paintA.setColor(colorA);
		paintB = new Paint();
		paintB.setAntiAlias(true);
		paintB.setColor(colorB);

		clearPaint = new Paint();
		// CLEAR erases the pixels under the center circle, which turns the disc into a ring.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		rotateAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				// When the sweep wraps from 360 back to 0, the full wedge in colorB becomes the
				// new base. Swapping the colors lets the new wedge, now colorA, continue without a
				// jump.
				int tmp = colorA;
				colorA = colorB;
				colorB = tmp;
				paintA.setColor(colorA);
				paintB.setColor(colorB);
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepAngle = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				startAngle = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		arcBounds = new RectF();
	}

	public void setCorlor(int c) {
		colorA = c;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		rotateAnimator.cancel();
		sweepAnimator.cancel();
		TagLogger.logError(this, "i was removed ...");
	}

	@Override
	public void onDraw(Canvas canvas) {

		// With useCenter true, each arc is a pie slice, so the wedge fills from the center.
		canvas.drawArc(arcBounds, 0, 360, true, paintA);
		canvas.drawArc(arcBounds, startAngle, sweepAngle, true, paintB);
		if (holeRadius > 0) {
			canvas.drawCircle(centerX, centerY, holeRadius, clearPaint);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int t = getPaddingTop();
		int b = getMeasuredHeight() - getPaddingBottom();
		b = (b < t ? t : b);
		int l = getPaddingLeft();
		int r = getMeasuredWidth() - getPaddingRight();
		r = (r < l ? l : r);
		centerX = (l + r) >> 1;
		centerY = (t + b) >> 1;
		// centerX and centerY are coordinates, not half-sizes, so without padding the arc radius
		// is a quarter of the smaller side. Example: 200x100 gives center (100,50), arc radius 25,
		// and with ring 20 a hole radius of 5.
		int arcRadius = centerX < centerY ? centerX : centerY;
		arcRadius >>= 1;
		holeRadius = arcRadius - ringWidth;
		if (holeRadius < 0) {
			holeRadius = 0;
		}
		arcBounds.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius,
				centerY + arcRadius);
		// Cancelling first lets every layout restart both animations from zero.
		rotateAnimator.cancel();
		sweepAnimator.cancel();
		rotateAnimator.start();
		sweepAnimator.start();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (radius == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// A nonzero radius forces a square of twice the radius, whatever the specs say;
			// setRadius takes effect on the next measure.
			setMeasuredDimension(radius << 1, radius << 1);
		}
	}

	public void setRadius(int r) {
		radius = r;
	}

}
