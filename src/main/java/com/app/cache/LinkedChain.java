/*
 * Singly linked list in which the instance the caller holds is a head node: its elements start at
 * next, and its size field counts them. Most methods walk from head.next and let a KeyComparator
 * decide for each element through compare(null, value). extractMatch reads Integer.MAX_VALUE as
 * unlink and go on, 0 as unlink and return that node, 5 as stop, and any other answer as go on.
 * Element nodes come from the value constructor, and head nodes from the no-argument constructor,
 * which runs the authorization check.
 */
package com.app.cache;

import android.util.Log;

import com.android.carl.carllib.util.PackageAuthorizer;

import java.util.Iterator;

public class LinkedChain<T> implements Iterable<T>{

	/**
	 * next and size are public, so code that links nodes directly must keep the head's size equal
	 * to the chain length.
	 */
	public LinkedChain<T> next;
	public T value;

	public int size;

	public LinkedChain() {
		if (!PackageAuthorizer.getInstance().isAuthorized()) {
			throw new NullPointerException("Un Athorized usage Exception");
		}
	}

	public LinkedChain(T value) {
		this.value = value;
		size = 0;
		next = null;
	}

	private LinkedChain<T> tail() {
		LinkedChain<T> t = this;
		while (t.next != null)
			t = t.next;
		return t;
	}

	public int size() {
		return this.size;
	}

	/**
	 * Returns null for an index outside 0..size-1; counting starts at head.next, so index 0 is the
	 * first element.
	 */
	public T get(int id) {
		T t = null;
		if (id < 0 || id >= size)
			return null;

		LinkedChain<T> head = this.next;
		int i = 0;
		while (head != null) {
			if (i == id) {
				t = head.value;
				break;
			}
			head = head.next;
			i++;
		}
		return t;
	}

	public T pollMatch(KeyComparator<T> kp) {
		LinkedChain<T> v;
		v = extractMatch(kp);

		return v != null ? v.value : null;
	}

	/**
	 * Puts n first; n.size gets a copy of the count before the increment, and only the head's size
	 * tracks the list.
	 */
	public void pushNode(LinkedChain<T> n) {
		n.next = this.next;
		n.size = size;
		this.next = n;
		// -----------
		++size;
	}

	public void push(T t) {
		LinkedChain<T> n = new LinkedChain<T>(t);
		pushNode(n);
	}

	/**
	 * array must have room for size elements.
	 */
	public void toArray(T[] array) {
		int id = 0;
		LinkedChain<T> t = this.next;
		while (t != null) {
			array[id++] = t.value;
			t = t.next;
		}
	}

	/**
	 * Walks the whole chain calling constraint. Answer 5 rejects t and returns false. Answer 6
	 * ends the walk and returns true without appending. Any other answer lets the walk reach the
	 * tail, where t is appended.
	 */
	public boolean addChecked(T t, KeyComparator<T> constraint) {
		boolean added = true;

		LinkedChain<T> backup = this;
		LinkedChain<T> cur = this.next;
		while (cur != null) {
			Log.e("add rule", "--");
			int r = constraint.compare(null, cur.value);
			if (r == 5) {
				added = false;
				break;
			} else if (r == 6) { // 终止，不插入
				return added;
			}

			backup = cur;
			cur = cur.next;
		}

		// 在此插入t对象到结尾
		if (added) {
			backup.next = new LinkedChain<T>(t);
			// -----------
			++size;
			Log.e("add rule", "++");
		}

		return added;
	}

	/**
	 * Returns the first element the comparator answers 0 for, or null.
	 */
	public T find(KeyComparator<T> kp) {
		LinkedChain<T> b = this.next;

		T ret = null;
		while (b != null) {
			if (kp.compare(null, b.value) == 0) {
				ret = b.value;
				break;
			}
			b = b.next;
		}

		return ret;
	}

	// 清除所有单元格的数据。兼任数据释放功能
	public void clear() {
		// Also nulls the head's own value and every element value, and cuts each link.
		LinkedChain<T> b = this.next;
		LinkedChain<T> pre = this;
		this.value=null;
		while (b != null) {
			b.value = null;
			pre.next=null;
			pre = b;
			b = b.next;
		}
		
		size = 0;
	}

	/**
	 * Calls equals on each element value, so elements must be non-null; only the first match is
	 * removed.
	 */
	public final boolean removeValue(T t) {
		boolean removed = false;
		LinkedChain<T> pre = this;
		LinkedChain<T> cur = pre.next;
		while (cur != null) {
			if (cur.value.equals(t) == false) {
				pre = cur;
				cur = cur.next;
				continue;
			}

			--size;
			pre.next = cur.next;
			cur.next = null;

			removed = true;
			break;
		}
		return removed;
	}

