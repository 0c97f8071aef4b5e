/*
 * Serves in-memory contacts to code that queries the contacts authority, reading the static rows
 * and photos that tests fill and then clear in @After. query() recognises three kinds of URI. A
 * path ending in the photo directory returns the bytes stored for the contact id in path segment
 * 1. A path starting with phone_lookup matches numbers by their digits alone. Any other path
 * returns the phone rows, optionally filtered by contact id. Inserts, updates and deletes change
 * nothing.
 */
package com.telvalin.mosipc5auto.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's contacts for tests, at the contacts authority: phone rows
 * (ContactsContract.CommonDataKinds.Phone), phone number lookups (PhoneLookup) and contact photos.
 */
public class DeviceContactsProvider extends ContentProvider {
    /**
     * Each row is {contact id, name, number as typed, type as a string}. query() reads these by
     * index 0 to 3.
     */
    public static final List<String[]> rows = new ArrayList<>();
    /** Photo bytes by contact id, served at contacts/<id>/photo. */
    public static final Map<String, byte[]> photos = new HashMap<>();

    /** Adds a phone row: contact id, display name, number as typed, phone type. */
    public static void add(String contactId, String name, String number, int type) {
        rows.add(new String[]{contactId, name, number, String.valueOf(type)});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor's columns are exactly the projection, so a query must pass one.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getLastPathSegment().equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            // A one-value row, so the projection is expected to name a single column. An id with
            // no stored photo yields a null value.
            cursor.addRow(new Object[]{photos.get(uri.getPathSegments().get(1))});
            return cursor;
        }
        boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
        // Digits alone are compared, so a lookup of "+1 555-010" and a row typed "1 (555) 010"
        // both reduce to "1555010" and match.
        String wanted = lookup ? uri.getLastPathSegment().replaceAll("[^0-9]", "") : null;
        for (String[] row : rows) {
            if (lookup && !row[2].replaceAll("[^0-9]", "").equals(wanted)) continue;
            // Only selectionArgs[0] is compared, with the contact id, and the selection string is
            // ignored. Without arguments, every row is returned.
            if (!lookup && selectionArgs != null && !row[0].equals(selectionArgs[0])) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Requested columns that match none of these names are left null in the row.
                if (column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) || column.equals(ContactsContract.PhoneLookup._ID)) values[i] = row[0];
                else if (column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) values[i] = row[1];
                else if (column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) values[i] = row[2];
                else if (column.equals(ContactsContract.CommonDataKinds.Phone.TYPE)) values[i] = row[3];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
