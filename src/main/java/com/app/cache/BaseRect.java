/*
 * Integer rectangle with public edges that can be moved, tested for points and converted to
 * android.graphics.Rect.
 */
package com.app.cache;

import android.graphics.Rect;
import android.util.Log;

public class BaseRect {

	public int left;
	public int top;
	public int bottom;
	public int right;

	public BaseRect() {
	}

	public BaseRect(int l, int t, int r, int btm) {
		set(l, t, r, btm);
	}

	/**
	 * The casts truncate toward zero: 2.9 becomes 2 and -2.9 becomes -2.
	 */
	public void setFloat(float l, float t, float r, float btm) {
		left = (int) l;
		right = (int) r;
		top = (int) t;
		bottom = (int) btm;
	}

	public void offset(int x, int y) {
		left += x;
		right += x;
		top += y;
		bottom += y;
	}

	public void set(int l, int t, int r, int btm) {
		left = l;
		right = r;
		top = t;
		bottom = btm;
	}

	/**
	 * The test is strict on all four sides, so a point on an edge, such as x equal to left, counts
	 * as outside.
	 */
	public boolean contains(float x, float y) {
		return (x < right && x > left && y < bottom && y > top);
	}

	/**
	 * Negative when right is less than left, because nothing keeps the edges ordered.
	 */
	public int getWidth2() {
		return right - left;
	}

	public int getHeight2() {
		return bottom - top;
	}

	public void logRect() {
		Log.d("Baserect", left + " " + top + "   " + right + "  " + bottom);
	}

	@Override
	public String toString() {
		return left + " " + top + "  " + right + " " + bottom;
	}

	public Rect toRect() {
		Rect r = new Rect();
		r.set(left, top, right, bottom);
		return r;
	}
}
