package com.android.carl.carllib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind a Uri: a content Uri's data column where its provider has one, else
 * the Uri's own path (a file Uri, or a FileProvider Uri such as /external_storage_root/...).
 */
public class CLUriParse {

	public String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			Cursor c = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null) {
				try {
					int column = c.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (column >= 0 && c.moveToFirst() && c.getString(column) != null) {
						return c.getString(column);
					}
				} finally {
					c.close();
				}
			}
		}
		return uri.getPath();
	}
}
