/*
 * Keeps one process-wide on/off switch in a static field, false until setEnabled is called.
 */
package com.android.carl.Media.bitmap;

import com.android.carl.carllib.util.PlaceholderHelper;

public class MediaFlags extends PlaceholderHelper {

	static boolean enabled;

	public static void setEnabled(boolean enable) {
		MediaFlags.enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}

}