	/**
	 * Removes from the front, matching push: the last value pushed comes out first.
	 */
	public T pop() {
		T t = null;
		if (this.next != null) {
			LinkedChain<T> temp = this.next;
			this.next = temp.next;

			--size;

			t = temp.value;
		}
		return t;
	}

	/**
	 * Visits elements until one answers 5; the walk matters only for the comparator's side
	 * effects.
	 */
	public void skipUntil(KeyComparator<T> kp) {
		LinkedChain<T> t = this.next;
		while (t != null) {
			int res = kp.compare(null, t.value);
			if (res == 5) {
				break;
			}
			t = t.next;
		}
	}

	/**
	 * Calls kp on every element and unlinks those it answers 5 for.
	 */
	public void traverse(final KeyComparator<T> kp) {
		// extractMatch unlinks on MAX_VALUE and walks on past any other answer but 0 and 5.
		extractMatch(new KeyComparator<T>() {
			@Override
			public int compare(Object key, T value) {
				return kp.compare(key, value) == 5 ? Integer.MAX_VALUE : 2;
			}
		});
	}

	/**
	 * Like removeValue, but matches by reference.
	 */
	public boolean removeIdentical(T v) {
		boolean found = false;
		LinkedChain<T> pre = this;
		LinkedChain<T> cur = pre.next;
		while (cur != null) {
			if (cur.value != v) {
				pre = cur;
				cur = cur.next;
				continue;
			}

			--size;
			pre.next = cur.next;
			cur.next = null;

			found = true;
			break;
		}
		return found;
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	/**
	 * push puts each value first, so the copy comes out reversed: a, b, c yields c, b, a.
	 */
	public LinkedChain<T> copy() {
		final LinkedChain<T> copy = new LinkedChain<T>();
		skipUntil(new KeyComparator<T>() {

			@Override
			public int compare(Object key, T cur) {
				copy.push(cur);
				return 0;
			}

		});
		return copy;
	}

	public LinkedChain<T> extractMatch(KeyComparator<T> kp) {
		LinkedChain<T> b = this.next;
		LinkedChain<T> pre = this;

		LinkedChain<T> v = null;
		while (b != null) {
			int r = kp.compare(null, b.value);
			// pre stays in place after an unlink, so the next element is linked from the right
			// predecessor.
			if (r == Integer.MAX_VALUE) {
				--size;
				pre.next = b.next;
				LinkedChain<T> temp = b.next;
				b.next = null;
				b = temp;
			}else if (r == 0) {
				--size;
				pre.next = b.next;
				b.next = null;
				v = b;
				break;
			} else if (r == 5) {
				break;
			} else {
				pre = b;
				b = b.next;
			}
		}

		return v;
	}

	/**
	 * Calls equals on element values, so elements must be non-null.
	 */
	public boolean contains(T t) {
		boolean contained = false;
		if (size != 0) {
			LinkedChain<T> n = this.next;
			while (n != null) {
				if (n.value.equals(t) == true) {
					contained = true;
					break;
				}
				n = n.next;
			}
		}
		return contained;
	}

	/**
	 * Walks to the end on each call, so appending n items takes quadratic steps overall.
	 */
	public void append(T t) {
		LinkedChain<T> l = new LinkedChain<T>(t);
		LinkedChain<T> tail = tail();
		tail.next = l;

		++size;
	}

	/**
	 * Starts on the head node; hasNext must run before each next(), because next() uses the
	 * nextNode that hasNext caches.
	 */
	class ChainIterator implements Iterator<T> {

		LinkedChain<T> prevNode = null;
		LinkedChain<T> nextNode;
		LinkedChain<T> current;

		ChainIterator(LinkedChain<T> top) {
			current = top;
		}

		@Override
		public boolean hasNext() {
			if (current.next != null)
				nextNode = current.next;
			else
				nextNode = null;

			return nextNode != null;
		}

		@Override
		public T next() {
			prevNode = current;
			current = nextNode;
			nextNode = current.next;

			return current.value;
		}

		@Override
		public void remove() {
			// After a remove, current equals prevNode, so a second remove without next() does
			// nothing; the size decremented is that of the head that created this iterator.
			if (current != null && current != prevNode) {
				prevNode.next = current.next;
				current.next = null;
				current.value = null;
				// 回到前一个结点，使下一次next()返回被删结点的后继
				current = prevNode;
				nextNode = null;
				--size;
			}
		}

	}

	@Override
	public Iterator<T> iterator() {
		return new ChainIterator(this);
	}

}
