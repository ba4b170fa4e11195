/*
 * Holds one process-wide map from random keys to MediaBundle objects, so a bundle created by
 * createBundle can later be found by its key through getBundle.
 */
package com.android.carl.server;

import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileUtil;

import java.util.HashMap;

public class BundleRegistry {
	private static BundleRegistry INSTANCE = new BundleRegistry();
	HashMap<String, MediaBundle> bundles = new HashMap<String, MediaBundle>();

	private BundleRegistry() {

	}

	public static BundleRegistry getInstance() {
		return INSTANCE;
	}

	private String generateKey() {
		return FileUtil.randomLetters(8);
	}

	public MediaBundle getBundle(String key) {
		// Returns null for a key that was never registered.
		return bundles.get(key);
	}

	public MediaBundle createBundle(MediaItem[] items) {
		String key = generateKey();
		MediaBundle bundle = new MediaBundle(key, items);
		bundles.put(key, bundle);
		return bundle ;
	}
}
