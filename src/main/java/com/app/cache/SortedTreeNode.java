/*
 * Keeps a chain in Comparator order. The node that insert is called on acts as a head whose own
 * value is never compared. push is a no-op, so insert is the only way to add.
 */
package com.app.cache;

import java.util.Comparator;

public class SortedTreeNode<T> extends LinkedChain<T> {
    public SortedTreeNode() {
    }
    
    public SortedTreeNode(T obj) {
        super(obj);
    }
    
    @Override
    @Deprecated
    public void push(T item) {
    }
    
    /**
     * Walks from the head's next node and links data before the first node that compares greater,
     * so inserting 4 into 1,3,5 lands between 3 and 5. An equal item goes before the existing one
     * only when allowDuplicated is true. Otherwise false is returned and size stays unchanged.
     */
    public boolean insert(T data, Comparator<T> comparator, boolean allowDuplicated) {
        // insert the data into the sorted chain; equal items only when duplicates are allowed.
        boolean ok = false;
        SortedTreeNode<T> newItem = new SortedTreeNode<T>(data);
        SortedTreeNode<T> current = this;
        SortedTreeNode<T> last = this;
        current = (SortedTreeNode<T>) current.next;
        while (current != null) {
            int i = comparator.compare(data, current.value);
            if (i < 0) {
                newItem.next = current;
                last.next = newItem;
                ok = true;
                size += 1;
                return ok;
            } else if (i == 0) {
                if (allowDuplicated) {
                    newItem.next = current;
                    last.next = newItem;
                    ok = true;
                    size += 1;
                }
                return ok;
            }
            last = current;
            current = (SortedTreeNode<T>) current.next;
        }
        last.next = newItem;
        ok = true;
        size += 1;
        return ok;
    }
}
