/*
 * Animates a growing, fading circle for a host view, which it holds through a WeakReference. A
 * down event records the center and starts a ValueAnimator from 0 to maxRadius. Each update stores
 * the radius, moves the alpha from startAlpha toward endAlpha and schedules a redraw; the host
 * calls draw from its own drawing pass. Up or cancel clears the radius, and at the end the circle
 * is either kept (holdOnRelease while still touching) or cleared, with any click asked for
 * meanwhile then performed. A non-null animator means busy: new reveals are ignored and clicks are
 * refused.
 */
package com.android.carl.carllib.view.ripple;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 水波纹特效
 */
public class RippleEffect implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
{
	ValueAnimator animator;
	/**
	 * touching is true from down until up or cancel; clickPending records a click refused during
	 * the animation.
	 */
	boolean touching, circular, touchRipple, clickPending, holdOnRelease, interrupted;
	float centerX, centerY;
	int radius, maxRadius;
	/**
	 * When set and the reveal is not circular, drawing is clipped to this rectangle.
	 */
	Rect bounds;
	int duration = 250;
	private Paint paint = null;
	int color = 0xFF000000;
	/**
	 * Recomputed at animation start as startAlpha - endAlpha, which is 153 with the defaults.
	 */
	int alphaDelta = 255;
	int startAlpha = 204;
	int endAlpha = 51;

	WeakReference<View> viewRef;

	public RippleEffect(View host, boolean touchRipple)
	{
		viewRef = new WeakReference<View>(host);

		paint = new Paint();
		paint.setColor(color);

		this.touchRipple = touchRipple;
		if (touchRipple) interrupted = false;
	}

	private View getView()
	{
		// Null once the host has been garbage-collected, in which case callers do nothing.
		return viewRef != null ? viewRef.get() : null;
	}

	void invalidateView()
	{
		View v;
		if ((v = getView()) != null)
		{
			// postInvalidate may be called from any thread, unlike invalidate.
			v.postInvalidate();
		}
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public void draw(Canvas canvas)
	{
		// A radius of 0 means nothing is drawn, which is how up, cancel and animation end hide the
		// circle.
		if (radius > 0)
		{
			if (circular)
			{
				canvas.drawCircle(centerX, centerY, radius, paint);
			}
			else
			{
				canvas.save();
				canvas.clipRect(bounds);
				canvas.drawCircle(centerX, centerY, radius, paint);
				canvas.restore();
			}
		}
	}

	public void startRevealFrom(Rect bounds)
	{
		View view;
		if (animator != null || (view = getView()) == null) {
			return;
		}

		this.bounds.set(bounds);
		this.circular = false;

		// Distances from the center to each edge of the bounds; the farthest corner gives the
		// radius that covers the whole rectangle.
		float fl = centerX - this.bounds.left;
		float fr = this.bounds.right - centerX;
		float ft = centerY - this.bounds.top;
		float fb = this.bounds.bottom - centerY;

		// For a center at (30,40) in 100x60 bounds: max(30,70)=70 and max(40,20)=40,
		// sqrt(4900+1600)=80.6, truncated to 80, plus 1 gives 81.
		this.maxRadius = (int) Math.sqrt(Math.max(fl, fr) * Math.max(fl, fr) + Math.max(ft, fb) * Math.max(ft, fb)) + 1;
		holdOnRelease = true;

		// With no duration the circle jumps to full size. The end handler is posted rather than
		// called so that it runs after the current touch dispatch, and animator stays null.
		if (duration == 0)
		{
			radius = maxRadius;
			paint.setAlpha(endAlpha);

			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					onAnimationEnd(null);
				}
			});
		}
		else
		{
			animator = ValueAnimator.ofInt(0, maxRadius);
			animator.setDuration(duration);
			animator.addListener(this);
			animator.addUpdateListener(this);
			animator.start();
			view.invalidate();
		}
	}

	public void onTouch(MotionEvent e)
	{
		switch (e.getAction())
		{
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touching = false;
				// Hides the circle when no animation runs; a running animator writes a fresh
				// radius on its next frame, so a quick tap still plays out.
				radius = 0;
				if (animator == null)
				{
					// A running animator already schedules its own redraws.
					invalidateView();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				centerX = e.getX();
				centerY = e.getY();
				// Cleared on each down, so a click refused in an earlier gesture is not replayed.
				clickPending = false;
				touching = true;
				if (touchRipple)
				{
					// The clipped reveal is used only when bounds exist and the last reveal was
					// not circular; otherwise the circle grows from the touch point to cover the
					// whole view.
					if (!circular && bounds != null) {
						startRevealFrom(bounds);
					}
					else {
						startReveal(true);
					}
				}
				break;
		};
	}

	public void startReveal(boolean holdOnRelease)
	{
		View view;
		if (animator != null || (view = getView()) == null) {
			return;
		}

		final int w = view.getWidth();
		final int h = view.getHeight();

		this.circular = true;

		float fl = centerX;
		float fr = w - centerX;
		float ft = centerY;
		float fb = h - centerY;

		// The same farthest-corner radius as in startRevealFrom, measured against the view's own
		// width and height.
		maxRadius = (int) Math.sqrt(Math.max(fl, fr) * Math.max(fl, fr) + Math.max(ft, fb) * Math.max(ft, fb)) + 1;

		animator = ValueAnimator.ofInt(0, maxRadius);
		animator.setDuration(duration);
		animator.addListener(this);
		animator.addUpdateListener(this);
		this.holdOnRelease = holdOnRelease;

		animator.start();
		view.invalidate();
	}

	public void setColor(int color)
	{
		this.color = color;
		paint.setColor(this.color);
	}

	public void setHoldOnRelease(boolean holdOnRelease)
	{
		this.holdOnRelease = holdOnRelease;
	}

	public boolean canPerformClick()
	{
		boolean ret = true;
		if (animator != null)
		{
			// Refusing while animating and remembering the request lets onAnimationEnd perform the
			// click once the circle has finished.
			ret = false;
			clickPending = true;
		}
		return ret;
	}

	public void cancel()
	{
		if (animator != null)
		{
			// Animator.cancel reports onAnimationCancel and then onAnimationEnd, so the animator
			// field is reset there.
			animator.cancel();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
		radius = 0;
		invalidateView();
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Cleared before performClick below, so the host's canPerformClick now returns true and
		// the click goes through.
		animator = null;
		View view = getView();
		paint.setAlpha(endAlpha);

		if (view != null)
		{
			if (clickPending)
			{
				view.performClick();
			}
			// Keeps the full circle on screen while the finger is still down; the later up event
			// clears it.
			if (holdOnRelease && touching) return;
		}
		radius = 0;
		invalidateView();
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		alphaDelta = startAlpha - endAlpha;
		paint.setAlpha(startAlpha);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		radius = (Integer) (animation.getAnimatedValue());
		// Linear fade: at fraction 0.5, 204 - 153 * 0.5 = 127.5, truncated to 127.
		int alpha = (int) (startAlpha - alphaDelta * animation.getAnimatedFraction());
		paint.setAlpha(alpha);
		View view = getView();
		if (view != null)
		{
			// Schedules the redraw for the next animation frame rather than at once.
			ViewCompat.postInvalidateOnAnimation(view);
		}
	}
}
