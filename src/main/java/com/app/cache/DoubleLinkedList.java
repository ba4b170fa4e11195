/*
 * Keeps values in a doubly linked list ordered by a KeyComparator, and searches from a cursor node
 * instead of from head. insert and removeMatching compare a key against node values starting at
 * the cursor and walk backward or forward, both under one lock. unlink and insertBetween do the
 * relinking and keep head, tail, cursor and size in step. compare(key, value) is read as negative
 * when the key sorts before the value, positive when it sorts after, and 0 for a match.
 * Integer.MAX_VALUE at the cursor makes insert place the node right after it and makes
 * removeMatching unlink a run.
 */
package com.app.cache;

import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;

import java.util.Iterator;

public class DoubleLinkedList<T> implements Iterable<T> {

	protected Node head;
	protected Node tail;
	/**
	 * Start point for every search; set only when the first node is inserted, and moved by unlink
	 * when its node leaves.
	 */
	Node cursor;
	/**
	 * Guards only size; the relinking is guarded by lock in insert and removeMatching, but not in
	 * removeNode or the iterator.
	 */
	Object sizeLock = new Object();
	int size;

	KeyComparator<T> comparator;

	public DoubleLinkedList() {
		PackageAuthorizer.getInstance().checkAuthorized();

		size = 0;
	}

	public class Node {
		public T value;
		public Node prev;
		public Node next;

		public Node(T r) {
			value = r;
			prev = null;
			next = null;
		}

		public Node() {
			prev = null;
			next = null;
		}
	}

	/**
	 * If t is the cursor, the cursor first moves to the previous node, or to the next one when t
	 * is the head.
	 */
	protected void unlink(Node t) {
		if (t == cursor) {
			if (cursor.prev != null)
				cursor = cursor.prev;
			else if (cursor.next != null)
				cursor = cursor.next;
		}

		if (t == head)
			head = t.next;
		if (t == tail)
			tail = t.prev;

		Node prev, next;
		prev = t.prev;
		next = t.next;

		t.prev = null;
		t.next = null;

		if (prev != null)
			prev.next = next;
		if (next != null)
			next.prev = prev;

		synchronized (sizeLock) {
			--size;
		}
	}

	/**
	 * prev and next must be adjacent or null; a null prev makes t the new head, and a null next
	 * makes it the new tail.
	 */
	protected void insertBetween(Node prev, Node next, Node t) {
		if (prev != null)
			prev.next = t;
		else
			head = t;
		if (next != null)
			next.prev = t;
		else
			tail = t;
		t.next = next;
		t.prev = prev;

		synchronized (sizeLock) {
			++size;
		}
	}

	public void setComparator(KeyComparator<T> cmp) {
		comparator = cmp;
	}

	/**
	 * Uses the comparator last stored by setComparator or by insert.
	 */
	public boolean removeMatching(Object key) {
		return removeMatching(key, comparator);
	}
	
