package com.android.carl.Media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test-only MediaStore: each Uri path (external/images/media, ...) is a
 * table in an in-memory database, with the usual media columns and any other column a caller
 * inserts or asks for.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers it in place of Robolectric's own (which refuses deleting rows it lacks), once. */
    public static void register() {
        android.content.ContentProviderClient client = org.robolectric.RuntimeEnvironment.getApplication()
                .getContentResolver().acquireContentProviderClient("media");
        if (client == null || !(client.getLocalContentProvider() instanceof TestMediaStore)) {
            Robolectric.setupContentProvider(TestMediaStore.class, "media");
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri, String[] columns) {
        StringBuilder name = new StringBuilder();
        for (String segment : uri.getPathSegments()) {
            if (!segment.matches("\\d+")) {
                name.append(name.length() == 0 ? "" : "_").append(segment);
            }
        }
        String table = name.toString();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
                + " size INTEGER, image_id INTEGER, video_id INTEGER, kind INTEGER)");
        if (columns != null) {
            try (Cursor known = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
                for (String column : columns) {
                    if (column.matches("\\w+") && known.getColumnIndex(column) < 0) {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
                    }
                }
            }
        }
        return table;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            String id = "_id = " + ContentUris.parseId(uri);
            return selection == null ? id : "(" + selection + ") AND " + id;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri, projection), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri, values.keySet().toArray(new String[0])), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri, null), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, values.keySet().toArray(new String[0])), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
