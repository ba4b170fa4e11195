/*
 * Owns the SQLite database of play records: one table holding path, praise score, upload flag and
 * a path hash. It caches a single writable connection, inserts new records and writes their
 * generated id back, and updates existing ones by id. It also finds a record by path and lists
 * records in praise order a page at a time. MusicRecord builds itself from the cursor rows
 * returned here and relies on the column order in createTableSql.
 */
package com.belronix.apps.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.ServerLog;

import java.util.LinkedList;

public class MusicRecordHelper extends SQLiteOpenHelper{
    /**
     * Built in the static block from the authority and table name.
     */
    public static final Uri contentUri;
    static String tableName = "record";
    static String authority = "com.android.carl.media";
    static String databaseName = "cl_music_recode.db";
    static int databaseVersion = 1;
    static {
        contentUri = Uri.parse("content://" + authority + "/" + tableName);
    }

    public static String idColumn = "_id", pathColumn = "path", praiseColumn = "praise";
    /**
     * hashColumn stores the String.hashCode of path, so lookups can filter on an integer before
     * comparing text.
     */
    public static String uploadedColumn = "uploaded", hashColumn = "hasCode", playCountColumn = "playCount";
    SQLiteDatabase database;

    public MusicRecordHelper(Context context){
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The first call opens and caches the database; later calls return the same instance for
        // the helper's lifetime.
        if (database == null){
            database = super.getWritableDatabase();
        }
        return database;
    }

    protected String createTableSql(){
        // This column order fixes the indices MusicRecord reads: 0 id, 1 path, 2 praise, 3
        // uploaded, 4 hash.
        return
            "create table " + tableName +
            " ( " +
            idColumn + " integer primary key autoincrement, " +
            pathColumn + " text, " +
            praiseColumn + " integer, " +
            uploadedColumn + " integer ," +
            hashColumn + " integer " +
            ");"
            ;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public void insert(MusicRecord record){
        if (record == null) return;
        final String fullPath = record.path;
        // path must be non-null here, and save checks this before calling insert.
        int hashCode = fullPath.hashCode();
        ContentValues values = new ContentValues();
        values.put(hashColumn, hashCode);
        values.put(pathColumn, fullPath);
        values.put(praiseColumn, record.praise);
        // New rows always start as not uploaded, whatever the record holds.
        values.put(uploadedColumn, false);
        SQLiteDatabase database =  getWritableDatabase();
        if (database != null) {
            // The generated row id is stored back so the next save takes the update path.
            // SQLiteDatabase.insert returns -1 on failure, which leaves id non-positive, so a
            // later save tries inserting again.
            record.id = database.insert(tableName, null, values);
        }
    }

    public synchronized void save(MusicRecord record){
        if (record == null || record.path == null) return;
        /// do update, with id
        if (record.id > 0){
            SQLiteDatabase database =  getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(uploadedColumn, record.uploaded ? 1 : 0);
            values.put(praiseColumn, record.praise);
            try {
                database.update(tableName, values, idColumn + " = " + record.id, null);
            }catch (Exception e){
                ServerLog.logLine("MusicRecordContentHelper udpate data crash\n " + e.getMessage());
            }
        }
        else{
            insert(record);
        }
    }

    public synchronized Cursor queryByPath(String pathName){
        // A null or empty path returns null, so callers must check before using the cursor.
        if (pathName == null || "".equals(pathName)){
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase database =  getWritableDatabase();
        if (database != null) {
            int hashCode = pathName.hashCode();
            StringBuilder builder = new StringBuilder();
            builder.append("select * from ");
            builder.append(tableName);
            builder.append(" where ");
            builder.append(hashColumn);
            builder.append("=");
            builder.append(hashCode);
            builder.append(" and ");
            builder.append(pathColumn);
            builder.append("=?;");
            // The hash narrows the match, and the path is bound as an argument so paths sharing a
            // hash are still told apart. The caller must close the returned cursor.
            cursor = database.rawQuery(builder.toString(), new String[]{pathName});
        }

        return cursor;
    }

    public LinkedList<MusicRecord> loadTopRecords(int start, int count){
        SQLiteDatabase database =  getWritableDatabase();
        LinkedList<MusicRecord> list = null;
        if (database != null){
            StringBuilder builder = new StringBuilder();
            builder.append("select * from ");
            builder.append(tableName);
            builder.append(" order by ");
            builder.append(praiseColumn);
            // count is written into the SQL text, while start is bound as the offset. Example:
            // start 20 and count 10 return the 21st to 30th highest-praise rows.
            builder.append(" desc limit ");
            builder.append(count);
            builder.append(" offset ?;");

            TagLogger.logDebug(this, "load Music Records SQL:\n" + builder.toString());
            Cursor cursor = database.rawQuery(builder.toString(), new String[] { String.valueOf(start) });
            if (cursor != null){
                list = new LinkedList<MusicRecord>();
                // Each row becomes a MusicRecord through its cursor constructor. The list stays
                // null only when no database or cursor was available.
                while (cursor.moveToNext()){
                    MusicRecord record = new MusicRecord(cursor);
                    list.add(record);
                }
                cursor.close();
            }
            else{
                TagLogger.logError(this, "sql err: loadMusicRecords qure fail");
            }
        }
        return list;
    }
}
