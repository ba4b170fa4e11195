/*
 * Base for ItemQueue entries, holding a priority and a type test.
 */
package com.android.carl.carllib.util;

public abstract class PrioritizedItem {

	int priority = Integer.MIN_VALUE;

	public abstract boolean matches(int index);

}
