/*
 * Keeps the SDK's local data in one SQLite file, opened through a DatabaseHelper that creates
 * every table the first time the file is made. getDb opens the file again whenever
 * CACommonService.appContext changes. The public methods are thin static wrappers that build a
 * WHERE clause and pass it to the shared helpers query, queryByFilter, queryByTwoFilters and
 * updateColumn. Ordinary reads sort call logs newest first, chats and SMS oldest first, and
 * contacts and groups by name ignoring case. The grouped reads use raw SQL with GROUP BY and
 * MAX(time) to return one row per conversation or number. Queries on chats, statuses and unread
 * messages reuse fixed fragments built from CHATTYPE_STATUS and STATUS_READ, which keeps status
 * messages out of the ordinary chat lists.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.calbelia.services.CACommonService;

import java.io.File;
import java.util.ArrayList;

/**
 * The SDK's local store: settings, call logs, contacts, chats, groups and their members, profiles
 * and images, status, promotions and a few per-user preferences, in one SQLite database opened
 * lazily on CACommonService.appContext. Every method is static and synchronous.
 *
 * Filter and column names are passed in by the callers and must be column names of the table the
 * method works on; values always go in as query parameters. Cursors returned here belong to the
 * caller, who closes them.
 */
public class CallLogDatabase {

    /**
     * SQLiteOpenHelper receives this file name and version 1, and it calls onCreate only when the
     * file does not exist yet.
     */
    private static final String DATABASE_NAME = "calllogdatabase.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * These names appear both in the CREATE statements and in every query. A file that already
     * exists keeps the tables it was created with, because onCreate does not run again for it.
     */
    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_CALLLOG = "calllog";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_CHAT = "chat";
    private static final String TABLE_CHAT_EDIT_HISTORY = "chateditedhistory";
    private static final String TABLE_GROUPCHAT_MESSAGEINFO = "groupchatmessageinfo";
    private static final String TABLE_STATUS_MESSAGEINFO = "statusmessageinfo";
    private static final String TABLE_GROUPS = "groups";
    private static final String TABLE_GROUPCONTACTS = "groupcontacts";
    private static final String TABLE_PROFILES = "profiles";
    private static final String TABLE_SELFPROFILE = "selfprofile";
    private static final String TABLE_IMAGES = "images";
    private static final String TABLE_SMS = "sms";
    private static final String TABLE_MUTESETTINGS = "mutesettings";
    private static final String TABLE_CUSTOMNOTIFICATION = "customnotification";
    private static final String TABLE_BLOCKEDNUMBERS = "blockednumbers";
    private static final String TABLE_PROMOTIONS = "promotions";

    /** chattype of a status message (see CSStatus.createStatus); 0 is a one-to-one chat, 1 a group chat. */
    private static final int CHATTYPE_STATUS = 2;
    /** Message status after the local user has read it. */
    private static final int STATUS_READ = 5;

