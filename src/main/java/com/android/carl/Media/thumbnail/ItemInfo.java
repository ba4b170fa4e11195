/*
 * Plain holder for an item's grid position, row span and label.
 */
package com.android.carl.Media.thumbnail;

public class ItemInfo {
	public int top, left, rowSpan;
	public String label;
}
