package com.android.carl.Media.ui.adapter;

/**
 * A listener interface for homemade view item.
 */
public interface ItemClickListener<T> {
	/**
	 * Receives the clicked item, e.g. the holder itself.
	 */
	public void onItemClick(T t);
}
