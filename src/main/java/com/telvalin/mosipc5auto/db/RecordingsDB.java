/*
 * Keeps call recordings in a separate SQLite file through the nested DatabaseHelper, one row per
 * file path. open() stores the writable database in db, and every other method uses that field.
 * Until open() is called, db is null and those methods throw NullPointerException. None of the
 * methods catch exceptions, so SQLite errors reach the caller, and a cursor is left unclosed when
 * a read throws. deleteNoFileRecords keeps the table in step with the files on disk by removing
 * rows whose path no longer exists.
 */
package com.telvalin.mosipc5auto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvalin.mosipc5auto.model.RecordingBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The call recordings: one row per recording file with the other party's number, the duration
 * in seconds and the recording time in epoch milliseconds. Call open() before use.
 */
public class RecordingsDB {
    public static final String DATABASE_NAME = "recordings.db";
    /**
     * Raising this makes DatabaseHelper.onUpgrade drop the table and every recording row in it.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_RECORDINGS = "recordings";
    public static final String KEY_ID = "id";
    public static final String KEY_PATH = "path";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TIME = "time";

    public DatabaseHelper databaseHelper;
    /**
     * Null until open() runs.
     */
    public SQLiteDatabase db;

    public RecordingsDB(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Returns this so construction and opening can be chained in one expression.
     */
    public RecordingsDB open() {
        db = databaseHelper.getWritableDatabase();
        return this;
    }

    public void insertRecording(String path, String number, long duration, long time) {
        ContentValues values = new ContentValues();
        values.put(KEY_PATH, path);
        values.put(KEY_NUMBER, number);
        // Duration and time are stored in INTEGER columns.
        values.put(KEY_DURATION, duration);
        values.put(KEY_TIME, time);
        db.insert(TABLE_RECORDINGS, null, values);
    }

    public void deleteAllRows() {
        db.delete(TABLE_RECORDINGS, null, null);
    }

    public void deleteRow(String id) {
        // The id is bound as a string parameter. SQLite's type affinity lets "5" match the integer
        // key 5.
        db.delete(TABLE_RECORDINGS, KEY_ID + " = ?", new String[]{id});
    }

    /**
     * The file path of the recording, or "" when there is no such row.
     */
    public String getRecordingPathByID(String id) {
        String path = "";
        Cursor cursor = db.query(TABLE_RECORDINGS, new String[]{KEY_PATH}, KEY_ID + " = ?", new String[]{id}, null, null, null);
        // id is the primary key, so at most one row can match.
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        cursor.close();
        return path;
    }

    /**
     * Drops the rows whose file no longer exists.
     */
    public void deleteNoFileRecords() {
        // The ids are collected first and the rows are deleted only after the cursor is closed, so
        // no row is deleted while the cursor is still reading.
        Cursor cursor = db.query(TABLE_RECORDINGS, new String[]{KEY_ID, KEY_PATH}, null, null, null, null, null);
        ArrayList<String> missing = new ArrayList<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // A null path also counts as missing, and its row is dropped.
            if (path == null || !new File(path).exists()) {
                missing.add(cursor.getString(0));
            }
        }
        cursor.close();
        for (String id : missing) {
            deleteRow(id);
        }
    }

    /**
     * All recordings, newest first.
     */
    public ArrayList<RecordingBean> getAllRecordings() {
        ArrayList<RecordingBean> recordings = new ArrayList<>();
        // The selected column order matches the RecordingBean constructor's argument order.
        // getString turns the INTEGER duration and time into decimal text.
        Cursor cursor = db.query(TABLE_RECORDINGS, new String[]{KEY_ID, KEY_PATH, KEY_NUMBER, KEY_DURATION, KEY_TIME},
                null, null, null, null, KEY_TIME + " DESC");
        while (cursor.moveToNext()) {
            recordings.add(new RecordingBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return recordings;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_RECORDINGS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_PATH + " TEXT, " + KEY_NUMBER + " TEXT, " + KEY_DURATION + " INTEGER, " + KEY_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: every recording row is lost on upgrade. The files on disk are not
            // touched.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDINGS);
            onCreate(db);
        }
    }
}
