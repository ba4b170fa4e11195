/*
 * Declares a comparison between a lookup key of any type and a stored item.
 */
package com.app.cache;

public abstract class KeyComparator<T> {
    abstract public int compare( Object key, T item);
}
