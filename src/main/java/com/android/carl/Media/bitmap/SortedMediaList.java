/*
 * Keeps media items in an AVL tree in which each item is both key and value, ordered by the
 * comparator below. It adds at most one TypedItem loader per visibility bit. loadedTypes records
 * which bits already have loaders, and clear resets it.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;

import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.thumbnail.TypedItem;
import com.app.cache.AvlTree;

import java.util.Comparator;

public class SortedMediaList extends AvlTree<MediaItem, MediaItem> {

	int loadedTypes;

	/**
	 * Orders by getPreferredHeight, larger first. For equal values, when a is an ImageItem and
	 * both timestamps are positive, the newer item comes first. Ties then go to the lowercase file
	 * name and finally the full path. A null item sorts after any non-null one.
	 */
	Comparator<MediaItem> comparator = new Comparator() {

		public int compareItems(MediaItem a, MediaItem b) {
			// sort by type
			// images newest to oldest
			// files sort by name
			if (a == b) {
				return 0;
			} else if (a != null) {
				if (b != null) {
					int typeA = a.getPreferredHeight();
					int typeB = b.getPreferredHeight();
					if (typeA != typeB) {
						return typeB - typeA;
					} else {
						if (a.getClass() == ImageItem.class) {
							if (a.lastModified > 0 && b.lastModified > 0) {
								long diff = b.lastModified - a.lastModified;
								if (diff > 0) {
									return 1;
								} else if (diff < 0) {
									return -1;
								}
							}
						}
						// "/sd/B.jpg" and "/sd/a.jpg" give the keys "b.jpg" and "a.jpg", so a.jpg
						// comes first. Only equal keys fall through to the case-sensitive full
						// path.
						int r = getSortKey(a.path).compareTo(getSortKey(b.path));
						if (r == 0) {
							if (a.path != null) {
								return a.path.compareTo(b.path);
							}
							return 1;
						}
						return r;
					}

				} else {
					return -1;
				}
			}
			return 1;
		}

		@Override
		public int compare(Object a, Object b) {
			return compareItems((MediaItem) a, (MediaItem) b);
		}

	};

	/**
	 * Returns the lowercased text after the last '/', or the whole path lowercased when it has
	 * none. A null or empty path gives "".
	 */
	private String getSortKey(String path) {
		if (path != null && path.length() > 0) {
			int index = path.lastIndexOf("/");
			String key = path.substring(index + 1).toLowerCase();
			return key;
		}
		return "";
	}

	/**
	 * Delegates tree key comparison to comparator.
	 */
	@Override
	public int compare2(MediaItem k1, MediaItem k2) {
		return comparator.compare(k1, k2);
	}

	@Override
	public void clear() {
		super.clear();
		loadedTypes = 0;
	}

	/**
	 * visibility is a bit mask, and a loader is added only if none of its bits is loaded yet.
	 * After a call with 4, later calls with 4 do nothing until clear runs.
	 */
	public void addTypeLoader(Context context, int visibility) {
		if ((loadedTypes & visibility) == 0) {
			loadedTypes |= visibility;
			addItem(new TypedItem(context, visibility));
		}
	}

	public void addItem(MediaItem item) {
		if (item != null) {
			put(item, item);
		}
	}

	/** The equal item already held, or item itself once added. */
	public MediaItem addOrGet(MediaItem item) {
		MediaItem held = get(item);
		if (held != null) {
			return held;
		}
		put(item, item);
		return item;
	}

}
