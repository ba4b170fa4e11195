/*
 * Static helpers over MyDataProvider's carls and folders tables. A carls row pairs a carl name
 * with an original path, and a folder row records a path, type, cover, ofid and enr. findFirst
 * runs a one-column equality query and returns the first value, and the three find methods build
 * on it. loadCarlFiles rebuilds each carled file's path as the original file's parent folder plus
 * the carl name. clearAll recreates both tables through the "all" delete selection, then wipes the
 * package preferences and external cache files.
 */
package com.android.carl.Media.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.SortedMediaList;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.PrefsHelper;

import java.io.File;

public class CarlRecordStore extends PrefsHelper {

	/** column of the first row of uri whose where column holds value; null when none does. */
	private static String findFirst(Context context, Uri uri, String column, String where, String value) {
		// The value is bound through ? rather than joined into the SQL, and the cursor is closed
		// whether or not a row was found.
		Cursor curs = context.getContentResolver().query(uri, new String[] { column },
				where + "=?", new String[] { value }, null);
		String toReturn = null;
		if (curs != null && curs.moveToFirst()) {
			toReturn = curs.getString(0);
		}
		if (curs != null) {
			curs.close();
		}
		return toReturn;
	}

	public static String findOrigName(Context context, String carlName) {
		// String.valueOf turns a null carlName into the text "null".
		return findFirst(context, MyDataProvider.CARLS_URI, "orig_name", "carl_name", String.valueOf(carlName));
	}

	public static void clearAll(Context context) {
		ContentResolver cr = context.getContentResolver();
		// The "all" selection makes the provider drop and recreate the matched table instead of
		// deleting rows, and no change notification is sent.
		cr.delete(MyDataProvider.CARLS_URI, "all", null);
		cr.delete(MyDataProvider.FOLDERS_URI, "all", null);
		clearCache(context);
	}

	public static void saveFolder(Context context, FolderItem item) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();

		// On insert, the new row id is parsed from the last segment of the returned uri and stored
		// in mediaRowId, so the next save of the same item updates that row.
		cv.put("enr", item.badgeCount);
		cv.put("ofid", item.folderId);
		cv.put("path", item.path);
		cv.put("type", item.cursor);
		if (item.cachePath != null) {
			// cover is written only when a cache path exists, so an update keeps the stored cover
			// otherwise.
			cv.put("cover", item.cachePath);
		}

		// -1 marks a folder that has no row yet
		if (item.mediaRowId == -1)
			item.mediaRowId = Integer.parseInt(resolver.insert(MyDataProvider.FOLDERS_URI, cv).getLastPathSegment());
		else
			resolver.update(MyDataProvider.FOLDERS_URI, cv, "_id=" + item.mediaRowId, null);
	}

	/**
	 * load all carled files to file browser
	 * 
	 * @param context
	 * @param list
	 * @param fth
	 */
	public static void loadCarlFiles(Context context, SortedMediaList list, FileTypeClassifier fth) {
		ContentResolver resolver = context.getContentResolver();
		// Reads every carls row; orig_name /sdcard/DCIM/a.jpg with carl_name x gives
		// /sdcard/DCIM/x, which is added only if it exists.
		Cursor curs = resolver.query(MyDataProvider.CARLS_URI, null, null, null, null);
		FileHelper fhelper = new FileHelper();
		if (curs != null && curs.getCount() > 0) {
			curs.moveToFirst();
			int carlnamCol = curs.getColumnIndex("carl_name");
			int matchCol = curs.getColumnIndex("orig_name");
			while (!curs.isAfterLast()) {
				String carlname = curs.getString(carlnamCol);
				String origName = curs.getString(matchCol);
				File f = new File(origName);
				String dstr = f.getParentFile().getAbsolutePath();

				File targetFile = new File(dstr + "/" + carlname);
				if (targetFile.exists()) {
					fhelper.addFile(context, targetFile, list, fth, false);
				}
				curs.moveToNext();
			}
		}
		if (curs != null) {
			curs.close();
		}
	}

	public static void insertCarl(Context context, String carlName, String originName) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("carl_name", carlName);
		cv.put("orig_name", originName);
		resolver.insert(MyDataProvider.CARLS_URI, cv);
	}

	public static String findCarlName(Context context, String origName) {
		return findFirst(context, MyDataProvider.CARLS_URI, "carl_name", "orig_name", String.valueOf(origName));
	}

	/** The path stored for a folder of this type, or null when none is stored. */
	public static String findRootPath(Context context, int type) {
		return findFirst(context, MyDataProvider.FOLDERS_URI, "path", "type", String.valueOf(type));
	}

	public static void clearCache(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the preferences are empty before any cache file is
		// removed.
		pref.edit().clear().commit();
		File cacheDir = context.getExternalCacheDir();
		// getExternalCacheDir can be null when external storage is unavailable. Only direct
		// children are deleted, delete results are ignored, and File.delete leaves non-empty
		// subfolders in place.
		File[] files = cacheDir != null ? cacheDir.listFiles() : null;
		if (files != null) {
			for (File fil : files) {
				fil.delete();
			}
		}
	}

	public static String getCameraDir(Context context) {
		// The DCIM public directory plus /Camera; whether that folder exists is not checked.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath() + "/Camera";

	}
}