    /**
     * Both fields are read and replaced only inside the synchronized getDb, which keeps each
     * helper tied to the context it was built with.
     */
    private static DatabaseHelper helper = null;
    private static Context helperContext = null;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Every table gets an autoincrement _id except settings, which is keyed by setting_name so
         * that setSetting can replace a value by its name. group_id, allsmobilenumber, imageid,
         * mute_destination and blocked_number are UNIQUE, and that is what lets
         * insertWithOnConflict with CONFLICT_REPLACE overwrite a row instead of adding a second
         * one.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (setting_name TEXT PRIMARY KEY, setting_value TEXT)");
            // calllog_time holds the call start in milliseconds and is also the key used by
            // updateCallLog(long, ...), so rows that share one start time are updated together.
            db.execSQL("CREATE TABLE " + TABLE_CALLLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " calllog_name TEXT, calllog_number TEXT, calllog_dir TEXT, calllog_time INTEGER,"
                    + " calllog_duration TEXT, calllog_remotesdp TEXT DEFAULT '', calllog_callid TEXT,"
                    + " callog_caller_context_message TEXT DEFAULT '', callog_caller_location TEXT DEFAULT '',"
                    + " callog_from_did_number TEXT DEFAULT '', callog_transfer_percentage INTEGER DEFAULT 0,"
                    + " recordingfiletransferid INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_id TEXT, contact_name TEXT DEFAULT '', contact_number TEXT,"
                    + " contact_isappcontact INTEGER DEFAULT 0, contact_isfavourite INTEGER DEFAULT 0,"
                    + " contact_isstatus_contact INTEGER DEFAULT 1, contact_previous_status_except_list INTEGER DEFAULT 0,"
                    + " contact_previous_status_selected_list INTEGER DEFAULT 0)");
            // chatgroupingidentifier is the column the grouped queries use to form conversations.
            // chattype is 0 for one-to-one, 1 for group and 2 for status. status 5 means read. A
            // disappearingtime of 0 never expires, because deleteDisappearingMessages only matches
            // positive values.
            db.execSQL("CREATE TABLE " + TABLE_CHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " chat_id TEXT, destination_number TEXT DEFAULT '', destination_name TEXT DEFAULT '',"
                    + " destination_groupid TEXT DEFAULT '', chatgroupingidentifier TEXT DEFAULT '',"
                    + " chattype INTEGER DEFAULT 0, message_type INTEGER DEFAULT 0, message TEXT DEFAULT '',"
                    + " time INTEGER DEFAULT 0, isSender INTEGER DEFAULT 0, ismultidevicemessage INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT 0, groupchatsender TEXT DEFAULT '', groupchatsendername TEXT DEFAULT '',"
                    + " chatfilename TEXT DEFAULT '', content_type TEXT DEFAULT '', file_size INTEGER DEFAULT 0,"
                    + " upload_file_path TEXT DEFAULT '', download_file_path TEXT DEFAULT '',"
                    + " transfer_percentage INTEGER DEFAULT 0, chatfiletransferid INTEGER DEFAULT 0,"
                    + " chatfileautosendorrecv INTEGER DEFAULT 0, thumbainalkey TEXT DEFAULT '',"
                    + " thumbainalstatus INTEGER DEFAULT 0, thumbfilepath TEXT DEFAULT '',"
                    + " isarchived INTEGER DEFAULT 0, disappearingtime INTEGER DEFAULT 0)");
            // Plain log tables with no UNIQUE key: each insert adds a row, and readers filter by
            // chat_id or status_id.
            db.execSQL("CREATE TABLE " + TABLE_CHAT_EDIT_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " chat_id TEXT, message TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_GROUPCHAT_MESSAGEINFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " chat_id TEXT, groupcontact TEXT, status INTEGER DEFAULT 0, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_STATUS_MESSAGEINFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " status_id TEXT, status_contact TEXT, status_viewer TEXT, status_iscontact INTEGER DEFAULT 0,"
                    + " time INTEGER)");
            // Setting group_is_active to 1 by default means a newly inserted group counts as
            // active unless values says otherwise.
            db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " group_id TEXT UNIQUE, group_name TEXT DEFAULT '', group_dec TEXT DEFAULT '',"
                    + " group_profile_pic TEXT DEFAULT '', group_type INTEGER DEFAULT 0,"
                    + " group_is_active INTEGER DEFAULT 1, group_is_blocked INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_GROUPCONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " group_id TEXT, groupcontact TEXT, grouprole TEXT DEFAULT '')");
            db.execSQL("CREATE TABLE " + TABLE_PROFILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " allsmobilenumber TEXT UNIQUE, allsProfilePicId TEXT DEFAULT '', allsPresenceStatusMsg TEXT DEFAULT '')");
            db.execSQL("CREATE TABLE " + TABLE_SELFPROFILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " sProfilePicId TEXT DEFAULT '')");
            db.execSQL("CREATE TABLE " + TABLE_IMAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " imageid TEXT UNIQUE, imagefilepath TEXT DEFAULT '', imagefilethumbnailpath TEXT DEFAULT '',"
                    + " imagedata BLOB)");
            db.execSQL("CREATE TABLE " + TABLE_SMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " destination_number TEXT, destination_name TEXT DEFAULT '', message TEXT DEFAULT '',"
                    + " time INTEGER, isSender INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
            // A mute_destination appears at most once, so muteUserOrGroup can overwrite the
            // earlier state of the same user or group.
            db.execSQL("CREATE TABLE " + TABLE_MUTESETTINGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " mute_destination TEXT UNIQUE, mute_status INTEGER DEFAULT 0, mute_until INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_CUSTOMNOTIFICATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " customnotification_destination TEXT, customnotification_tone TEXT DEFAULT '',"
                    + " customnotification_vibrate TEXT DEFAULT '')");
            db.execSQL("CREATE TABLE " + TABLE_BLOCKEDNUMBERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " blocked_number TEXT UNIQUE)");
            db.execSQL("CREATE TABLE " + TABLE_PROMOTIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " promotion_title TEXT, promotion_body TEXT, promotion_iconurl TEXT,"
                    + " promotion_timestamp TEXT, promotion_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Opens the database on first use, and again when the application context has changed.
     */
    private static synchronized SQLiteDatabase getDb() {
        Context context = CACommonService.appContext;
        // The contexts are compared by reference, so a different Context object, even for the same
        // app, closes the old helper and creates a new one.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                try {
                    // The old helper is closed before it is replaced. If closing fails, the error
                    // is printed and the new helper is still created.
                    helper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            helper = new DatabaseHelper(context);
            helperContext = context;
        }
        // The first call creates the file and runs onCreate; later calls return the database that
        // is already open.
        return helper.getWritableDatabase();
    }

    private static Cursor query(String table, String selection, String[] args, String orderBy) {
        // Passing null columns selects every column, and a null selection returns every row of the
        // table.
        return getDb().query(table, null, selection, args, null, null, orderBy);
    }

    private static Cursor queryByFilter(String table, String filter, Object value, String orderBy) {
        // String.valueOf binds an int 1 as the text "1". SQLite applies the INTEGER column's
        // affinity to a bound value when comparing, so int filters still match numerically.
        return query(table, filter + " = ?", new String[]{String.valueOf(value)}, orderBy);
    }

    private static Cursor queryByTwoFilters(String table, String filter1, Object value1, String filter2, Object value2, String orderBy) {
        // Both conditions must hold, and value1 and value2 fill the placeholders in that order.
        return query(table, filter1 + " = ? AND " + filter2 + " = ?",
                new String[]{String.valueOf(value1), String.valueOf(value2)}, orderBy);
    }

    /**
     * The runtime type of value picks the ContentValues overload. Integer and byte[] are stored as
     * they are; anything else is cast to String, and null stores NULL. A null where clause updates
     * every row of the table.
     */
    private static void updateColumn(String table, String where, String[] args, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, (String) value);
        }
        getDb().update(table, values, where, args);
    }

    private static String like(String text) {
        // Wraps the text so that LIKE matches it anywhere. Example: "an" becomes "%an%", which
        // matches both "Dan" and "Anna", since SQLite's LIKE ignores case for ASCII letters.
        return "%" + text + "%";
    }

    private static String getMyNumber() {
        // This is the number stored at login. The contact and group member queries use it to leave
        // the user out, and it is "" when nothing is stored.
        return getSetting("setings_phoneNumber");
    }

    /**
     * Returns the stored value, or "" when the setting was never written. Int settings are stored
     * as text, so they read back here as their digits.
     */
    public static String getSetting(String name) {
        String value = "";
        // The query is on the primary key, so at most one row can match.
        Cursor cursor = query(TABLE_SETTINGS, "setting_name = ?", new String[]{name}, null);
        try {
            if (cursor.moveToFirst()) {
                String stored = cursor.getString(cursor.getColumnIndexOrThrow("setting_value"));
                if (stored != null) value = stored;
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    public static void setSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("setting_name", name);
        values.put("setting_value", value);
        // Because setting_name is the primary key, writing the same name a second time replaces
        // the value instead of failing.
        getDb().insertWithOnConflict(TABLE_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns 0 when the setting was never written or does not hold a number.
     */
    public static int getIntPref(String name) {
        try {
            // trim lets " 42 " parse as 42. Empty text, letters, or a number outside the int range
            // all throw NumberFormatException here.
            return Integer.parseInt(getSetting(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setIntPref(String name, int value) {
        // Example: 8080 is stored as the text "8080" and read back through getIntPref.
        setSetting(name, String.valueOf(value));
    }

    /**
     * remoteSdp is the remote party's offer for an incoming call ("" until it arrives, "CallEnded"
     * once the remote side ended the call); callStartTime is the key updateCallLog(long, ...) uses.
     */
    public static void insertCallLog(String name, String number, String direction, long callStartTime,
                                     String duration, String remoteSdp, String callId) {
        // Columns not set here take the table defaults: context message, location and DID number
        // are '', and the transfer percentage and recording transfer id are 0.
        ContentValues values = new ContentValues();
        values.put("calllog_name", name);
        values.put("calllog_number", number);
        values.put("calllog_dir", direction);
        values.put("calllog_time", callStartTime);
        values.put("calllog_duration", duration);
        values.put("calllog_remotesdp", remoteSdp);
        values.put("calllog_callid", callId);
        getDb().insert(TABLE_CALLLOG, null, values);
    }

    /**
     * Updates the row inserted with this start time.
     */
    public static void updateCallLog(long callStartTime, String column, String value) {
        // The start time is bound as text and compared numerically through the column affinity.
        // value is a String, so it is stored as text.
        updateColumn(TABLE_CALLLOG, "calllog_time = ?", new String[]{String.valueOf(callStartTime)}, column, value);
    }

    public static void updateCallLogByCallIdAndFilter(String callId, String column, String value) {
        // Every row with this call id is updated. The String value is stored as text.
        updateColumn(TABLE_CALLLOG, "calllog_callid = ?", new String[]{callId}, column, value);
    }

    public static void updateCallLogByCallIdAndFilter(String callId, String column, int value) {
        // The int goes through updateColumn's Integer branch, so the column gets a number, not
        // text.
        updateColumn(TABLE_CALLLOG, "calllog_callid = ?", new String[]{callId}, column, value);
    }

    /**
     * The remote SDP stored for the call, "" when there is none yet or no such call.
     */
    public static String getRemoteSdp(String callId) {
        String sdp = "";
        // When several rows share the call id, moveToFirst takes the newest one because of the
        // calllog_time DESC order.
        Cursor cursor = getCallLogCursorByFilter("calllog_callid", callId);
        try {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("calllog_remotesdp"));
                if (value != null) sdp = value;
            }
        } finally {
            cursor.close();
        }
        return sdp;
    }

    /**
     * A call can be answered while its call log row exists and the remote side has not ended it.
     */
    public static boolean isCallAnswerable(String callId) {
        Cursor cursor = getCallLogCursorByFilter("calllog_callid", callId);
        try {
            // An empty SDP still counts as answerable. Only a missing row or the "CallEnded"
            // marker on the newest matching row gives false.
            return cursor.moveToFirst()
                    && !"CallEnded".equals(cursor.getString(cursor.getColumnIndexOrThrow("calllog_remotesdp")));
        } finally {
            cursor.close();
        }
    }

    public static Cursor getCallLogCursor() {
        // All call log rows, with the most recent start time first.
        return query(TABLE_CALLLOG, null, null, "calllog_time DESC");
    }

    public static Cursor getCallLogCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_CALLLOG, filter, value, "calllog_time DESC");
    }

    public static Cursor getCallLogCursorByFilter(String filter, int value) {
        return queryByFilter(TABLE_CALLLOG, filter, value, "calllog_time DESC");
    }

    public static Cursor getCallLogCursorByTwoFilters(String filter1, String value1, String filter2, String value2) {
        return queryByTwoFilters(TABLE_CALLLOG, filter1, value1, filter2, value2, "calllog_time DESC");
    }

    public static Cursor getCallLogCursorEitherByTwoFilters(String filter1, String value1, String filter2, String value2) {
        // A row matches if either column equals its value, and both values are bound in order.
        return query(TABLE_CALLLOG, filter1 + " = ? OR " + filter2 + " = ?", new String[]{value1, value2}, "calllog_time DESC");
    }

    /**
     * query names the column of the third pair, matched against value3.
     */
    public static Cursor getCallLogCursorByThreeFilters(String query, String filter1, String value1,
                                                        String filter2, String value2, int value3) {
        // The int is turned into text and the String overload runs the query. In the WHERE clause
        // the order is filter1, then filter2, then the column named by query.
        return getCallLogCursorByThreeFilters(query, filter1, value1, filter2, value2, String.valueOf(value3));
    }

    public static Cursor getCallLogCursorByThreeFilters(String query, String filter1, String value1,
                                                        String filter2, String value2, String value3) {
        return query(TABLE_CALLLOG, filter1 + " = ? AND " + filter2 + " = ? AND " + query + " = ?",
                new String[]{value1, value2, value3}, "calllog_time DESC");
    }

    /**
     * The PSTN calls with this number, the ones that carry a call cost.
     */
    public static Cursor getCallLogCursorForCallCostByNumber(String number) {
        // The pattern "%PSTN%" matches any direction text that contains PSTN, with ASCII case
        // ignored.
        return query(TABLE_CALLLOG, "calllog_number = ? AND calllog_dir LIKE ?", new String[]{number, "%PSTN%"},
                "calllog_time DESC");
    }

    /**
     * Grouped call log queries: one row per group, holding the latest call's columns and the
     * number of calls in the group as calllog_count, newest group first.
     */
    private static Cursor getCallLogGrouped(String where, String[] args, String groupBy) {
        // With a single MAX aggregate, SQLite takes the other columns from the row that holds the
        // maximum, so each group shows its latest call. Example: three calls to one number at 100,
        // 300 and 200 ms give one row with calllog_time 300 and calllog_count 3.
        return getDb().rawQuery("SELECT *, MAX(calllog_time) AS calllog_lasttime, COUNT(*) AS calllog_count FROM "
                + TABLE_CALLLOG + (where == null ? "" : " WHERE " + where)
                + " GROUP BY " + groupBy + " ORDER BY calllog_lasttime DESC", args);
    }

    public static Cursor getCallLogCursorGroupedByNumber() {
        return getCallLogGrouped(null, null, "calllog_number");
    }

    public static Cursor getCallLogCursorGroupedByNumberAndSearch(String filter, String text) {
        return getCallLogGrouped(filter + " LIKE ?", new String[]{like(text)}, "calllog_number");
    }

    public static Cursor getCallLogCursorGroupedByNumberAndDate() {
        // Dividing by 1000 turns milliseconds into seconds for the date function, which gives a
        // local calendar day. Two calls to one number an hour apart on the same local day share a
        // row; one just before local midnight and one just after do not.
        return getCallLogGrouped(null, null, "calllog_number, date(calllog_time / 1000, 'unixepoch', 'localtime')");
    }

    public static Cursor getCallLogCursorGroupedByNumberAndDirection() {
        // Gives one row for each pair of number and direction.
        return getCallLogGrouped(null, null, "calllog_number, calllog_dir");
    }

    public static Cursor getSearchInCallLogNamesCursor(String text) {
        // Searches the names but still groups by number, so each matching number appears once with
        // its latest call.
        return getCallLogGrouped("calllog_name LIKE ?", new String[]{like(text)}, "calllog_number");
    }

    public static void deleteCallLogByRowId(int rowId) {
        // Removes exactly one row, the one whose _id matches.
        getDb().delete(TABLE_CALLLOG, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public static void deleteAllCallLog() {
        getDb().delete(TABLE_CALLLOG, null, null);
    }

    public static void deleteCallLogByFilter(String filter, String value) {
        // filter must name a call log column. Every row whose value equals the given text is
        // deleted.
        getDb().delete(TABLE_CALLLOG, filter + " = ?", new String[]{value});
    }

    public static Cursor getContactByNumber(String number) {
        return query(TABLE_CONTACTS, "contact_number = ?", new String[]{number}, null);
    }

    /**
     * Stores a contact: updates the row with the same contact_number, else adds one.
     */
    public static void saveContact(ContentValues values) {
        // update returns how many rows it changed. Zero means no contact had this number, so a new
        // row is inserted; if several rows share the number, all of them are overwritten.
        int updated = getDb().update(TABLE_CONTACTS, values, "contact_number = ?",
                new String[]{values.getAsString("contact_number")});
        if (updated == 0) {
            getDb().insert(TABLE_CONTACTS, null, values);
        }
    }

    public static void updateContactByNumber(String number, String column, int value) {
        updateColumn(TABLE_CONTACTS, "contact_number = ?", new String[]{number}, column, value);
    }

    /**
     * Sets column to newValue on the contacts whose filter column equals value.
     */
    public static void updateContactsByFilter(String filter, int value, String column, int newValue) {
        // Example: updateContactsByFilter("contact_isappcontact", 1, "contact_isfavourite", 0)
        // sets contact_isfavourite to 0 on every app contact.
        updateColumn(TABLE_CONTACTS, filter + " = ?", new String[]{String.valueOf(value)}, column, newValue);
    }

    public static void setContactColumnForAll(String column, int value) {
        // The null where clause applies the value to every contact row.
        updateColumn(TABLE_CONTACTS, null, null, column, value);
    }

    public static Cursor getContactsCursorByFlag(String flag, int value) {
        // The int value is bound as text and still matches the INTEGER flag column through
        // affinity.
        return queryByFilter(TABLE_CONTACTS, flag, value, "contact_name COLLATE NOCASE");
    }

    public static Cursor getContactsCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_CONTACTS, filter, value, "contact_name COLLATE NOCASE");
    }

    public static Cursor getContactsCursorByFilter(String filter, int value) {
        return queryByFilter(TABLE_CONTACTS, filter, value, "contact_name COLLATE NOCASE");
    }

    /**
     * The caller's clause is wrapped in parentheses before the self-exclusion is added, so an OR
     * inside it cannot get around the AND. Example: "contact_name LIKE ? OR contact_number LIKE ?"
     * becomes "(…) AND contact_number != ?", and the user's number is added as the last argument.
     * With no clause and no exclusion, the selection is null and the argument array is empty.
     */
    private static Cursor getContacts(String where, String[] args, boolean isExcludeSelfContact) {
        ArrayList<String> argList = new ArrayList<String>();
        String selection = where;
        if (args != null) {
            for (String arg : args) argList.add(arg);
        }
        if (isExcludeSelfContact) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "contact_number != ?";
            argList.add(getMyNumber());
        }
        return query(TABLE_CONTACTS, selection, argList.toArray(new String[0]), "contact_name COLLATE NOCASE");
    }

    public static Cursor getContactsCursor(boolean isExcludeSelfContact) {
        return getContacts(null, null, isExcludeSelfContact);
    }

    public static Cursor getAppContactsCursor(boolean isExcludeSelfContact) {
        return getContacts("contact_isappcontact = 1", null, isExcludeSelfContact);
    }

    public static Cursor getSearchAppContactsCursor(String text) {
        return getContacts("contact_isappcontact = 1 AND (contact_name LIKE ? OR contact_number LIKE ?)",
                new String[]{like(text), like(text)}, false);
    }

    public static Cursor getSearchContactsCursor(String text, boolean isExcludeSelfContact) {
        return getContacts("contact_name LIKE ? OR contact_number LIKE ?", new String[]{like(text), like(text)},
                isExcludeSelfContact);
    }

    public static Cursor getFavouriteContactsCursor() {
        return getContacts("contact_isfavourite = 1", null, false);
    }

    public static Cursor getSearchFavouritesContactsCursor(String text) {
        return getContacts("contact_isfavourite = 1 AND (contact_name LIKE ? OR contact_number LIKE ?)",
                new String[]{like(text), like(text)}, false);
    }

    public static Cursor getContactsCursorGroupBy(String groupBy) {
        // groupBy goes into GROUP BY, so the result has one row for each distinct value of that
        // column, for example one per contact_number.
        return getDb().query(TABLE_CONTACTS, null, null, null, groupBy, null, "contact_name COLLATE NOCASE");
    }

    public static Cursor getContactsCursorGroupByAndFilter(String groupBy, String filter, int value) {
        return getContactsCursorGroupByAndFilter(groupBy, filter, String.valueOf(value));
    }

    public static Cursor getContactsCursorGroupByAndFilter(String groupBy, String filter, String value) {
        // Filters first, then groups, then sorts by name ignoring case.
        return getDb().query(TABLE_CONTACTS, null, filter + " = ?", new String[]{value}, groupBy, null,
                "contact_name COLLATE NOCASE");
    }

    public static Cursor getSearchContactsCursorGroupBy(String text, String groupBy) {
        return getDb().query(TABLE_CONTACTS, null, "contact_name LIKE ? OR contact_number LIKE ?",
                new String[]{like(text), like(text)}, groupBy, null, "contact_name COLLATE NOCASE");
    }

    public static Cursor getSearchFavouritesContactsCursorGroupBy(String text, String groupBy) {
        return getDb().query(TABLE_CONTACTS, null, "contact_isfavourite = 1 AND (contact_name LIKE ? OR contact_number LIKE ?)",
                new String[]{like(text), like(text)}, groupBy, null, "contact_name COLLATE NOCASE");
    }

    /**
     * A contact is cached as an app contact once the server has told us the number uses the app.
     */
    public static boolean isAppContactCached(String number) {
        Cursor cursor = query(TABLE_CONTACTS, "contact_number = ? AND contact_isappcontact = 1", new String[]{number}, null);
        try {
            // Any matching row is enough; the row itself is never read.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * App contacts and groups in one list: contact_id, contact_name and contact_number hold the
     * group id, name and id for group rows, and isgroup tells the two apart.
     */
    private static Cursor getContactsAndGroups(String contactWhere, String groupWhere, String[] args, String orderBy) {
        // UNION ALL needs both SELECTs to have the same five columns. Group rows put group_id into
        // both the contact_id and contact_number positions and 1 into isgroup. The outer SELECT
        // lets ORDER BY use contact_name for both kinds of row. args must follow the order of the
        // placeholders: the contact clause first, then the group clause.
        String sql = "SELECT * FROM (SELECT _id, contact_id, contact_name, contact_number, 0 AS isgroup FROM " + TABLE_CONTACTS
                + " WHERE contact_isappcontact = 1" + (contactWhere == null ? "" : " AND " + contactWhere)
                + " UNION ALL SELECT _id, group_id, group_name, group_id, 1 FROM " + TABLE_GROUPS
                + (groupWhere == null ? "" : " WHERE " + groupWhere)
                + ") ORDER BY " + orderBy;
        return getDb().rawQuery(sql, args);
    }

    public static Cursor getContactsAndGroupsCursor(boolean isExcludeSelfContact) {
        if (isExcludeSelfContact) {
            // The self-exclusion applies only to the contact half; every group is always included.
            return getContactsAndGroups("contact_number != ?", null, new String[]{getMyNumber()}, "contact_name COLLATE NOCASE");
        }
        return getContactsAndGroups(null, null, null, "contact_name COLLATE NOCASE");
    }

    public static Cursor getSearchContactsAndGroupsCursor(String text, boolean isExcludeSelfContact) {
        if (isExcludeSelfContact) {
            // The arguments are the name pattern and the user's number for the contact part, then
            // the name pattern again for the groups.
            return getContactsAndGroups("contact_name LIKE ? AND contact_number != ?", "group_name LIKE ?",
                    new String[]{like(text), getMyNumber(), like(text)}, "contact_name COLLATE NOCASE");
        }
        return getContactsAndGroups("contact_name LIKE ?", "group_name LIKE ?",
                new String[]{like(text), like(text)}, "contact_name COLLATE NOCASE");
    }

    /**
     * Ordered by how many chat messages each contact or group has, most first.
     */
    public static Cursor getContactsAndGroupsCursorByFrequency() {
        // The correlated subquery counts the chat rows whose chatgroupingidentifier equals the
        // row's contact_number, which for group rows is the group id. Example: a contact with 12
        // messages comes before a group with 3. Equal counts fall back to ordering by name.
        return getContactsAndGroups(null, null, null,
                "(SELECT COUNT(*) FROM " + TABLE_CHAT + " WHERE chatgroupingidentifier = contact_number) DESC,"
                        + " contact_name COLLATE NOCASE");
    }

    /**
     * Adds a chat row; values holds chat table columns (chat_id, destination_number, message_type, ...).
     */
    public static long insertChat(ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getDb().insert(TABLE_CHAT, null, values);
    }

    public static void setChatInt(String chatId, String column, int value) {
        // Every chat row with this chat_id gets the int value.
        updateColumn(TABLE_CHAT, "chat_id = ?", new String[]{chatId}, column, value);
    }

    public static void setChatString(String chatId, String column, String value) {
        // Every chat row with this chat_id gets the text value.
        updateColumn(TABLE_CHAT, "chat_id = ?", new String[]{chatId}, column, value);
    }

    /**
     * Deletes status rows (chattype 2) whose filter column equals value: own ones when own,
     * received ones when received; with a timeColumn, only those older than before.
     */
    public static int deleteStatusChats(String filter, String value, String timeColumn, long before,
                                        boolean own, boolean received) {
        // With neither flag set, nothing is deleted and 0 is returned.
        if (!own && !received) return 0;
        String selection = "chattype = " + CHATTYPE_STATUS + " AND " + filter + " = ?";
        ArrayList<String> args = new ArrayList<String>();
        args.add(value);
        if (timeColumn != null) {
            selection += " AND " + timeColumn + " < ?";
            args.add(String.valueOf(before));
        }
        // Both flags leave out the isSender condition; only own adds isSender = 1, and only
        // received adds isSender = 0. Example: ("destination_number", n, "time", t, false, true)
        // deletes received statuses from n with a time below t.
        if (!(own && received)) selection += own ? " AND isSender = 1" : " AND isSender = 0";
        // Returns the number of rows deleted. timeColumn is inserted into the SQL text, so it must
        // name a chat column.
        return getDb().delete(TABLE_CHAT, selection, args.toArray(new String[0]));
    }

    /**
     * Deletes the chat rows whose filter column equals value (CSChat.deleteChatMessagebyfilter).
     */
    public static int deleteChatsByFilter(String filter, String value) {
        // There is no chattype condition, so status rows that match are deleted as well. The
        // return value is the number of rows removed.
        return getDb().delete(TABLE_CHAT, filter + " = ?", new String[]{value});
    }

    /**
     * Sets column to value on every chat row.
     */
    @Deprecated
    public static void updateChatMessageByFilter(String column, int value) {
        updateColumn(TABLE_CHAT, null, null, column, value);
    }

    /**
     * Chat rows whose column equals value, e.g. queryStatus("status", 0) for messages still waiting
     * to be sent.
     */
    public static Cursor queryStatus(String column, int value) {
        // Rows are sorted by ascending time, so the oldest matching message comes first. Status
        // rows are included.
        return queryByFilter(TABLE_CHAT, column, value, "time");
    }

    public static Cursor getChatCursor() {
        // Returns every one-to-one and group chat row, oldest first, and leaves statuses out.
        return query(TABLE_CHAT, "chattype != " + CHATTYPE_STATUS, null, "time");
    }

    public static Cursor getChatCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_CHAT, filter, value, "time");
    }

    public static Cursor getChatCursorByFilter(String filter, int value) {
        return queryByFilter(TABLE_CHAT, filter, value, "time");
    }

    public static Cursor getChatCursorByTwoFilters(String filter1, String value1, String filter2, int value2) {
        return queryByTwoFilters(TABLE_CHAT, filter1, value1, filter2, value2, "time");
    }

    public static Cursor getChatCursorByTwoFilters(String filter1, String value1, String filter2, String value2) {
        return queryByTwoFilters(TABLE_CHAT, filter1, value1, filter2, value2, "time");
    }

    /** A received chat message that the local user has not read yet. */
    private static final String UNREAD = "isSender = 0 AND status != " + STATUS_READ + " AND chattype != " + CHATTYPE_STATUS;

    public static Cursor getChatCursorForUnreadMessages() {
        // Unread means received, not at status 5, and not a status message.
        return query(TABLE_CHAT, UNREAD, null, "time");
    }

    /**
     * Unread messages of one conversation: number is a contact's number or a group id.
     */
    public static Cursor getChatCursorFilteredByNumberAndUnreadMessages(String number) {
        // The same argument is bound twice, so one value matches either a one-to-one conversation
        // by number or a group conversation by id.
        return query(TABLE_CHAT, UNREAD + " AND (destination_number = ? OR destination_groupid = ?)",
                new String[]{number, number}, "time");
    }

    /**
     * One row per conversation with unread messages: the latest unread message's columns and the
     * count as unreadcount.
     */
    public static Cursor getChatCursorGroupByNumberAndUnreadMessages() {
        // Example: two unread messages in one conversation at times 10 and 20 give a single row
        // with time 20 and unreadcount 2, through the same MAX rule the call log groups use.
        return getDb().rawQuery("SELECT *, MAX(time) AS lasttime, COUNT(*) AS unreadcount FROM " + TABLE_CHAT
                + " WHERE " + UNREAD + " GROUP BY chatgroupingidentifier ORDER BY lasttime DESC", null);
    }

    /**
     * One row per conversation (chatgroupingidentifier) holding its latest message, newest first.
     */
    private static Cursor getChatGroupedByRemoteId(int isArchived) {
        // isArchived, 0 or 1, is bound as text and compared through the INTEGER affinity of
        // isarchived.
        return getDb().rawQuery("SELECT *, MAX(time) AS lasttime FROM " + TABLE_CHAT
                + " WHERE chattype != " + CHATTYPE_STATUS + " AND isarchived = ?"
                + " GROUP BY chatgroupingidentifier ORDER BY lasttime DESC", new String[]{String.valueOf(isArchived)});
    }

    public static Cursor getChatCursorGroupedByRemoteId() {
        return getChatGroupedByRemoteId(0);
    }

    public static Cursor getArchivedChatCursorGroupedByRemoteId() {
        return getChatGroupedByRemoteId(1);
    }

    /**
     * The four placeholders are filled by fileTypes in the order image, video, document, audio.
     * The caller supplies those message_type codes.
     */
    private static final String FILE_TYPES = "message_type IN (?, ?, ?, ?)";
    /** A file transfer still running: started automatically and not at 100 percent. */
    private static final String TRANSFER_PENDING = "chatfileautosendorrecv = 1 AND transfer_percentage < 100";

    private static String[] fileTypes(int image, int video, int document, int audio) {
        return new String[]{String.valueOf(image), String.valueOf(video), String.valueOf(document), String.valueOf(audio)};
    }

    /**
     * Own files, sent from this device, still uploading.
     */
    public static Cursor getChatCursorForPendingUploads(int image, int video, int document, int audio) {
        // isSender = 1 with ismultidevicemessage = 0 limits the result to files this device sent.
        return query(TABLE_CHAT, FILE_TYPES + " AND " + TRANSFER_PENDING + " AND isSender = 1 AND ismultidevicemessage = 0",
                fileTypes(image, video, document, audio), "time");
    }

    /**
     * Received files, and own files sent from another device, still downloading.
     */
    public static Cursor getChatCursorForPendingDownloads(int image, int video, int document, int audio) {
        // Within the pending transfers, this is exactly the rows the upload query leaves out.
        return query(TABLE_CHAT, FILE_TYPES + " AND " + TRANSFER_PENDING + " AND (isSender = 0 OR ismultidevicemessage = 1)",
                fileTypes(image, video, document, audio), "time");
    }

    public static Cursor getChatCursorForPendingUploadsAndDownloads(int image, int video, int document, int audio) {
        // Pending transfers in both directions, oldest first.
        return query(TABLE_CHAT, FILE_TYPES + " AND " + TRANSFER_PENDING, fileTypes(image, video, document, audio), "time");
    }

    public static Cursor getSearchInChatNamesCursor(String text) {
        // Matches on conversation name and returns each matching conversation once, with its
        // latest message.
        return getDb().rawQuery("SELECT *, MAX(time) AS lasttime FROM " + TABLE_CHAT
                + " WHERE chattype != " + CHATTYPE_STATUS + " AND destination_name LIKE ?"
                + " GROUP BY chatgroupingidentifier ORDER BY lasttime DESC", new String[]{like(text)});
    }

    public static Cursor getSearchInChatMessagesCursor(String text) {
        return query(TABLE_CHAT, "chattype != " + CHATTYPE_STATUS + " AND message LIKE ?", new String[]{like(text)}, "time DESC");
    }

    public static Cursor getSearchInAllChatsCursor(String text) {
        // Gives the same result as the combined search on names and messages.
        return getSearchInChatNamesAndMessagesCursor(text);
    }

    public static Cursor getSearchInChatNamesAndMessagesCursor(String text) {
        return query(TABLE_CHAT, "chattype != " + CHATTYPE_STATUS + " AND (destination_name LIKE ? OR message LIKE ?)",
                new String[]{like(text), like(text)}, "time DESC");
    }

    public static Cursor getSearchInChatNamesAndMessagesCursorByMessageType(String text, int messageType) {
        // messageType is bound first, then the same pattern three times, which follows the order
        // of the placeholders.
        return query(TABLE_CHAT, "chattype != " + CHATTYPE_STATUS + " AND message_type = ? AND (destination_name LIKE ? OR message LIKE ? OR chatfilename LIKE ?)",
                new String[]{String.valueOf(messageType), like(text), like(text), like(text)}, "time DESC");
    }

    public static Cursor getSearchInSingleChatCursor(String destinationId, String text, int chatType) {
        // The search is limited to one conversation of the given chat type, with the oldest match
        // first.
        return query(TABLE_CHAT, "chatgroupingidentifier = ? AND chattype = ? AND message LIKE ?",
                new String[]{destinationId, String.valueOf(chatType), like(text)}, "time");
    }

    public static Cursor getChatEditHistoryCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_CHAT_EDIT_HISTORY, filter, value, "time");
    }

    public static Cursor getGroupChatMessageInfoCursor() {
        return query(TABLE_GROUPCHAT_MESSAGEINFO, null, null, "time");
    }

    public static Cursor getGroupChatMessageInfoCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_GROUPCHAT_MESSAGEINFO, filter, value, "time");
    }

    /**
     * Stores a member's delivered (4) or read (5) status of an own group message and its time; a
     * status no higher than the stored one is ignored.
     */
    public static void setGroupChatMessageInfo(String chatId, String member, int status, long time) {
        String[] args = new String[]{chatId, member};
        Cursor cursor = query(TABLE_GROUPCHAT_MESSAGEINFO, "chat_id = ? AND groupcontact = ?", args, null);
        // A member with no row counts as status 0, so the first delivered or read status is always
        // stored.
        int current = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("status")) : 0;
        cursor.close();
        // Example: with 4 stored, an incoming 5 replaces it and its time, and a later 4 is
        // ignored. If a read arrives before the delivered status, 5 is stored and the later 4 is
        // dropped.
        if (status <= current) return;
        // The delete followed by the insert keeps one row for each message and member.
        getDb().delete(TABLE_GROUPCHAT_MESSAGEINFO, "chat_id = ? AND groupcontact = ?", args);
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("groupcontact", member);
        values.put("status", status);
        values.put("time", time);
        getDb().insert(TABLE_GROUPCHAT_MESSAGEINFO, null, values);
    }

    /**
     * Drops the messages whose disappearing time has passed.
     */
    public static void deleteDisappearingMessages() {
        // A row is removed once its disappearingtime is positive and not later than the current
        // time in milliseconds.
        getDb().delete(TABLE_CHAT, "disappearingtime > 0 AND disappearingtime <= ?",
                new String[]{String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Creates a bitmap of the image file scaled and cropped to width x height, or null when the
     * file cannot be decoded.
     */
    public static Bitmap createThumbnail(String filePath, int width, int height) {
        // The whole file is decoded first. extractThumbnail then scales and centre-crops it to
        // exactly width by height.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) return null;
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * Status messages: with isStatusview those received from contacts, otherwise the user's own.
     */
    public static Cursor getStatusChatCursor(boolean isStatusview) {
        // isSender is bound as "0" for statuses received from contacts or "1" for the user's own,
        // newest first.
        return query(TABLE_CHAT, "chattype = " + CHATTYPE_STATUS + " AND isSender = ?",
                new String[]{isStatusview ? "0" : "1"}, "time DESC");
    }

    public static Cursor getStatusChatCursorByFilter(String statusId, String contactId) {
        return query(TABLE_CHAT, "chattype = " + CHATTYPE_STATUS + " AND chat_id = ? AND destination_number = ?",
                new String[]{statusId, contactId}, "time DESC");
    }

    public static Cursor getStatusChatMessageInfoCursorByTwoFilters(String statusId, String contactId, String remoteJid, int isContact) {
        // All four conditions must hold, and isContact is bound as text against an INTEGER column.
        return query(TABLE_STATUS_MESSAGEINFO, "status_id = ? AND status_contact = ? AND status_viewer = ? AND status_iscontact = ?",
                new String[]{statusId, contactId, remoteJid, String.valueOf(isContact)}, "time");
    }

    /**
     * Received status messages not viewed yet.
     */
    public static Cursor getStatusChatCursorForLocalUnreadMessagesByFilter(String filter, String value) {
        // filter is inserted into the SQL text and value is bound.
        return query(TABLE_CHAT, "chattype = " + CHATTYPE_STATUS + " AND isSender = 0 AND status != " + STATUS_READ
                + " AND " + filter + " = ?", new String[]{value}, "time DESC");
    }

    /**
     * Deletes status view records older than the given time (ms).
     */
    public static void deleteOlderThan(long time) {
        // Only records with a time strictly earlier than the given time are removed.
        getDb().delete(TABLE_STATUS_MESSAGEINFO, "time < ?", new String[]{String.valueOf(time)});
    }

    /**
     * Adds a group, or replaces the row with the same group_id; values holds groups table columns.
     */
    public static void insertGroup(ContentValues values) {
        // REPLACE deletes the old row and inserts a new one. Columns missing from values therefore
        // go back to their defaults instead of keeping their old values, and the row gets a new
        // _id.
        getDb().insertWithOnConflict(TABLE_GROUPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * groupcontacts has no UNIQUE key, so adding the same member twice creates two rows.
     * deleteGroupContacts clears a group's members.
     */
    public static void insertGroupContact(String groupId, String number, String role) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("groupcontact", number);
        values.put("grouprole", role);
        getDb().insert(TABLE_GROUPCONTACTS, null, values);
    }

    public static Cursor getGroupsCursor() {
        return query(TABLE_GROUPS, null, null, "group_name COLLATE NOCASE");
    }

    public static Cursor getSearchGroupsCursor(String text) {
        return query(TABLE_GROUPS, "group_name LIKE ?", new String[]{like(text)}, "group_name COLLATE NOCASE");
    }

    public static Cursor getGroupsCursorCommonWithUser(String number) {
        // A group is returned when any of its member rows has this number.
        return query(TABLE_GROUPS, "group_id IN (SELECT group_id FROM " + TABLE_GROUPCONTACTS + " WHERE groupcontact = ?)",
                new String[]{number}, "group_name COLLATE NOCASE");
    }

    public static Cursor getGroupsCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_GROUPS, filter, value, null);
    }

    public static void updateGroupByFilter(String groupId, String column, String value) {
        updateColumn(TABLE_GROUPS, "group_id = ?", new String[]{groupId}, column, value);
    }

    public static void deleteGroup(String groupId) {
        // Only the group row is removed; its members are removed by deleteGroupContacts.
        getDb().delete(TABLE_GROUPS, "group_id = ?", new String[]{groupId});
    }

    public static void deleteGroupContacts(String groupId) {
        getDb().delete(TABLE_GROUPCONTACTS, "group_id = ?", new String[]{groupId});
    }

    public static Cursor getGroupContactsCursorByFilter(String filter, String value, boolean isExcludeSelfContact) {
        if (isExcludeSelfContact) {
            // The user's own number is bound last so the user is left out of the member list.
            return query(TABLE_GROUPCONTACTS, filter + " = ? AND groupcontact != ?", new String[]{value, getMyNumber()}, null);
        }
        return queryByFilter(TABLE_GROUPCONTACTS, filter, value, null);
    }

    /**
     * Members matching the filter whose number, or contact name, contains searchText.
     */
    public static Cursor getGroupContactsCursorByFilterAndSearch(String filter, String value, String searchText,
                                                                 boolean isExcludeSelfContact) {
        // A member matches when its number contains the text, or when the number belongs to a
        // contact whose name contains it. The arguments follow the placeholders in order: value,
        // pattern, pattern, then the user's number if excluded.
        String selection = filter + " = ? AND (groupcontact LIKE ? OR groupcontact IN (SELECT contact_number FROM "
                + TABLE_CONTACTS + " WHERE contact_name LIKE ?))";
        if (isExcludeSelfContact) {
            return query(TABLE_GROUPCONTACTS, selection + " AND groupcontact != ?",
                    new String[]{value, like(searchText), like(searchText), getMyNumber()}, null);
        }
        return query(TABLE_GROUPCONTACTS, selection, new String[]{value, like(searchText), like(searchText)}, null);
    }

    public static Cursor getGroupContactsCursorByGroupIdAndNumber(String groupId, String number) {
        return queryByTwoFilters(TABLE_GROUPCONTACTS, "group_id", groupId, "groupcontact", number, null);
    }

    public static Cursor getProfileCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_PROFILES, filter, value, null);
    }

    public static Cursor getSelfProfileCursor() {
        return query(TABLE_SELFPROFILE, null, null, null);
    }

    public static Cursor getImagesCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_IMAGES, filter, value, null);
    }

    public static void removeImagesByFilter(String filter, String value) {
        getDb().delete(TABLE_IMAGES, filter + " = ?", new String[]{value});
    }

    /**
     * column must be a column of the images table. The result is "" when no row has the id or the
     * stored value is null.
     */
    private static String getImageColumn(String imageId, String column) {
        String value = "";
        Cursor cursor = getImagesCursorByFilter("imageid", imageId);
        try {
            if (cursor.moveToFirst()) {
                String stored = cursor.getString(cursor.getColumnIndexOrThrow(column));
                if (stored != null) value = stored;
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * The image's file path, "" when there is none.
     */
    public static String getImageFilePath(String imageId) {
        return getImageColumn(imageId, "imagefilepath");
    }

    public static String getImageThumbnailFilePath(String imageId) {
        return getImageColumn(imageId, "imagefilethumbnailpath");
    }

    /**
     * Adds an image row, or replaces the one with the same imageid.
     */
    public static void insertImage(String imageId, String filePath) {
        ContentValues values = new ContentValues();
        values.put("imageid", imageId);
        values.put("imagefilepath", filePath);
        // Because imageid is UNIQUE, REPLACE rebuilds the row. After this call, the thumbnail path
        // is '' again and imagedata is NULL.
        getDb().insertWithOnConflict(TABLE_IMAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateImageColumn(String imageId, String column, String value) {
        updateColumn(TABLE_IMAGES, "imageid = ?", new String[]{imageId}, column, value);
    }

    public static void updateImageBlob(String imageId, String column, byte[] value) {
        // This goes through updateColumn's byte[] branch, so the bytes are stored as a BLOB.
        updateColumn(TABLE_IMAGES, "imageid = ?", new String[]{imageId}, column, value);
    }

    /**
     * The image stored under this id (its data, else its file), or, when no image row has the id,
     * the image file at that path. Null when none can be decoded.
     */
    public static Bitmap getImageBitmap(String imageId) {
        Bitmap bitmap = null;
        // The id itself is the first path tried, so an id that is a file path still works when no
        // image row exists.
        String filePath = imageId;
        Cursor cursor = getImagesCursorByFilter("imageid", imageId);
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("imagedata"));
                if (data != null && data.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                // The row's path replaces the id even when the blob decoded; it is only used when
                // bitmap is still null.
                filePath = cursor.getString(cursor.getColumnIndexOrThrow("imagefilepath"));
            }
        } finally {
            cursor.close();
        }
        // Example: a row with empty data and path "/x/a.jpg" decodes that file. A path that is
        // empty, missing or a directory gives null.
        if (bitmap == null && filePath != null && !filePath.equals("") && new File(filePath).isFile()) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        return bitmap;
    }

    /**
     * The sms table has no chattype, so unread only means received and not at status 5.
     */
    private static final String SMS_UNREAD = "isSender = 0 AND status != " + STATUS_READ;

    public static Cursor getSmsCursor() {
        return query(TABLE_SMS, null, null, "time");
    }

    public static Cursor getSmsCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_SMS, filter, value, "time");
    }

    public static Cursor getSmsCursorByFilter(String filter, int value) {
        return queryByFilter(TABLE_SMS, filter, value, "time");
    }

    public static Cursor getSmsCursorByTwoFilters(String filter1, String value1, String filter2, String value2) {
        return queryByTwoFilters(TABLE_SMS, filter1, value1, filter2, value2, "time");
    }

    public static Cursor getSmsCursorForUnreadMessages() {
        return query(TABLE_SMS, SMS_UNREAD, null, "time");
    }

    public static Cursor getSmsCursorFilteredByNumberAndUnreadMessages(String number) {
        return query(TABLE_SMS, SMS_UNREAD + " AND destination_number = ?", new String[]{number}, "time");
    }

    /**
     * One row per number holding its latest message, newest first.
     */
    private static Cursor getSmsGroupedByNumber(String where, String[] args) {
        // Gives one row per destination_number, showing the latest message through the same MAX
        // rule the other grouped queries use.
        return getDb().rawQuery("SELECT *, MAX(time) AS lasttime FROM " + TABLE_SMS
                + (where == null ? "" : " WHERE " + where)
                + " GROUP BY destination_number ORDER BY lasttime DESC", args);
    }

    public static Cursor getSmsCursorGroupedByDestinationNumber() {
        return getSmsGroupedByNumber(null, null);
    }

    public static Cursor getSearchInSmsNamesCursorGroupedByNumber(String text) {
        return getSmsGroupedByNumber("destination_name LIKE ?", new String[]{like(text)});
    }

    public static Cursor getSearchInSmsMessagesCursorGroupedByNumber(String text) {
        return getSmsGroupedByNumber("message LIKE ?", new String[]{like(text)});
    }

    public static Cursor getSearchInAllSmsCursorGroupedByNumber(String text) {
        return getSmsGroupedByNumber("destination_name LIKE ? OR message LIKE ?", new String[]{like(text), like(text)});
    }

    public static Cursor getSearchInAllSmsCursor(String text) {
        // Unlike the per-number lists, this returns every matching message with the newest first.
        return query(TABLE_SMS, "destination_name LIKE ? OR message LIKE ?", new String[]{like(text), like(text)}, "time DESC");
    }

    public static Cursor getSearchInSingleSmsCursor(String text, String number) {
        return query(TABLE_SMS, "destination_number = ? AND message LIKE ?", new String[]{number, like(text)}, "time");
    }

    public static Cursor getMuteSettingsCursorByFilter(String filter, int value) {
        return queryByFilter(TABLE_MUTESETTINGS, filter, value, null);
    }

    public static Cursor getMuteSettingsCursorByTwoFilters(String filter1, String value1, String filter2, int value2) {
        return queryByTwoFilters(TABLE_MUTESETTINGS, filter1, value1, filter2, value2, null);
    }

    public static Cursor getMutedUsersAndGroupsCursor() {
        // Only mute_status is checked; mute_until is not compared with the current time here.
        return query(TABLE_MUTESETTINGS, "mute_status = 1", null, null);
    }

    public static Cursor getMutedUsersAndGroupsCursorByFilter(String filter, String value) {
        return query(TABLE_MUTESETTINGS, "mute_status = 1 AND " + filter + " = ?", new String[]{value}, null);
    }

    /**
     * true mutes the user or group with no end (mute_until the largest time), false unmutes it.
     */
    public static void muteUserOrGroup(String remoteNumberOrGroupId, boolean isHourOrMonthOrMaxValue) {
        // Because mute_destination is UNIQUE, the row is replaced. Long.MAX_VALUE serves as an end
        // that no time can reach. Unmuting keeps a row with status 0 and mute_until 0.
        ContentValues values = new ContentValues();
        values.put("mute_destination", remoteNumberOrGroupId);
        values.put("mute_status", isHourOrMonthOrMaxValue ? 1 : 0);
        values.put("mute_until", isHourOrMonthOrMaxValue ? Long.MAX_VALUE : 0L);
        getDb().insertWithOnConflict(TABLE_MUTESETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static Cursor getCustomNotificationSettingCursor() {
        return query(TABLE_CUSTOMNOTIFICATION, null, null, null);
    }

    public static Cursor getCustomNotificationSettingCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_CUSTOMNOTIFICATION, filter, value, null);
    }

    public static Cursor getCustomNotificationSettingCursorByTwoFilters(String filter1, String value1, String filter2, String value2) {
        return queryByTwoFilters(TABLE_CUSTOMNOTIFICATION, filter1, value1, filter2, value2, null);
    }

    /**
     * Adds a row with filter1 = value1 and filter2 = value2; the column filter3 starts empty.
     */
    public static void addCustomNotificationSetting(String filter1, String value1, String filter2, String value2, String filter3) {
        // filter1, filter2 and filter3 are column names of the customnotification table. filter3
        // is written as "" explicitly.
        ContentValues values = new ContentValues();
        values.put(filter1, value1);
        values.put(filter2, value2);
        values.put(filter3, "");
        getDb().insert(TABLE_CUSTOMNOTIFICATION, null, values);
    }

    /**
     * Sets filter2 to value2 on the rows whose filter equals value.
     */
    public static void updateCustomNotificationSettingByFilter(String filter, String value, String filter2, String value2) {
        updateColumn(TABLE_CUSTOMNOTIFICATION, filter + " = ?", new String[]{value}, filter2, value2);
    }

    /**
     * Sets filter3 to value3 on the rows matching both filter1 = value1 and filter2 = value2.
     */
    public static void updateCustomNotificationSettingByTwoFilters(String filter1, String value1, String filter2, String value2,
                                                                   String filter3, String value3) {
        // Only rows matching both pairs change. The new value is stored as text.
        updateColumn(TABLE_CUSTOMNOTIFICATION, filter1 + " = ? AND " + filter2 + " = ?", new String[]{value1, value2},
                filter3, value3);
    }

    public static void deleteCustomNotificationSettingByFilter(String filter, String value) {
        getDb().delete(TABLE_CUSTOMNOTIFICATION, filter + " = ?", new String[]{value});
    }

    public static Cursor getBlockedNumbersCursor() {
        return query(TABLE_BLOCKEDNUMBERS, null, null, null);
    }

    public static Cursor getBlockedNumbersCursorByFilter(String filter, String value) {
        return queryByFilter(TABLE_BLOCKEDNUMBERS, filter, value, null);
    }

    public static void insertPromotionalMessage(String title, String body, String iconUrl, String timestamp, String url) {
        ContentValues values = new ContentValues();
        values.put("promotion_title", title);
        values.put("promotion_body", body);
        values.put("promotion_iconurl", iconUrl);
        values.put("promotion_timestamp", timestamp);
        values.put("promotion_url", url);
        getDb().insert(TABLE_PROMOTIONS, null, values);
    }

    /**
     * Newest first.
     */
    public static Cursor getPromotionalMessages() {
        // Ordering by _id DESC works as newest first because autoincrement ids only grow with each
        // insert.
        return query(TABLE_PROMOTIONS, null, null, "_id DESC");
    }

    public static Cursor getPromotionalMessagesByFilter(String filter, String value) {
        return queryByFilter(TABLE_PROMOTIONS, filter, value, "_id DESC");
    }

    public static Cursor getAllUrls() {
        // Only the _id and promotion_url columns are read.
        return getDb().query(TABLE_PROMOTIONS, new String[]{"_id", "promotion_url"}, null, null, null, null, "_id DESC");
    }

    /**
     * Deletes the message at this position of getPromotionalMessages(); a position outside the
     * list deletes nothing.
     */
    public static void deletePromotionalMessage(int position) {
        Cursor cursor = getPromotionalMessages();
        try {
            // Positions start at 0, so 0 deletes the newest message. moveToPosition returns false
            // for a negative position or one at or past the count.
            if (cursor.moveToPosition(position)) {
                getDb().delete(TABLE_PROMOTIONS, "_id = ?",
                        new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))});
            }
        } finally {
            cursor.close();
        }
    }

    public static void deletePromotionalMessagesByFilter(String filter, String value) {
        getDb().delete(TABLE_PROMOTIONS, filter + " = ?", new String[]{value});
    }

    public static void deleteAllPromotionalMessages() {
        getDb().delete(TABLE_PROMOTIONS, null, null);
    }

    /**
     * rowIds is a comma-separated list of _id values; filter is set to value on those rows.
     */
    public static void updatePromotionalMessagesByRowIds(String rowIds, String filter, String value) {
        // Example: "3, 7,9" becomes {"3","7","9"} and "_id IN (?, ?, ?)". An empty string gives
        // one empty id, which matches no row.
        String[] ids = rowIds.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            placeholders.append(i == 0 ? "?" : ", ?");
        }
        updateColumn(TABLE_PROMOTIONS, "_id IN (" + placeholders + ")", ids, filter, value);
    }
}
