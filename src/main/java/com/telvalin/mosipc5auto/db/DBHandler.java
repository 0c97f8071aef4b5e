/*
 * Stores the app contacts and the log of calls made through the app in two SQLite tables, behind
 * one cached helper that getInstance binds to the application context. The contact table is
 * replaced as a whole inside one transaction, and contact numbers are stored in the form
 * ContactMethodHelper.cleanNumber gives them. Call logs are added one row per call, with the
 * number exactly as passed in. They are read back either grouped per number (that number's latest
 * call plus a count) or as every call for one number, newest first. Every public method catches
 * its own exceptions, prints them, and returns what it had gathered so far: an empty or partial
 * list, or false.
 */
package com.telvalin.mosipc5auto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.model.CallLogItem;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's own database: the app contacts (device contacts the server knows as app users) and
 * the call logs of calls made through the app. One instance is shared by the whole app.
 */
public class DBHandler extends SQLiteOpenHelper {
    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * both tables and all their rows.
     */
    public static final String DATABASE_NAME = "mosipc5auto.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_APP_CONTACTS = "app_contacts";
    public static final String TABLE_CALL_LOGS = "call_logs";

    public static final String KEY_ID = "id";
    public static final String KEY_CONTACT_ID = "contact_id";
    public static final String KEY_CONTACT_NAME = "contact_name";
    public static final String KEY_CONTACT_NUMBER = "contact_number";
    public static final String KEY_CONTACT_TYPE = "contact_type";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TIME = "time";
    public static final String KEY_CALL_TYPE = "call_type";
    public static final String KEY_MEDIA_TYPE = "media_type";

