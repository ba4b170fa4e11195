/*
 * Keeps key-value pairs in an AVL-balanced binary search tree whose key order comes from the
 * subclass's compare2. put inserts a node or refills one, then restores balance on the way back up
 * through insertNode, rebalanceLeft, rebalanceRight and the two rotations. The removal methods
 * only null a node's value, so nodes stay in the tree as empty slots. Lookups and walks skip those
 * slots, and a later put with the same key reuses them. The size counter is shared state guarded
 * by lock, while links and values are changed without it.
 */
package com.app.cache;

import com.android.carl.carllib.util.PackageAuthorizer;

/*基类，要定义比较函数
 */

abstract public class AvlTree<T1, T> {
	/**
	 * Through rotations this stays the same Node object, because rotations swap contents in place;
	 * it changes only on the first put and on clear.
	 */
	private Node root;
	/**
	 * Counts nodes holding a non-null value, not nodes: removals null the value and decrement
	 * this, but the node itself remains.
	 */
	int size;
	
	/**
	 * Must return negative, zero or positive as a sorts before, equal to or after b; every descent
	 * through the tree follows its sign.
	 */
	public abstract int compare2(T1 a, T1 b); // key compare
	
	// ---------------询问区：不修改内部数据成分----------------

	public T get(T1 key) {
		// Null both for an absent key and for a key whose value was removed.
		return (T) findValue(root, key);
	}

	public int size() {
		synchronized (lock) {
			return size;
		}
	}
	
	
	
	// --------------删除区：删除部分或者全部结点--------------
	public void clear() { // 删除所有子节点
		// Only the counter is reset under lock; the node walk below runs outside it.
		synchronized (lock) {
			if (size == 0)
				return;
			size = 0; // 重要
		}
		
		clearNodes(root);
		root = null;
	}

	public T remove(T1 key) { // 删除指定关键值的结点
		T value = null;
		
		// The node is left in place with a null value, so no rebalancing is needed; size drops
		// only if the slot was filled, so removing the same key twice counts once.
		Node node = findNode(root, key);
		if (node != null && node.value != null) {
			value = node.value;
			node.value = null;
			synchronized (lock) {
				--size;
			}
		}
		return value;
	}

	/**
	 * Matches by reference, not equals, and empties only the first hit of a pre-order search
	 * (node, then left, then right).
	 */
	public T removeByValue(T value) {
		return removeValueIn(root, value);
	}

	/**
	 * checker answers for each filled node in key order: Integer.MAX_VALUE empties the slot and
	 * goes on, 0 or 5 empties it and stops the whole walk, and any other answer keeps it.
	 */
	public void removeIf(KeyComparator<T> checker) {
		pruneMatching(root, checker);
	}

	// 遍历所有节点数据

	public int toArray(final T[] array) {
		// One-element array so the anonymous callback can advance the index; array needs at least
		// size() slots or the write throws ArrayIndexOutOfBoundsException.
		final int[] buildIndex = { 0 };
		forEach(new KeyComparator<T>() {
			public int compare(Object a, T v) {
				array[buildIndex[0]++] = v;
				return 0; // 始终继续访问
			}
		});

		return buildIndex[0];
	}

	/**
	 * Visits filled nodes in ascending key order; the walker's return value is ignored.
	 */
	public void forEach(KeyComparator<T> walker) {
		traverse(root, walker);
	}

	// 修改区
	public boolean put(T1 k, T v) {
		boolean success = false;
		// Index 0 tells each caller level whether its subtree grew taller; index 1 is set when an
		// existing value was replaced.
		boolean[] insertRHeavy = { false, false };
		Node n = new Node(k, v);
		if (root == null) {
			root = n;
			success = true;
			synchronized (lock) {
				++size;
			}
		} else {
			// insertNode returns false only when it replaced a filled slot, so size grows for new
			// nodes and refilled empty slots but not for replacements; put reports true in both
			// cases.
			boolean b = insertNode(root, n, insertRHeavy);
			if (b) {
				success = true;
				synchronized (lock) {
					++size;
				}
			} else {
				if (insertRHeavy[1]) {
					success = true;
				}
			}
		}
		return success;
	}


	// 内部函数:----------------------------------------------------
	Object lock = new Object();

