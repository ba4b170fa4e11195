/*
 * Declares an empty class with no fields or methods.
 */
package com.android.carl.carllib.util;

public class PlaceholderHelper {
}