	private Object lock = new Object();
	/**
	 * 按照比较器，排除并解除特定匹配项目的链接
	 * 
	 * @param key
	 * @return 返回是否找到
	 */
	public boolean removeMatching(Object key, KeyComparator<T> comparator) {
		synchronized (lock) {
			// Empty list or no cursor: there is nothing to search from.
			if (size == 0 || cursor == null)
				return false;

			Node cur = cursor;
			Node backup;
			Node forward = cursor.next;

			int r = comparator.compare(key, cursor.value);

			if (r == 0) {
				// cursor 就是命中点
				unlink(cursor);
				return true;
			}

			// MAX_VALUE at the cursor: unlink a run backward from it, then a run forward from its
			// old next, each node compared first.
			if (r == Integer.MAX_VALUE) {
				// 从cursor起向前逐个解除链接
				while (r == Integer.MAX_VALUE && cur != null) {
					backup = cur.prev;
					unlink(cur);
					if (backup == null)
						break;
					r = comparator.compare(key, backup.value);
					cur = backup;
				}

				// 再向后逐个解除链接
				int rf = forward != null ? comparator.compare(key, forward.value) : 0;
				while (rf == Integer.MAX_VALUE && forward != null) {
					cur = forward;
					forward = cur.next;
					unlink(cur);
					if (forward == null)
						break;
					rf = comparator.compare(key, forward.value);
				}
				return true;
			}

			// The key sorts before the cursor, so walk toward head until the answer is no longer
			// negative.
			if (r < 0) {
				// cursor 不是命中点，在之后
				while (r < 0 && cur != null) {
					cur = cur.prev;
					if (cur == null)
						break;
					r = comparator.compare(key, cur.value);
				}

				if (cur == null) {
					return false;
				}

				// MAX_VALUE is tested before r > 0 because it is itself positive; a plain positive
				// answer means the key falls between cur and the node after it, so nothing
				// matches.
				if (r == Integer.MAX_VALUE) {
					while (r == Integer.MAX_VALUE) {
						backup = cur.prev;
						unlink(cur);
						if (backup == null)
							break;
						r = comparator.compare(key, backup.value);
						cur = backup;
					}
					return true;
				} else if (r > 0) { // cur < key < cursor
					return false;
				} else if (r == 0) {
					unlink(cur);
					return true;
				}
			} else {
				// 不是命中点，在之前
				while (r > 0 && r != Integer.MAX_VALUE) {
					cur = cur.next;
					if (cur == null)
						break;
					r = comparator.compare(key, cur.value);
				}

				if (cur == null)
					return false;
				if (r < 0)
					return false; // cursor < key < cur
				if (r == 0) {
					unlink(cur);
					return true;
				} else if (r == Integer.MAX_VALUE) {
					// Unlinks a run of nodes that answer MAX_VALUE, moving forward from cur.
					while (r == Integer.MAX_VALUE) {
						forward = cur.next;
						unlink(cur);
						if (forward == null)
							break;
						r = comparator.compare(key, forward.value);
						cur = forward;
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean add(Object key, T v) {
		return insert(key, v, comparator);
	}

	/**
	 * 按比较器把t插入到有序位置，key已存在时返回false
	 */
	public boolean insert(Object key, T t, KeyComparator<T> cp) {
		// cp also becomes the list's comparator for later add and removeMatching calls. Example
		// with numeric order: values 10, 20, 30, the cursor on 20 and key 25; 25 sorts after 20,
		// the compare with 30 is negative, so the node goes between 20 and 30.
		comparator = cp;
		Node nr = new Node(t);

		synchronized (lock) {
			// The first node becomes head, tail and cursor.
			if (size == 0) {
				cursor = nr;
				insertBetween(null, null, nr);
				return true;
			}

			Node backup = cursor;
			Node forward = cursor.next;

			int r = comparator.compare(key, cursor.value);
			// key v.s. cursor.value

			if (r == 0) {
				return false;
			}

			// MAX_VALUE at the cursor puts the new node directly after it without further
			// compares.
			if (r == Integer.MAX_VALUE) {
				insertBetween(backup, forward, nr);
				return true;
			}

			if (r < 0) {

				// cursor 处于key之后
				Node cur = cursor.prev;
				// forward tracks the nearest node known to sort after the key while cur walks
				// toward head.
				forward = cursor;
				while (cur != null) {
					r = comparator.compare(key, cur.value);
					if (r < 0) {

						// cur处于key之后
						forward = cur;
						cur = cur.prev;
					} else {

						// cur处于key之前
						break;
					}
				}

				// The walk went past head, so the node becomes the new head, in front of forward.
				if (cur == null) { // 在head之前
					insertBetween(cur, forward, nr);
					return true;
				} else if (r > 0) { // 在cur之后
					insertBetween(cur, forward, nr);
					return true;
				} else if (r == 0) {
					// 相等
					return false;
				} else if (r == Integer.MAX_VALUE) {
					insertBetween(cur, forward, nr);
					return true;
				}

			} else {
				// cursor处于key之前
				Node cur = cursor.next;
				// backup trails cur as the last node the key sorts after; reaching the end appends
				// the node after tail.
				while (cur != null) {
					r = comparator.compare(key, cur.value);
					if (r > 0) {

						// cur处于key之前
						backup = cur;
						cur = cur.next;
					} else if (r < 0) {

						// cur处于key之后
						insertBetween(backup, cur, nr);
						return true;
					} else {

						// cur就是key结点
						return false;
					}
				}

				// 在尾节点之后
				insertBetween(backup, cur, nr);
				return true;
			}
		}
		return false;
	}

	/**
	 * t must belong to this list; runs without taking lock.
	 */
	public void removeNode(Node t)
	{
		unlink(t);
	}
	
	/**
	 * Starts on a dummy node whose next is head, so the first next() lands on head.
	 */
	public class ListItr implements Iterator<T> {

		Node current;
		Node dummy = new Node();

		public ListItr(Node head) {
			current = dummy;
			current.next = head;
		}

		@Override
		public boolean hasNext() {
			return current.next != null;
		}

		@Override
		public T next() {
			current = current.next;
			return current.value;
		}

		@Override
		public void remove() {
			// Points dummy at the removed node's successor, then resets current to dummy so
			// hasNext and next continue from there; call it only after next().
			dummy.next = current.next;
			unlink(current);
			current = dummy;
			if (current == null) {
				TagLogger.logError(this, "null after remove");
			}
		}

	}

	@Override
	public Iterator<T> iterator() {
		return new ListItr(head);
	}
}
