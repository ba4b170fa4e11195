/*
 * Represents one played audio file with its score and upload flag, persisted through a single
 * shared MusicRecordHelper. A record loads from a cursor row or by path; a missing row yields a
 * new record with id 0, which the helper later inserts. Scores change through incrementScore,
 * boostScore and penalize, and a record is written back only after it has played long enough.
 */
package com.belronix.apps.data;

import android.database.Cursor;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.serverlog.CLApplication;

public class MusicRecord {
    public static MusicRecordHelper helper = new MusicRecordHelper(CLApplication.getAppContext());
    public boolean uploaded;
    /**
     * Cached hash of path (0 for null), used by equals and hashCode.
     */
    public int hash;
    public String path;
    public int praise;
    public long id;
    int playMillis;
    String cachedFileName;

    /**
     * Reads the cursor's current row. Columns 0 to 3 follow the table order: _id, path, praise,
     * uploaded.
     */
    public MusicRecord(Cursor cursor){
        int rows = cursor.getCount();
        int cols = cursor.getColumnCount();
        String col = cursor.getColumnName(2);
        // load fields
        load(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
    }

    public MusicRecord(String pathName){
        Cursor cursor = helper.queryByPath(pathName);
        if (cursor != null && cursor.moveToFirst()){
            load(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
        }
        else{
            // With no stored row, id 0 makes the helper insert rather than update on save.
            id = 0;
            path = pathName;
            hash = path == null ? 0 : path.hashCode();
            uploaded = false;
            praise = 0;
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) cursor.close();

    }

    public MusicRecord(){
    }

    public void incrementScore(){
        ++praise;
    }

    // saved only after at least 120000 ms of playback
    public void saveIfPlayed(){
        if (playMillis >= 120000){
            helper.save(this);
        }
    }

    public void boostScore(){
        // Like penalize, this persists only through saveIfPlayed, so below 120 seconds of playback
        // the change stays in memory.
        praise += 5;
        saveIfPlayed();
    }

    public void setPlayMillis(int millis){
        playMillis = millis;
    }

    public void penalize(String pathName){
        // A null pathName applies the penalty to this record unconditionally; otherwise it applies
        // only when pathName equals this record's path.
        if (pathName == null || path.equals(pathName)){
            praise -= 3; // less praise
            saveIfPlayed();
        }
    }

    public String getFileName(){
        // The file name is computed once per record, and a null path gives an empty string.
        if (path != null){
            if (cachedFileName == null){
               cachedFileName = FileUtil.getFileName(path);
            }
        }
        else{
            return "";
        }
        return cachedFileName;
    }

    public void load(int id, String pathName, int score, int flagFromDB){
        this.id = id;
        path = pathName;
        hash = path == null ? 0 : path.hashCode();
        praise = score;
        // Any positive stored flag counts as uploaded.
        uploaded = flagFromDB > 0;
    }

    public int getPlayMillis(){
        return playMillis;
    }

    @Override
    public boolean equals(Object other){
        if (other == this){
            return true;
        }
        // The exact class is required. The cached hash is compared first as a quick mismatch check
        // before the full path comparison.
        if (other == null || other.getClass() != MusicRecord.class){
            return false;
        }
        MusicRecord right = (MusicRecord)other;
        if (right.hash != hash){
            return false;
        }

        return path == null ? right.path == null : path.equals(right.path);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