	/**
	 * After s is placed in a subtree, isRHeavy[0] tells this level whether that subtree grew, and
	 * the switch on parent.balance absorbs the growth, passes it up, or rotates. Example:
	 * inserting 3 under a BALANCED 5 with no left child sets the left link, 5 becomes LEFT_HEAVY
	 * and growth passes up; had 5 been RIGHT_HEAVY, it would become BALANCED and growth would
	 * stop.
	 */
	private boolean insertNode(Node parent, Node s, boolean[] isRHeavy) {
		boolean success = true;
		int relationship = compare2(s.key, parent.key);
		// Equal key: height is unchanged, so nothing above rebalances. An empty slot is refilled
		// and counted as new; a filled one is replaced.
		if (relationship == 0) {
			isRHeavy[0] = false;
			if (parent.value == null) {
				parent.value = s.value;
			} else {
				discard(parent.value);
				parent.value = s.value;
				isRHeavy[1] = true;
				success = false;
			}
		} else {
			if (relationship < 0) {
				if (parent.left == null) {
					parent.left = s;
					isRHeavy[0] = true;
				} else if (!insertNode(parent.left, s, isRHeavy))
					return false;
				if (isRHeavy[0]) {
					switch (parent.balance) {
					case LEFT_HEAVY: {
						// The left side was already taller and grew again; the rotation returns
						// this subtree to its height before the insert, so growth stops here.
						rebalanceLeft(parent);
						isRHeavy[0] = false;
						break;
					}
					case BALANCED: {
						parent.balance = LEFT_HEAVY;
						isRHeavy[0] = true;
						break;
					}

					case RIGHT_HEAVY: {
						parent.balance = BALANCED;
						isRHeavy[0] = false;
						break;
					}
					}
				}
			} else {
				if (parent.right == null) {
					parent.right = s;
					isRHeavy[0] = true;
				} else if (!insertNode(parent.right, s, isRHeavy))
					return false;
				if (isRHeavy[0]) {
					// s应该比较大了
					switch (parent.balance) {
					case LEFT_HEAVY: {
						parent.balance = BALANCED;
						isRHeavy[0] = false;
						break;
					}
					case BALANCED: {
						parent.balance = RIGHT_HEAVY;
						isRHeavy[0] = true;
						break;
					}

					case RIGHT_HEAVY: {
						// Mirror case: the right side was already taller and grew again, so a
						// rotation restores the old height.
						rebalanceRight(parent);
						isRHeavy[0] = false;
						break;
					}
					}
				}
			}
		}

		return success;
	}

	/**
	 * Tries reference equality first, so passing back the stored key object hits without calling
	 * compare2.
	 */
	private Node findNode(Node current, T1 value) { // 查找指定结点，找不到返回null
		if (current == null)
			return null; // not found
		else if (value == current.key)
			return current; // found it
		int relationship = compare2(value, current.key);
		if (relationship == 0)
			return current;
		if (relationship < 0)
			return findNode(current.left, value);
		else
			return findNode(current.right, value);
	}

	private T findValue(Node current, T1 value) {
		if (current == null)
			return null; // not found
		int relationship = compare2(value, current.key);
		if (relationship == 0) {
			return current.value;
		} else if (relationship < 0) {
			return findValue(current.left, value);
		} else {
			return findValue(current.right, value);
		}
	}

	/**
	 * Post-order walk that cuts every link and nulls each key and value, dropping the references
	 * the nodes held.
	 */
	private void clearNodes(Node n) {
		if (n != null) {

			if (n.left != null)
				clearNodes(n.left);
			n.left = null;

			if (n.right != null)
				clearNodes(n.right);
			n.right = null;

			n.key = null;
			n.value = null;
		}
	}

	private T removeValueIn(Node n, T value) {
		T removedData = null;
		if (n != null) {
			if (n.value != null && value == n.value) {
				removedData = n.value;
				n.value = null;
				synchronized (lock) {
					--size;
				}
			} else {
				if (n.left != null)
					removedData = removeValueIn(n.left, value);
				if (removedData == null && n.right != null)
					removedData = removeValueIn(n.right, value);
			}
		}
		return removedData;
	}

	/**
	 * In-order walk; returns false once a stop answer is seen, so every enclosing call returns at
	 * once without visiting its right side.
	 */
	private boolean pruneMatching(Node n, KeyComparator<T> checker) {
		boolean notSearching = true;
		if (n != null) {
			if (n.left != null) {
				if (pruneMatching(n.left, checker) == false)
					return false;
			}
			if (n.value != null) {
				// Empty slots are never passed to checker.
				switch (checker.compare(n.key, n.value)) {
				case Integer.MAX_VALUE:
					n.value = null;
					synchronized (lock) {
						--size;
					}
					break;
				case 0:
				case 5: {
					n.value = null;
					synchronized (lock) {
						--size;
					}
					return false; // 匹配模式中，中途找到目标则终止查找
				}
				}
			}
			if (n.right != null)
				notSearching = pruneMatching(n.right, checker);
		}
		return notSearching;
	}

	private void traverse(Node n, KeyComparator<T> walker) {
		if (n != null) {
			if (n.left != null)
				traverse(n.left, walker);
			if (n.value != null)
				walker.compare(n.key, n.value);
			if (n.right != null)
				traverse(n.right, walker);
		}
	}