    /**
     * The shared instance. getInstance replaces it when it was built for a different application
     * context.
     */
    public static DBHandler dbHandler;
    /**
     * The context the helper was built with. getInstance compares it by identity with the caller's
     * application context.
     */
    public Context context;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One instance per application.
     */
    public static synchronized DBHandler getInstance(Context context) {
        // getInstance always passes the application context, so later calls from any activity or
        // service of the same process reuse this instance. Calling the constructor directly skips
        // the cache.
        if (dbHandler == null || dbHandler.context != context.getApplicationContext()) {
            dbHandler = new DBHandler(context.getApplicationContext());
        }
        return dbHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // contact_number is UNIQUE. With CONFLICT_REPLACE in replaceAppContacts, a second contact
        // whose number cleans to the same string replaces the first row, and only the later one
        // stays.
        db.execSQL("CREATE TABLE " + TABLE_APP_CONTACTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CONTACT_ID + " TEXT, " + KEY_CONTACT_NAME + " TEXT, " + KEY_CONTACT_NUMBER + " TEXT UNIQUE, "
                + KEY_CONTACT_TYPE + " INTEGER)");
        // The call log table has no unique column, so each insertCallLog call adds a row, even for
        // a number that is already logged.
        db.execSQL("CREATE TABLE " + TABLE_CALL_LOGS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CONTACT_NUMBER + " TEXT, " + KEY_DURATION + " TEXT, " + KEY_TIME + " INTEGER, "
                + KEY_CALL_TYPE + " INTEGER, " + KEY_MEDIA_TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: an upgrade discards every stored contact and call log before the tables
        // are recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_LOGS);
        onCreate(db);
    }

    //app contacts

    /**
     * Replaces the stored app contacts with the given list. Numbers are stored in their dialable
     * form, one row per number.
     */
    public void replaceAppContacts(ArrayList<ContactDetails> contacts) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together. If any step throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back, so the previous contacts remain and the caller
        // is not told.
        db.beginTransaction();
        try {
            db.delete(TABLE_APP_CONTACTS, null, null);
            // An empty list commits an empty table. A null list throws inside the try and is
            // rolled back.
            for (ContactDetails contact : contacts) {
                ContentValues values = new ContentValues();
                values.put(KEY_CONTACT_ID, contact.getContactId());
                values.put(KEY_CONTACT_NAME, contact.getContactName());
                // Cleaning here matches the cleaning of the argument in isAppContact. Without it,
                // the same number written in two ways would not match.
                values.put(KEY_CONTACT_NUMBER, ContactMethodHelper.cleanNumber(contact.getContactNumber()));
                values.put(KEY_CONTACT_TYPE, contact.getContactType());
                db.insertWithOnConflict(TABLE_APP_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All app contacts sorted by name.
     */
    public ArrayList<ContactDetails> getAppContacts() {
        ArrayList<ContactDetails> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // NOCASE orders names without regard to ASCII letter case, so "anna" and "Anna" sort
            // together.
            cursor = getReadableDatabase().query(TABLE_APP_CONTACTS, null, null, null, null, null,
                    KEY_CONTACT_NAME + " COLLATE NOCASE ASC");
            // If reading fails part way, the contacts read so far are still returned.
            while (cursor.moveToNext()) {
                ContactDetails contact = new ContactDetails();
                contact.setContactId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_ID)));
                contact.setContactName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NAME)));
                contact.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NUMBER)));
                contact.setContactType(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CONTACT_TYPE)));
                contacts.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * True when the number, in its dialable form, belongs to an app contact.
     */
    public boolean isAppContact(String number) {
        boolean found = false;
        Cursor cursor = null;
        try {
            // Only the id is fetched, because the row count is all that is needed.
            cursor = getReadableDatabase().query(TABLE_APP_CONTACTS, new String[]{KEY_ID},
                    KEY_CONTACT_NUMBER + " = ?", new String[]{ContactMethodHelper.cleanNumber(number)},
                    null, null, null);
            // found stays false when the query throws.
            found = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public void deleteAllAppContacts() {
        try {
            getWritableDatabase().delete(TABLE_APP_CONTACTS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //call logs

    public void insertCallLog(String number, String duration, long time, int callType, int mediaType) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CONTACT_NUMBER, number);
            values.put(KEY_DURATION, duration);
            values.put(KEY_TIME, time);
            values.put(KEY_CALL_TYPE, callType);
            values.put(KEY_MEDIA_TYPE, mediaType);
            getWritableDatabase().insert(TABLE_CALL_LOGS, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry per number, newest first. Each entry is the number's latest call (its time, type,
     * media type and duration) with Count set to the number of calls logged for it, and the
     * device contact name when there is one.
     */
    public ArrayList<CallLogDetails> getAllCallLogsByGroup(Context context) {
        // Rows arrive newest first, and LinkedHashMap keeps insertion order. The first row seen
        // for a number is therefore its latest call, and the groups come out newest number first.
        // Example: rows A at 300, B at 200, A at 100 give [A (time 300, count raised once), B].
        LinkedHashMap<String, CallLogDetails> groups = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_CALL_LOGS, null, null, null, null, null,
                    KEY_TIME + " DESC, " + KEY_ID + " DESC");
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NUMBER));
                CallLogDetails group = groups.get(number);
                if (group == null) {
                    group = readCallLog(cursor);
                    // The device contact lookup runs once per number, not once per logged call.
                    group.setContactName(ContactMethodHelper.getContactName(number, context));
                    groups.put(number, group);
                } else {
                    // Each further row for the number only adds one to the count. The latest
                    // call's fields stay as they are.
                    group.setCount(group.getCount() + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Every call logged for the number, newest first.
     */
    public ArrayList<CallLogDetails> getCallLogDetailsOnGivenNumber(String number) {
        ArrayList<CallLogDetails> callLogs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The caller closes the cursor in the finally block below.
            cursor = queryCallLogsOnNumber(number);
            while (cursor.moveToNext()) {
                callLogs.add(readCallLog(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * One page of the grouped call logs for the paged list: per number, newest number first, its
     * latest call (id, time, type, media type) and the number of calls, named from the device
     * contacts.
     */
    public ArrayList<CallLogItem> getCallLogItemsByGroup(Context context, int offset, int count) {
        ArrayList<CallLogItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // With a single max() aggregate, SQLite takes the other columns from the latest row.
            cursor = getReadableDatabase().query(TABLE_CALL_LOGS,
                    new String[]{KEY_ID, KEY_CONTACT_NUMBER, KEY_CALL_TYPE, KEY_MEDIA_TYPE, "MAX(" + KEY_TIME + ") AS " + KEY_TIME, "COUNT(*) AS count"},
                    null, null, KEY_CONTACT_NUMBER, null, KEY_TIME + " DESC", offset + "," + count);
            while (cursor.moveToNext()) {
                CallLogItem item = readCallLogItem(cursor);
                // "count" is the COUNT(*) alias from the query above, which is the number of calls
                // for this number.
                item.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
                // The name is looked up only for the groups on this page.
                item.setContactName(ContactMethodHelper.getContactName(item.getContactNumber(), context));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Every call logged for the number as rows of the paged screens, newest first.
     */
    public ArrayList<CallLogItem> getCallLogItemsOnGivenNumber(String number) {
        ArrayList<CallLogItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same rows and order as getCallLogDetailsOnGivenNumber, but mapped to the paged
            // list's item type.
            cursor = queryCallLogsOnNumber(number);
            while (cursor.moveToNext()) {
                items.add(readCallLogItem(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public void deleteCallLog(String number) {
        try {
            // Removes every logged call whose stored number equals the argument exactly.
            getWritableDatabase().delete(TABLE_CALL_LOGS, KEY_CONTACT_NUMBER + " = ?", new String[]{number});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllCallLogs() {
        try {
            getWritableDatabase().delete(TABLE_CALL_LOGS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call logged for the number, newest first.
     */
    private Cursor queryCallLogsOnNumber(String number) {
        // Exceptions propagate from here. Both callers catch them and close the returned cursor.
        return getReadableDatabase().query(TABLE_CALL_LOGS, null, KEY_CONTACT_NUMBER + " = ?",
                new String[]{number}, null, null, KEY_TIME + " DESC, " + KEY_ID + " DESC");
    }

    /**
     * Columns are read by name, so this works both on full rows and on the grouped query, whose
     * aliases are also named "time" and "id".
     */
    private CallLogItem readCallLogItem(Cursor cursor) {
        CallLogItem item = new CallLogItem();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
        item.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NUMBER)));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIME));
        // The same stored time fills both the call date and the timestamp.
        item.setCallDate(time);
        item.setTimeStamp(time);
        // The stored call type becomes the item's direction.
        item.setDirection(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CALL_TYPE)));
        item.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MEDIA_TYPE)));
        return item;
    }

    /**
     * Needs the duration column. getColumnIndexOrThrow would throw on the grouped paged query,
     * which does not select it.
     */
    private CallLogDetails readCallLog(Cursor cursor) {
        CallLogDetails callLog = new CallLogDetails();
        callLog.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NUMBER)));
        callLog.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DURATION)));
        callLog.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIME)));
        callLog.setCallType(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CALL_TYPE)));
        callLog.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MEDIA_TYPE)));
        callLog.setLogtype("app");
        return callLog;
    }
}
