/*
 * A rectangle with integer edges plus a scale and a rotation, used to place media tiles on screen.
 * It can be moved by an offset, shrunk toward a point with interpolate, and hit-tested with
 * contains. Equality compares only key, so two rectangles with different edges but the same key
 * are equal.
 */
package com.android.carl.Media.thumbnail;

import android.graphics.PointF;

public class Bounds
{
	/**
	 * Copied by copyFrom but not by the copy constructor.
	 */
	public float rotation;
	public float scale = 1;
	public int left;
	public int top;

	public int right;
	public int bottom;

	public int key;

	public Bounds() {

	}

	public Bounds(int w, int h) {
		left = 0;
		top = 0;
		right = w;
		bottom = h;
	}

	/**
	 * A -1 argument leaves that edge at its default of 0, because setRect skips it.
	 */
	public Bounds(int left, int top, int right, int bottom) {
		setRect(left, top, right, bottom);
	}

	/**
	 * Copies only the four edges, so scale stays 1 and rotation stays 0; a null source leaves all
	 * edges at 0.
	 */
	public Bounds(Bounds other) {
		if (other == null)
			return;
		left = other.left;
		top = other.top;
		right = other.right;
		bottom = other.bottom;
	}

	public int width() {
		return right - left;
	}

	public void offsetX(int x) {
		left += x;
		right += x;
	}

	/**
	 * A value of -1 means "keep this edge", so a real edge at -1 cannot be set through this
	 * method.
	 */
	public void setRect(int left, int top, int right, int bottom) {
		if (left != -1)
			this.left = left;
		if (top != -1)
			this.top = top;
		if (right != -1)
			this.right = right;
		if (bottom != -1)
			this.bottom = bottom;
	}

	/**
	 * A null source zeroes the edges through setRect but leaves scale and rotation untouched.
	 */
	public void copyFrom(Bounds other) {
		if (other == null) {
			setRect(0, 0, 0, 0);
			return;
		}
		left = other.left;
		right = other.right;
		top = other.top;
		bottom = other.bottom;
		scale = other.scale;
		rotation = other.rotation;
	}

	/**
	 * Takes a distance fraction of the source's position and size and adds the rest of offset. For
	 * example, from (100,50,300,150), distance 0.5 and offset (20,40) give left 10+50=60, top
	 * 20+25=45, right 160 and bottom 95.
	 */
	public void interpolate(Bounds from, float distance, PointF offset) {
		int w = from.width();
		int h = from.height();
		float dis = 1 - distance;
		float x = dis * offset.x;
		float y = dis * offset.y;
		float left = x + (from.left * distance);
		float top = y + (from.top * distance);
		setRect((int) left, (int) top, (int) (w * distance + left),
				(int) (h * distance + top));

		scale = from.scale * distance;
	}

	public boolean contains(PointF e) {
		float x = e.x;
		float y = e.y;
		boolean contains = false;
		// The comparisons are strict, so points lying exactly on an edge are outside.
		if (left < x && right > x && top < y && bottom > y)
			contains = true;
		return contains;
	}

	public int height() {
		return bottom - top;
	}

	public void offsetY(int delta) {
		top += delta;
		bottom += delta;
	}

	@Override
	public boolean equals(Object o) {
		Bounds other = (Bounds) o;
		return key == other.key;
	}
}