	// AVL tree rebalancing methods
	private void rebalanceLeft(Node node) {
		// Called only when node was LEFT_HEAVY and its left subtree grew, so the left child then
		// leans one way or the other; those two leans are the cases handled.
		Node leftTree = node.left;
		switch (leftTree.balance) {
		case LEFT_HEAVY: {
			leftTree.balance = node.balance = BALANCED;
			rotateRight(node);
			break;
		}

		// Left-right case: the grandchild rises to the top. Balances are set from the grandchild's
		// lean before rotating, because the rotations carry each balance along with its key and
		// value. Example: a LEFT_HEAVY grandchild leaves the left child BALANCED and node
		// RIGHT_HEAVY.
		case RIGHT_HEAVY: {
			Node rightTree = leftTree.right;
			switch (rightTree.balance) {
			case LEFT_HEAVY: {
				node.balance = RIGHT_HEAVY;
				leftTree.balance = BALANCED;
				break;
			}
			case RIGHT_HEAVY: {
				node.balance = BALANCED;
				leftTree.balance = LEFT_HEAVY;
				break;
			}

			case BALANCED: {
				leftTree.balance = node.balance = BALANCED;
				break;
			}
			}

			rightTree.balance = BALANCED;
			rotateLeft(node.left);
			rotateRight(node);
			break;
		}
		}
	}

	/**
	 * Mirror of rebalanceLeft, for a right subtree that grew under a RIGHT_HEAVY node.
	 */
	private void rebalanceRight(Node node) {
		Node rightTree = node.right;
		switch (rightTree.balance) {
		case RIGHT_HEAVY: {
			rightTree.balance = node.balance = BALANCED;
			rotateLeft(node);
			break;
		}

		case LEFT_HEAVY: {
			Node leftTree = rightTree.left;
			switch (leftTree.balance) {
			case RIGHT_HEAVY: {
				node.balance = LEFT_HEAVY;
				rightTree.balance = BALANCED;
				break;
			}
			case LEFT_HEAVY: {
				node.balance = BALANCED;
				rightTree.balance = RIGHT_HEAVY;
				break;
			}

			case BALANCED: {
				rightTree.balance = node.balance = BALANCED;
				break;
			}
			}

			leftTree.balance = BALANCED;
			rotateRight(node.right);
			rotateLeft(node);
			break;
		}
		}
	}

	/**
	 * Swaps key, value and balance between node and its right child while relinking children, so
	 * the node object keeps its place under its parent (or as root) and no parent pointer is
	 * needed. Afterwards node holds the former right child's content, and its new left child holds
	 * node's former content.
	 */
	private void rotateLeft(Node node) {
		Node rightBranch = node.right;
		node.right = rightBranch.right;
		rightBranch.right = rightBranch.left;
		rightBranch.left = node.left;
		node.left = rightBranch;
		T tempValue = node.value;
		T1 tempKey = node.key;
		int tempBalanceFactor = node.balance;
		node.value = rightBranch.value;
		node.key = rightBranch.key;
		node.balance = rightBranch.balance;
		rightBranch.value = tempValue;
		rightBranch.key = tempKey;
		rightBranch.balance = tempBalanceFactor;
	}

	/**
	 * Mirror of rotateLeft: node takes its left child's content, and the old content moves down to
	 * node.right.
	 */
	private void rotateRight(Node node) {
		Node leftBranch = node.left;
		node.left = leftBranch.left;
		leftBranch.left = leftBranch.right;
		leftBranch.right = node.right;
		node.right = leftBranch;
		T tempValue = node.value;
		T1 tempKey = node.key;
		int tempBalanceFactor = node.balance;
		node.value = leftBranch.value;
		node.key = leftBranch.key;
		node.balance = leftBranch.balance;
		leftBranch.value = tempValue;
		leftBranch.key = tempKey;
		leftBranch.balance = tempBalanceFactor;
	}

	private void discard(T value) {
	}

	/**
	 * balance is LEFT_HEAVY, BALANCED or RIGHT_HEAVY, for a taller left subtree, equal heights or
	 * a taller right subtree.
	 */
	private class Node {
		public T1 key;
		public T value;
		public Node left, right;
		public int balance;

		public Node(T1 k, T v) {
			key = k;
			value = v;
			right = left = null;
			balance = BALANCED;
		}
	}

	final int LEFT_HEAVY = -1, BALANCED = 0, RIGHT_HEAVY = 1;

	/**
	 * Runs the PackageAuthorizer check before the tree can be used.
	 */
	public AvlTree() {
		PackageAuthorizer.getInstance().checkAuthorized();
	}

}
