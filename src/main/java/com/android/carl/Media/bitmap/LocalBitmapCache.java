package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.carl.carllib.loader.ThumbnailCache;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.serverlog.CLApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails kept on disk under the external cache, one PNG file per key.
 */
public class LocalBitmapCache {

	private static File dir(Context context) {
		File dir = new File(FileUtil.getExternalCachePath(context, ".local_thumbs/"));
		dir.mkdirs();
		return dir;
	}

	private static File fileFor(Context context, String key) {
		return new File(dir(context), Integer.toHexString(key.hashCode()));
	}

	/** Null when nothing is stored under the key. */
	public Bitmap loadBitmap(Context context, String key) {
		File file = fileFor(context, key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Context context, Bitmap bitmap, String key, ThumbnailCache.SaveCallback callback) {
		boolean saved = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			try (FileOutputStream out = new FileOutputStream(fileFor(context, key))) {
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (callback != null) {
			callback.onSaved(saved);
		}
	}

	public static void renameCache(Context context, String from, String to) {
		fileFor(context, from).renameTo(fileFor(context, to));
	}

	public static void deleteCache(Context context, String key) {
		fileFor(context, key).delete();
	}

	/** Removes every stored thumbnail. */
	public void clear() {
		File[] files = dir(CLApplication.getAppContext()).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
