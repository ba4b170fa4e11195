/*
 * Holds one shared, priority-ordered set of PrioritizedItem objects. getInstance creates it lazily
 * under the class lock; addItem inserts through priorityComparator, and cancelMatching walks the
 * set asking each item whether it matches a type.
 */
package com.android.carl.carllib.util;

import com.app.cache.KeyComparator;
import com.app.cache.SortedTreeNode;

import java.util.Comparator;
import java.util.HashMap;

public class ItemQueue {

	public static ItemQueue instance;

	HashMap<String, Object> extras = new HashMap<String, Object>();

	private ItemQueue() {

	}

	public static synchronized ItemQueue getInstance() {

		if (instance == null)
			instance = new ItemQueue();

		return instance;

	}

	public void cancelMatching(final int type) {

		// Skips the walk on an empty set; the comparator answers 5 for a matching item and 2
		// otherwise.
		if (items.size != 0) {
			items.traverse(new KeyComparator<PrioritizedItem>() {

				@Override
				public int compare(Object key, PrioritizedItem node) {
					return node.matches(type) ? 5 : 2;
				}
			});
		}
	}

	SortedTreeNode<PrioritizedItem> items = new SortedTreeNode<PrioritizedItem>();

	// higher priority first
	Comparator<PrioritizedItem> priorityComparator = new Comparator<PrioritizedItem>() {

		public int comparePriority(PrioritizedItem o1, PrioritizedItem o2) {
			return o2.priority - o1.priority;
		}

		@Override
		public int compare(PrioritizedItem o1, PrioritizedItem o2) {
			return comparePriority((PrioritizedItem) o1, (PrioritizedItem) o2);
		}

	};

	public void addItem(PrioritizedItem item) {
		items.insert(item, priorityComparator, true);
	}

}
