package com.android.carl.Media.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Provides access to a database of folders and of carled file names.
 */
public class MyDataProvider extends ContentProvider {

	String TAG = "MyDataProvider";

	public static final Uri FOLDERS_URI = Uri.parse("content://com.android.carl.Media/folders");

	public static final Uri CARLS_URI = Uri.parse("content://com.android.carl.Media/carls");

	/**
	 * The database that lies underneath this content provider
	 */
	DbHelper dbHelper;

	/**
	 * A UriMatcher instance
	 */
	private static final UriMatcher URI_MATCHER;

	/**
	 * These codes double as newVersion for onUpgrade when delete() gets "all": 0 and 1 rebuild
	 * folders, 2 and 3 rebuild carls, so they must stay in those ranges.
	 */
	private static final int folders = 0;
	private static final int folder = 1;
	private static final int carls = 2;
	private static final int carl = 3;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.android.carl.Media", "folders", folders);
		URI_MATCHER.addURI("com.android.carl.Media", "folders/#", folder);
		URI_MATCHER.addURI("com.android.carl.Media", "carls", carls);
		URI_MATCHER.addURI("com.android.carl.Media", "carls/#", carl);

	}

	/**
	 * This is a subclass of SQLiteOpenHelper that is used to create, open, update and close our SQLite database file.
	 */
	private class DbHelper extends SQLiteOpenHelper {

		/**
		 * Creates an DbHelper object
		 * 
		 * @param context
		 *            a Context to use (e.g. the ContentProvider's Context).
		 */
		public DbHelper(Context context) {
			// Schema version 1; onUpgrade receives the new version number as newVersion.
			super(context, "carl_media_store.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table folders ( " + "_id integer primary key autoincrement, "
					+ "type integer, " + "path text, " + "cover text , " + "ofid integer, "
					+ "enr integer " + ");");
			db.execSQL("create table carls ( " + "_id integer primary key autoincrement, "
					+ "carl_name text not null, " + "orig_name text not null" + ");");
		}

		/**
		 * Recreates the folders table when newVersion is 0 or 1 and the carls table when it is 2 or 3; delete() also
		 * uses this with a uri match type to clear a table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An unmatched uri type (-1) falls through both branches and changes nothing.
			if (newVersion == 1 || newVersion == 0) {
				db.execSQL("drop table folders");
				db.execSQL("create table folders ( " + "_id integer primary key autoincrement, "
						+ "type integer, " + "path text, " + "cover text , " + "ofid integer, "
						+ "enr integer " + ");");
			} else if (newVersion == 3 || newVersion == 2) {
				db.execSQL("drop table carls");
				db.execSQL("create table carls ( " + "_id integer primary key autoincrement, "
						+ "carl_name text not null, " + "orig_name text not null" + ");");
			}

		}
	}

	/**
	 * Deletes rows from the database, see ContentProvider.delete() for details
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String TAG = this.TAG + "delete()";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int uriType = URI_MATCHER.match(uri);
		int deleteCount = 0;
		String tn = null;

		switch (uriType) {
		case folders:
			tn = "folders";
			break;
		case folder:
			// The id comes from the last path segment, so folders/5 gives "_id=5"; a caller
			// selection is joined with "and" and keeps its own ? arguments.
			String idStr = "_id=" + ContentUris.parseId(uri);
			if (selection != null && !"".equals(selection)) {
				selection = idStr + " and " + selection;
			} else {
				selection = idStr;
			}
			tn = "folders";
			break;
		case carls:
			tn = "carls";
			break;
		case carl:
			idStr = "_id=" + ContentUris.parseId(uri);
			if (selection != null && !"".equals(selection)) {
				selection = idStr + " and " + selection;
			} else {
				selection = idStr;
			}
			tn = "carls";
			break;
		default:
		}

		// "all" recreates the matched table
		if ("all".equals(selection)) {
			deleteCount = 0;
			// Rebuilding a table reports 0 deleted rows and sends no change notification.
			dbHelper.onUpgrade(db, -1, uriType);
		} else {
			deleteCount = db.delete(tn, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Insert a new row, see ContentProvider.insert() for details
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null) {
			return null;
		}
		int uriType = URI_MATCHER.match(uri);
		String tn = null;
		Uri resultUri = null;
		switch (uriType) {
		case folders:
		// An item uri inserts into the whole table; its id is not used.
		case folder:
			tn = "folders";
			resultUri = FOLDERS_URI;
			break;
		case carls:
		case carl:
			tn = "carls";
			resultUri = CARLS_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI when insert" + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert(tn, null, values);
		// db.insert gives -1 on failure, which ends in the SQLException below.
		if (rowId > 0) {
			Log.i("insert provider ", "ow im inserting");
			Uri rowUri = ContentUris.withAppendedId(resultUri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * This is called when we first create the content provider, and its main purpose is to initialize a new instance of
	 * this class.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * The query() method must return a Cursor object, or if it fails, throw an Exception. If you are using an SQLite
	 * database as your data storage, you can simply return the Cursor returned by one of the query() methods of the
	 * SQLiteDatabase class. If the query does not retrieve any rows, then you should return a Cursor instance whose
	 * getCount() method returns 0.
	 * 
	 * @param uri
	 *            The URI to query
	 * @param projection
	 *            The list of columns to put into the cursor, or all columns if projection is null
	 * @param selection
	 *            A selection criteria to apply when filtering rows, or all rows if selection is null
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order
	 *            that they appear in the selection. The values will be bound as Strings.
	 * @param sortOrder
	 *            How the rows in the cursor should be sorted. If null then the provider is free to define the sort
	 *            order
	 * @return a Cursor registered with the contentResolver, or null for an unknown uri
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int uriType = URI_MATCHER.match(uri);
		String tn = null;
		Cursor c = null;
		switch (uriType) {
		case folders:
			tn = "folders";
			break;
		case folder:
			tn = "folders";
			String idStr = "_id=" + ContentUris.parseId(uri);
			if (selection != null && !"".equals(selection)) {
				selection = idStr + " and " + selection;
			} else {
				selection = idStr;
			}
			break;
		case carls:
			tn = "carls";
			break;
		case carl:
			tn = "carls";
			idStr = "_id=" + ContentUris.parseId(uri);
			if (selection != null && !"".equals(selection)) {
				selection = idStr + " and " + selection;
			} else {
				selection = idStr;
			}
			break;
		default:
			// Unknown uris return null, not an empty cursor.
			return c;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		c = db.query(tn, projection, selection, selectionArgs, null, null, sortOrder);
		if (c != null) {
			// Lets the cursor be refreshed when notifyChange is sent for this uri.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = URI_MATCHER.match(uri);
		String tn = null;
		switch (uriType) {
		case folders:
			tn = "folders";
			break;
		case folder:
			tn = "folders";
			String idStr = "_id=" + ContentUris.parseId(uri);
			if (selection != null && !"".equals(selection)) {
				selection = idStr + " and " + selection;
			} else {
				selection = idStr;
			}
			break;
		case carls:
			tn = "carls";
			break;
		case carl:
			tn = "carls";
			idStr = "_id=" + ContentUris.parseId(uri);
			if (selection != null && !"".equals(selection)) {
				selection = idStr + " and " + selection;
			} else {
				selection = idStr;
			}
			break;
		default:
			// An unknown uri is reported as -1 rather than 0 rows.
			return -1;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int n = db.update(tn, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return n;
	}
}
