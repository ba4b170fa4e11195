/*
 * Writes to the Android log with a tag fixed at construction or, in the static methods, taken from
 * the object: a String is used as is, anything else gives its class name. That object must not be
 * null.
 */
package com.android.carl.carllib.util;

import android.util.Log;

public class TagLogger {

	String tag = "";

	public TagLogger(String tag) {
		super();
		this.tag = tag;

	}

	public static void logError(Object o, String content) {

		if (o.getClass() == String.class) {
			Log.e((String) o, content);
		} else
			Log.e(o.getClass().getSimpleName(), content);
	}

	public static void logDebug(Object o, String content) {

		if (o.getClass() == String.class) {
			Log.d((String) o, content);
		} else
			Log.d(o.getClass().getSimpleName(), content);
	}

	/**
	 * Attaches a new Throwable so the current call stack is printed with the message.
	 */
	public static void logStackTrace(Object o, String message) {

		Log.e(o.getClass().getName(), message, new Throwable(
				"---T:--"));
	}

	public void error(String message) {
		Log.e(tag, message);
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

}
